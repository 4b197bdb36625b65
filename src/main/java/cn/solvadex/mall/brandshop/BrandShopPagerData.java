/*
 * Holds the values one brand shop pager page needs. BrandShopPagerAdapter reads the title,
 * message, image URL, likeKind and likeCount to draw a page, while the code and sequence values
 * stay reachable through getItem. All values are set by the constructor or the setters without
 * checks.
 */
package cn.solvadex.mall.brandshop;

public class BrandShopPagerData {

	private String itemCode;
	private String itemTitle;
	private String itemMsg;
	private String imgUrl;
	private int likeKind;
	private int likeCount;
	
	
	/**
	 * These four have no access modifier, so other classes in this package can read and write them
	 * directly as well as through the accessors.
	 */
	String seqShopNum;
	String seqTempNum;
	String seqTempCornerNum;
	String seqTempCornerTgtNum;
	private String dispContsNum;

	
	/**
	 * The four sequence arguments arrive as seqTempNum, seqTempCornerNum, seqShopNum,
	 * seqTempCornerTgtNum, not in field order. All are Strings, so a misordered call compiles and
	 * stores values in the wrong fields.
	 */
	public BrandShopPagerData(String itemCode,String itemTitle, String itemMsg, String imgUrl,int likeKind, 
				int likeCount, String seqTempNum,String seqTempCornerNum, String seqShopNum, String seqTempCornerTgtNum, String dispContsNum) {
		this.itemCode=itemCode;
		this.itemTitle = itemTitle;
		this.itemMsg = itemMsg;
		this.imgUrl = imgUrl;
		this.likeKind = likeKind;
		this.likeCount = likeCount;
		this.seqShopNum =seqShopNum;
		this.seqTempNum =seqTempNum;
		this.seqTempCornerNum =seqTempCornerNum;
		this.seqTempCornerTgtNum =seqTempCornerTgtNum;
		this.dispContsNum =dispContsNum;
		
	}

	/**
	 * Leaves Strings null and likeKind and likeCount 0, which the adapter draws as the normal
	 * heart with the count hidden.
	 */
	public BrandShopPagerData() {
		
	}

	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode=itemCode;
	}		
	public String getDispContsNum() {
		return dispContsNum;
	}
	
	public void setDispContsNum(String dispContsNum) {
		this.dispContsNum =dispContsNum;
	}
	
	public String getItemTitle() {
		return itemTitle;
	}

	public void setItemTitle(String itemTitle) {
		this.itemTitle = itemTitle;
	}

	public String getItemMsg() {
		return itemMsg;
	}

	public void setItemMsg(String itemMsg) {
		this.itemMsg = itemMsg;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getLikeKind() {
		return likeKind;
	}
	public void setLikeKind(int likeKind) {
		this.likeKind = likeKind;
	}
	
	public int getLikeCount() {
		return likeCount;
	}
	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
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
	
	public String getSeqShopNum() {
		return seqShopNum;
	}
	public void setSeqShopNum(String seqShopNum) {
		this.seqShopNum = seqShopNum;
	}
	
	public String getSeqTempCornerTgtNum() {
		return seqTempCornerTgtNum;
	}
	public void setSeqTempCornerTgtNum(String seqTempCornerTgtNum) {
		this.seqTempCornerTgtNum =seqTempCornerTgtNum;
	}
}
