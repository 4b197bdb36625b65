/*
 * Groups one product block: an integer jsonType tag and the list of MainProductDataSub rows that
 * MainProductAdapter displays.
 */
package cn.solvadex.mall.main;

import java.util.ArrayList;

public class MainProductData {

	private int jsonType;
	/**
	 * The empty list here is replaced by whatever the constructor receives, so getProductData
	 * returns the caller's list itself, possibly null.
	 */
	private ArrayList<MainProductDataSub> productData = new ArrayList<MainProductDataSub>();
	
	public MainProductData(int jsonType, ArrayList<MainProductDataSub> data) {
		this.jsonType = jsonType;
		this.productData = data;
	}

	/*******************************************************************************************************************
	| [ Getter() 함수 영역 [
	*******************************************************************************************************************/
	public int getJsonType() {

		return jsonType;
	}

	public ArrayList<MainProductDataSub> getProductData() {
		
		return productData;
	}
	
	/*******************************************************************************************************************
	| ] Getter() 함수 영역 ]
	*******************************************************************************************************************/
}
