/*
 * Immutable pair of an image URL and a target URL for one promotion, both stored exactly as given.
 */
package cn.solvadex.mall.main;

public class PromotionDataSub {

	private String imgUrl;
	/**
	 * Set from the constructor's second argument and read back only through getTargetUrl.
	 */
	private String tagetUrl;
	
	public PromotionDataSub(String imgUrl, String tagetUrl) {
		this.imgUrl = imgUrl;
		this.tagetUrl = tagetUrl;
	}

	/*******************************************************************************************************************
	| [ Getter() 함수 영역 [
	*******************************************************************************************************************/
	public String getImgUrl() {

		return imgUrl;
	}
	
	public String getTargetUrl() {

		return tagetUrl;
	}

	/*******************************************************************************************************************
	| ] Getter() 함수 영역 ]
	*******************************************************************************************************************/
}
