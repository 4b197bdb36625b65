/*
 * Holds one row of the main product list. MainProductAdapter reads the type, image, title, prices,
 * directBuyKind, likeKind and likeNum to draw it. likeKind and likeNum have setters, so a like
 * change can be written into the same object the adapter holds and shows on its next redraw. The
 * three seq values are stored and exposed, but the adapter does not read them.
 */
package cn.solvadex.mall.main;

public class MainProductDataSub {

	/**
	 * Display-type code. The adapter branches on 4 or 46, 5, 6 and 52, and for any other value it
	 * sets no layout visibility, icon or background.
	 */
	private int type;
	private String imgUrl;
	private String itemCode;
	private String itemName;
	private String price;
	private String salePrice;
	/**
	 * Filled from the constructor's directPurchaseKind parameter. The adapter treats 0 as no
	 * direct purchase and any other value as available.
	 */
	private int directBuyKind;
	/**
	 * The adapter treats 0 as not liked, and any other value picks the selected icon and color.
	 */
	private int likeKind;
	/**
	 * The adapter shows this count only when it is above 0.
	 */
	private int likeNum;
	private String seqShopNum;
	private String seqTempNum;
	private String seqTempCornerNum;
	
	/**
	 * getTitle returns itemName.
	 */
	public MainProductDataSub(int type, String imgUrl, String itemCode, String itemName, String price, String salePrice, int directPurchaseKind, int likeKind, int likeNum, String seqShopNum, String seqTempNum, String seqTempCornerNum) {
		this.type = type;
		this.imgUrl = imgUrl;
		this.itemCode = itemCode;
		this.itemName = itemName;
		this.price = price;
		this.salePrice = salePrice;
		this.directBuyKind = directPurchaseKind;
		this.likeKind = likeKind;
		this.likeNum = likeNum;
		this.seqShopNum = seqShopNum;
		this.seqTempNum = seqTempNum;
		this.seqTempCornerNum = seqTempCornerNum;
	}

	/*******************************************************************************************************************
	| [ Getter() 함수 영역 [
	*******************************************************************************************************************/

	public int getType() {

		return type;
	}
	
	public String getImgUrl() {

		return imgUrl;
	}
	
	public String getItemCode() {

		return itemCode;
	}

	public String getTitle() {

		return itemName;
	}
	
	public String getPrice() {

		return price;
	}
	
	public String getSalePrice() {

		return salePrice;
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
	
	/*******************************************************************************************************************
	| ] Getter() 함수 영역 ]
	*******************************************************************************************************************/

	/*******************************************************************************************************************
	| [ Setter() 함수 영역 [
	*******************************************************************************************************************/
	public void setLikeKind(int likeKind) {

		this.likeKind = likeKind;
	}
	
	public void setLikeNum(int likeNum) {

		this.likeNum = likeNum;
	}
	/*******************************************************************************************************************
	| ] Setter() 함수 영역 ]
	*******************************************************************************************************************/
	
	public String getSeqShopNum() {
		return seqShopNum;
	}

	public void setSeqShopNum(String seqShopNum) {
		this.seqShopNum = seqShopNum;
	}

	public String getSeqTempNum() {
		return seqTempNum;
	}

	public void setSeqTempNum(String seqTempNum) {
		this.seqTempNum = seqTempNum;
	}

	public String getSeqTempCornerNum() {
		return seqTempCornerNum;
	}

	public void setSeqTempCornerNum(String seqTempCornerNum) {
		this.seqTempCornerNum = seqTempCornerNum;
	}
}
