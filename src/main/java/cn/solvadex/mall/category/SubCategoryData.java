package cn.solvadex.mall.category;

/**
 * One entry of the category popup: the name shown and the category code that ends the category
 * page URL.
 */
public class SubCategoryData {

	private String itemName;
	private String itemCode;

	public SubCategoryData(String itemName, String itemCode) {
		this.itemName = itemName;
		this.itemCode = itemCode;
	}

	public String getItemName() {
		return itemName;
	}

	public String getItemCode() {
		return itemCode;
	}
}
