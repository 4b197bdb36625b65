/*
 * Holds one look-book list entry for LookBookAdapter: titles, image URL, like state and count,
 * style count, sticker number, new-sticker flag and a target address. The adapter treats likeKind
 * 0 as not liked and any other value as liked. It draws sticker 1, 2 or 3 as a numbered badge, but
 * a stickerNew of "Y" replaces the badge. The no-argument constructor leaves every String field
 * null.
 */
package cn.solvadex.mall.lookbook;

public class LookBookData {
	private String itemCode;
	private String seqShopNum;
	private String itemTitle;
	private String itemMsg;
	private String imgUrl;

	/**
	 * LookBookAdapter draws 0 as not liked and any other value as liked.
	 */
	private int likeKind;
	private int likeCount;
	private int styleCount;
	/**
	 * LookBookAdapter shows a badge for 1, 2 and 3; any other number hides it.
	 */
	private int sticker;
	/**
	 * The adapter compares this with "Y" and calls equals on it, so it must be set before a row is
	 * drawn.
	 */
	private String stickerNew;
	private String connectTgtAddr;

	/**
	 * Each field gets the parameter of the same name; goWebView is not stored in any field.
	 */
	public LookBookData(String itemCode, String seqShopNum, String itemTitle,
			String itemMsg, String imgUrl, int likeKind, int likeCount,
			int styleCount, int sticker, String stickerNew, String connectTgtAddr, String goWebView) {
		super();
		this.itemCode = itemCode;
		this.seqShopNum = seqShopNum;
		this.itemTitle = itemTitle;
		this.itemMsg = itemMsg;
		this.imgUrl = imgUrl;

		this.likeKind = likeKind;
		this.likeCount = likeCount;
		this.styleCount = styleCount;
		this.sticker = sticker;
		this.stickerNew = stickerNew;
		this.connectTgtAddr = connectTgtAddr;

	}

	/**
	 * Leaves the Strings null and the ints 0. LookBookAdapter would fail on a null stickerNew, so
	 * it must be set before such an instance is drawn.
	 */
	public LookBookData() {
		super();
	}

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getSeqShopNum() {
		return seqShopNum;
	}

	public void setSeqShopNum(String seqShopNum) {
		this.seqShopNum = seqShopNum;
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
		// A count of 0 makes LookBookAdapter hide the number instead of showing 0.
		this.likeCount = likeCount;
	}

	public int getStyleCount() {
		return styleCount;
	}

	public void setStyleCount(int styleCount) {
		// LookBookAdapter formats this with SystemUtil.getNumFormat and appends a plus sign.
		this.styleCount = styleCount;
	}

	public int getSticker() {
		return sticker;
	}

	public void setSticker(int sticker) {
		this.sticker = sticker;
	}

	public String getStickerNew() {
		return stickerNew;
	}

	public void setStickerNew(String stickerNew) {
		this.stickerNew = stickerNew;
	}

	public String getConnectTgtAddr() {
		return connectTgtAddr;
	}

	public void setConnectTgtAddr(String connectTgtAddr) {
		this.connectTgtAddr = connectTgtAddr;
	}


}
