/*
 * Carries four String values for the header of a brand shop detail view, set through the
 * constructor or the setters with no checks.
 */
package cn.solvadex.mall.brandshop;

public class BrandShopDetailProductHeaderData {

	private String altDesc;
	private String contsDesc;
	private String likeKind;
	private String likeNum;
	
	/**
	 * likeNum comes before likeKind here, the reverse of field order; both are Strings, so swapped
	 * arguments still compile.
	 */
	public BrandShopDetailProductHeaderData(String altDesc, String contsDesc, String likeNum, String likeKind) {
		this.altDesc=altDesc;
		this.contsDesc=contsDesc;
		this.likeKind=likeKind;
		this.likeNum=likeNum;
	}
	public BrandShopDetailProductHeaderData() {

	}

	public String getAltDesc() {
		return altDesc;
	}
	public void setAltDesc(String altDesc) {
		this.altDesc = altDesc;
	}
	public String getContsDesc() {
		return contsDesc;
	}
	public void setContsDesc(String contsDesc) {
		this.contsDesc = contsDesc;
	}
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
