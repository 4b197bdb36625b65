package cn.solvadex.mall.product;

/**
 * One page of the product detail's vertical pager. itemType 0 is an image (itemUrl is the image,
 * null when the product has none), 1 the video (itemUrl is the video) and 2 the detail web page
 * (itemUrl is that page).
 */
public class productDetailData {

	private int itemType;
	private String itemUrl;

	public productDetailData(int itemType, String itemUrl) {
		this.itemType = itemType;
		this.itemUrl = itemUrl;
	}

	public int getItemType() {
		return itemType;
	}

	public String getItemUrl() {
		return itemUrl;
	}
}
