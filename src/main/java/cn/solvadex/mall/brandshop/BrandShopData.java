/*
 * Holds one brand shop entry: text, sticker, like state, image URL and the sequence numbers that
 * identify its shop, template and corner. The same type nests through subBrandData, whose entries
 * the list adapter draws as the row's thumbnails.
 */
package cn.solvadex.mall.brandshop;

import java.util.ArrayList;

public class BrandShopData {


	private String realItemCode;
	private String itemCode;
	private String itemTitle;
	private String itemMsg;
    private String imgUrl;
    private String sticker; //썸네일 위의 레이블
	private int likeKind;
	private int likeCount;
	private String seqShopNum;
	private String seqTempNum;
	private String seqTempCornerNum;
	private String dispContsNum;
	private String seqTempCornerTgtNum;

	/**
	 * Public and read directly by the list adapter; getSubDataCount and the adapter's thumbnail
	 * loop need it non-null.
	 */
	public ArrayList<BrandShopData> subBrandData;

	/**
	 * Leaves subBrandData, seqTempNum and seqTempCornerNum null. An entry built here needs
	 * setSubBrandData before getSubDataCount is called, and the add-more click sends null template
	 * and corner numbers unless their setters are called.
	 */
	public BrandShopData(String mRealItemCode, String mItemCode, 
			String mSeqShopNum, String mItemTitle, String mItemMsg,
			String mImgUrl, int mLikeKind, int mLikeCount,
			String mDispContsNum, String mSticker, String mSeqTempCornerTgtNum) {
			
		realItemCode = mRealItemCode;
		itemCode = mItemCode;
		seqShopNum = mSeqShopNum;
		itemTitle = mItemTitle;
		itemMsg = mItemMsg;
		imgUrl = mImgUrl;
		likeKind = mLikeKind;
		likeCount = mLikeCount;
		sticker = mSticker;

		seqTempCornerTgtNum = mSeqTempCornerTgtNum;
		
		dispContsNum = mDispContsNum;
	}
	/**
	 * Only this constructor creates the sub list; every other field stays null or 0.
	 */
	public BrandShopData() {
		subBrandData = new ArrayList<BrandShopData>();
	}	
	
	/**
	 * Throws NullPointerException while subBrandData is null.
	 */
	public int getSubDataCount() {
		return subBrandData.size();
	}
	/**
	 * Returns the list itself, so changes made through it change this entry.
	 */
	public ArrayList<BrandShopData> getSubBrandData() {
		return subBrandData;
	}

	/**
	 * Replaces the list reference; passing null brings back the null case above.
	 */
	public void setSubBrandData(ArrayList<BrandShopData> subBrandData) {
		this.subBrandData = subBrandData;
	}

	public String getRealItemCode() {
		return realItemCode;
	}
	public void setRealItemCode(String realItemCode) {
		this.realItemCode = realItemCode;
	}
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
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
	public String getSticker() {
		return sticker;
	}
	public void setSticker(String sticker) {
		this.sticker = sticker;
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

	public String getDispContsNum() {
		return dispContsNum;
	}

	public String getSeqTempCornerTgtNum() {
		return seqTempCornerTgtNum;
	}
	public void setSeqTempCornerTgtNum(String seqTempCornerTgtNum) {
		this.seqTempCornerTgtNum = seqTempCornerTgtNum;
	}
	public void setDispContsNum(String dispContsNum) {
		this.dispContsNum = dispContsNum;
	}


}
