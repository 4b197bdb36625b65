/*
 * Holds the data for one look-book detail view: the main image with its shop, template, corner and
 * item identifiers, a sub-image count, matching sub-image URL and identifier strings, like state
 * and count, title, description and subDpiYn. It is Serializable with a fixed serialVersionUID, so
 * an instance can be passed through Java serialization, for example in a Bundle. The sub-item
 * Strings and subDpiYn start as empty strings, so an instance built with the no-argument
 * constructor returns "" for them rather than null. The full constructor overwrites them with
 * whatever is passed, null included.
 */
package cn.solvadex.mall.lookbook;

import java.io.Serializable;

public class LookBookDetailData implements Serializable {

	/**
	 * Because this value is fixed, serialized forms stay readable after fields are added. Changing
	 * it makes earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String imageUrl;
	private String seqShopNum;
	private String seqTempNum;
	private String seqTempCornerNum;
	private String itemCode;

	/**
	 * This count is stored on its own. Nothing in this class checks it against the contents of
	 * subImageUrl or the other sub-item strings.
	 */
	private int subImageCount;
	/**
	 * The empty-string default holds only for the no-argument constructor; the full constructor
	 * assigns whatever it is given.
	 */
	private String subImageUrl = "";
	private String subItemCode = "";
	private String subSeqShopNum = "";
	private String subSeqTempCornerNum = "";

	private int likeKind;
	private int likeCount;

	private String contsTitleNm;
	private String contsDesc;

	private String subDpiYn = "";

	/**
	 * The parameter order does not follow the field order. seqTempCornerNum comes second, before
	 * seqShopNum and seqTempNum, and the sub identifiers come after the title and description.
	 * Callers must pass arguments in this signature order, because the String parameters can be
	 * swapped without any compile error.
	 */
	public LookBookDetailData(String imageUrl, String seqTempCornerNum,
			String seqShopNum, String seqTempNum, String itemCode,
			int subImageCount, String subImageUrl, String contsTitleNm,
			String contsDesc, String subItemCode, String subSeqShopNum, String subSeqTempCornerNum, int likeKind,
			int likeCount, String subDpiYn) {
		super();
		this.imageUrl = imageUrl;
		this.seqShopNum = seqShopNum;
		// Assigned by name, so the corner number passed second ends up here, not in seqShopNum.
		this.seqTempCornerNum = seqTempCornerNum;
		this.seqTempNum = seqTempNum;
		this.itemCode = itemCode;

		this.subImageCount = subImageCount;
		this.subImageUrl = subImageUrl;
		this.subItemCode = subItemCode;
		this.subSeqShopNum = subSeqShopNum;
		this.subSeqTempCornerNum = subSeqTempCornerNum;

		this.likeKind = likeKind;
		this.likeCount = likeCount;

		this.contsTitleNm = contsTitleNm;
		this.contsDesc = contsDesc;

		this.subDpiYn = subDpiYn;
	}

	/**
	 * Leaves the main identifiers, the title and the description null, and the counts and like
	 * state 0. Only the sub-item Strings and subDpiYn keep their empty-string defaults.
	 */
	public LookBookDetailData() {
		super();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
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

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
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

	public int getSubImageCount() {
		return subImageCount;
	}

	public void setSubImageCount(int subImageCount) {
		// No check ties this count to the sub-image or sub-item strings; callers keep them
		// consistent.
		this.subImageCount = subImageCount;
	}

	public String getSubImageUrl() {
		return subImageUrl;
	}

	public void setSubImageUrl(String subImageUrl) {
		// Stored as given; this class does not split the value or check it against subImageCount.
		this.subImageUrl = subImageUrl;
	}

	public String getSubItemCode() {
		return subItemCode;
	}

	public void setSubItemCode(String subItemCode) {
		this.subItemCode = subItemCode;
	}

	public String getSubSeqShopNum() {
		return subSeqShopNum;
	}

	public void setSubSeqShopNum(String subSeqShopNum) {
		this.subSeqShopNum = subSeqShopNum;
	}

	public String getSubSeqTempCornerNum() {
		return subSeqTempCornerNum;
	}

	public void setSubSeqTempCornerNum(String subSeqTempCornerNum) {
		this.subSeqTempCornerNum = subSeqTempCornerNum;
	}

	public String getContsTitleNm() {
		return contsTitleNm;
	}

	public void setContsTitleNm(String contsTitleNm) {
		this.contsTitleNm = contsTitleNm;
	}

	public String getContsDesc() {
		return contsDesc;
	}

	public void setContsDesc(String contsDesc) {
		this.contsDesc = contsDesc;
	}

	public String getSubDpiYn() {
		return subDpiYn;
	}

	public void setSubDpiYn(String subDpiYn) {
		this.subDpiYn = subDpiYn;
	}

}
