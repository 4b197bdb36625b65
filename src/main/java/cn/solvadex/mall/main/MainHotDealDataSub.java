/*
 * Immutable holder for one hot-deal item: the constructor stores six strings as given, and each
 * getter returns one of them unchanged, with no parsing or validation.
 */
package cn.solvadex.mall.main;

public class MainHotDealDataSub {

	private String itemCode;
	/**
	 * Filled from the constructor's itemName parameter and read back only through getItemName.
	 */
	private String itmeName;
	private String description;
	/**
	 * price and salePrice are kept as plain text, so any number formatting is left to whoever
	 * displays them.
	 */
	private String price;
	private String salePrice;
	private String imgUrl;
	
	public MainHotDealDataSub(String itemCode, String itemName, String description, String price, String salePrice, String imgUrl) {
		this.itemCode = itemCode;
		this.itmeName = itemName;
		this.description = description;
		this.price = price;
		this.salePrice = salePrice;
		this.imgUrl = imgUrl;
	}

	/*******************************************************************************************************************
	| [ Getter() 함수 영역 [
	*******************************************************************************************************************/
	public String getImgUrl() {

		return imgUrl;
	}
	
	public String getItemCode() {

		return itemCode;
	}

	public String getItemName() {

		return itmeName;
	}

	public String getDescription() {

		return description;
	}

	public String getPrice() {

		return price;
	}

	public String getSalePrice() {

		return salePrice;
	}

	/*******************************************************************************************************************
	| ] Getter() 함수 영역 ]
	*******************************************************************************************************************/
}
