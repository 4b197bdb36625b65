/*
 * Groups one promotion block: an integer jsonType tag and a list of PromotionDataSub entries, each
 * an image URL paired with a target URL.
 */
package cn.solvadex.mall.main;

import java.util.ArrayList;

public class PromotionData {

	private int jsonType;
	/**
	 * Replaced in the constructor, so getPromotionData returns the caller's own list rather than
	 * this empty one, and null if null was passed.
	 */
	private ArrayList<PromotionDataSub> promotionData = new ArrayList<PromotionDataSub>();
	
	public PromotionData(int jsonType, ArrayList<PromotionDataSub> data) {
		this.jsonType = jsonType;
		this.promotionData = data;
	}

	/*******************************************************************************************************************
	| [ Getter() 함수 영역 [
	*******************************************************************************************************************/
	public int getJsonType() {

		return jsonType;
	}

	public ArrayList<PromotionDataSub> getPromotionData() {
		
		return promotionData;
	}
	
	/*******************************************************************************************************************
	| ] Getter() 함수 영역 ]
	*******************************************************************************************************************/
}
