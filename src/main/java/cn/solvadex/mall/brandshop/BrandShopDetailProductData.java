/*
 * Holds one product entry of a brand shop detail listing as plain mutable fields. It is filled
 * either all at once by the 22-argument constructor, or piecemeal through the no-argument
 * constructor and the setters. Nothing is validated or converted: prices, codes and sequence
 * values stay Strings exactly as given, and only directBuyKind and rnum are ints. Getters return
 * the stored references, so a reader gets whatever a caller last set.
 */
package cn.solvadex.mall.brandshop;

public class BrandShopDetailProductData {

	/**
	 * Like rnum, this is an int, so an object built with the no-argument constructor reads 0 here
	 * until setDirectBuyKind is called.
	 */
	private int directBuyKind;
	private String brandCode;
	private String brandName;
	private String contsFileNm;
	private String contsPathNm;
	private String contsTitleNm;
	/**
	 * Prices are kept as Strings, so any arithmetic or comparison needs parsing by the caller; a
	 * value such as "12,000" is stored and returned verbatim.
	 */
	private String custPrice;
	private String dispContsNum;
	private String dispPriOrder;
	private String itemCode;
	private String itemName;
	private String itemPrice;
	private int rnum;
	private String salePrice;
	private String seqShopNum;
	private String seqTempNum;
	private String seqTempCornerNum;
	private String seqTempCornerTgtNum;
	private String setNum;
	private String sitemCode;
	private String likeKind;
	private String likeNum;
	
	
	/**
	 * Arguments are positional and mostly Strings, so a swapped pair still compiles; the last two
	 * come as likeNum then likeKind, the reverse of the field declaration order, and rnum is the
	 * thirteenth argument. Each argument is assigned without copying or checks, so nulls pass
	 * straight through.
	 */
	public BrandShopDetailProductData(int directBuyKind, String brandCode, String brandName, String contsFileNm, String contsPathNm,
						String contsTitleNm, String custPrice, String dispContsNum, String dispPriOrder, String itemCode,
						String itemName, String itemPrice, int rnum, String salePrice, String seqShopNum, String seqTempNum,
						String seqTempCornerNum, String seqTempCornerTgtNum, String setNum, String sitemCode, String likeNum, String likeKind) {
		
		this.directBuyKind=directBuyKind;
		this.brandCode=brandCode;
		this.brandName=brandName;
		this.contsFileNm=contsFileNm;
		this.contsPathNm=contsPathNm;
		this.contsTitleNm=contsTitleNm;
		this.custPrice=custPrice;
		this.dispContsNum=dispContsNum;
		this.dispPriOrder=dispPriOrder;
		this.itemCode=itemCode;
		this.itemName=itemName;
		this.itemPrice=itemPrice;
		this.rnum=rnum;
		this.salePrice=salePrice;
		this.seqShopNum=seqShopNum;
		this.seqTempNum=seqTempNum;
		this.seqTempCornerNum=seqTempCornerNum;
		this.seqTempCornerTgtNum=seqTempCornerTgtNum;
		this.setNum=setNum;
		this.sitemCode=sitemCode;
		// Assignment is by name, so the reversed parameter order above does not swap these two
		// fields.
		this.likeKind=likeKind;
		this.likeNum=likeNum;	
	}
	/**
	 * Leaves every String field null and both int fields 0, so callers must use the setters before
	 * reading values they rely on.
	 */
	public BrandShopDetailProductData() {

	}

	public int getDirectBuyKind() {
		return directBuyKind;
	}
	public void setDirectBuyKind(int directBuyKind) {
		this.directBuyKind = directBuyKind;
	}
	public String getBrandCode() {
		return brandCode;
	}
	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}
	public String getBrandName() {
		return brandName;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public String getContsFileNm() {
		return contsFileNm;
	}
	public void setContsFileNm(String contsFileNm) {
		this.contsFileNm = contsFileNm;
	}
	public String getContsPathNm() {
		return contsPathNm;
	}
	public void setContsPathNm(String contsPathNm) {
		this.contsPathNm = contsPathNm;
	}
	public String getContsTitleNm() {
		return contsTitleNm;
	}
	public void setContsTitleNm(String contsTitleNm) {
		this.contsTitleNm = contsTitleNm;
	}
	public String getCustPrice() {
		return custPrice;
	}
	public void setCustPrice(String custPrice) {
		this.custPrice = custPrice;
	}
	public String getDispContsNum() {
		return dispContsNum;
	}
	public void setDispContsNum(String dispContsNum) {
		this.dispContsNum = dispContsNum;
	}
	public String getDispPriOrder() {
		return dispPriOrder;
	}
	public void setDispPriOrder(String dispPriOrder) {
		this.dispPriOrder = dispPriOrder;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemPrice() {
		return itemPrice;
	}
	public void setItemPrice(String itemPrice) {
		this.itemPrice = itemPrice;
	}
	public int getRnum() {
		return rnum;
	}
	public void setRnum(int rnum) {
		this.rnum = rnum;
	}
	public String getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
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
	public String getSeqTempCornerTgtNum() {
		return seqTempCornerTgtNum;
	}
	public void setSeqTempCornerTgtNum(String seqTempCornerTgtNum) {
		this.seqTempCornerTgtNum = seqTempCornerTgtNum;
	}
	public String getSetNum() {
		return setNum;
	}
	public void setSetNum(String setNum) {
		this.setNum = setNum;
	}
	public String getSitemCode() {
		return sitemCode;
	}
	public void setSitemCode(String sitemCode) {
		this.sitemCode = sitemCode;
	}

	/**
	 * likeNum is a String here, unlike BrandShopPagerData where the like count is an int, so code
	 * moving data between the two has to convert it.
	 */
	public String getLikeNum() {
		return likeNum;
	}
	public void setLikeNum(String likeNum) {
		this.likeNum = likeNum;
	}
	public String getLikeKind() {
		return likeKind;
	}
	public void setLikeKind(String likeKind) {
		this.likeKind = likeKind;
	}
	
}
