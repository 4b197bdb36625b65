/*
 * Holds one hot-deal block: an integer jsonType tag plus the list of MainHotDealDataSub items
 * built by the caller, exposed read-only through two getters.
 */
package cn.solvadex.mall.main;

import java.util.ArrayList;

public class MainHotDealData {

	private int jsonType;
	/**
	 * The empty list assigned here is always replaced in the constructor, so getHotDealData
	 * returns the caller's own list object, or null if null was passed in.
	 */
	private ArrayList<MainHotDealDataSub> hotdealData = new ArrayList<MainHotDealDataSub>();
	
	public MainHotDealData(int jsonType, ArrayList<MainHotDealDataSub> data) {
		this.jsonType = jsonType;
		this.hotdealData = data;
	}

	/*******************************************************************************************************************
	| [ Getter() 함수 영역 [
	*******************************************************************************************************************/
	public int getJsonType() {

		return jsonType;
	}

	public ArrayList<MainHotDealDataSub> getHotDealData() {
		
		return hotdealData;
	}
	
	/*******************************************************************************************************************
	| ] Getter() 함수 영역 ]
	*******************************************************************************************************************/
}
