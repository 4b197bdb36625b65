/*
 * Holds the data for one product tile, with the prices kept as strings and formatted by the
 * adapter. Only the like state can be changed after construction, so a like toggle can update the
 * item in place.
 */
package cn.solvadex.mall.product;

public class ProductData {
	
	private String itemCode;
	private String itemName;
	private String price;
	private String salePrice;
	private String imgUrl;
	private int directBuyKind;
	private int likeKind;
	private int likeNum;
	
	

	/**
	 * Note the parameter order: the image URL comes last, after the three int values.
	 */
	public ProductData(String itemCode, String itemName, String price, String salePrice,
			int directBuyKind, int likeKind, int likeNum, String imgUrl) {
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.price = price;
		this.salePrice = salePrice;
		this.directBuyKind = directBuyKind;
		this.likeKind = likeKind;
		this.likeNum = likeNum;
		this.imgUrl = imgUrl;
	}

	public String getItemCode() {
		return itemCode;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getSalePrice() {
		return salePrice;
	}
	
	public String getImgUrl() {
		return imgUrl;
	}

	public int getDirectBuyKind() {
		return directBuyKind;
	}
	
	public int getLikeKind() {
		return likeKind;
	}
	
	public int getLikeNum() {
		return likeNum;
	}

	/**
	 * likeKind and likeNum are the only fields with setters.
	 */
	public void setLikeKind(int likeKind) {
		this.likeKind = likeKind;
	}
	
	public void setLikeNum(int likeNum) {
		this.likeNum = likeNum;
	}
	
	
}
