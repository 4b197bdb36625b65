/*
 * Declares a fixed set of preference key names as the constants of the PrefKeys enum, covering
 * login state, badges, category names, sharing logins and cached home data.
 */
package cn.solvadex.mall.sharedPref;

public interface PrefConstants {

	/**
	 * Only the names and their order are declared here; nothing attaches a value type to any key.
	 */
	public enum PrefKeys {
		UDID,
		USER_ID,
		LOGIN_CHECK,
		CART_BADGE,
		NOTICE_BADGE,
		CATEGORY_DRESS_NAME,
		CATEGORY_ACC_NAME,
		CATEGORY_BEAUTY_NAME,
		CATEGORY_FLY_NAME,
		CATEGORY_LIST,
		MY_LOCATION_INFOMATION,
		FIRST_APP_RUN,
		OSS_CUST_ID,
		PUSH_KIND,
		PLAY_VIDEO_USE_NETWORK,
		SHARE_LOGIN_TRY,
		SHARE_WECHAT_LOGIN,
		SHARE_WECHAT_LOGIN_NICKNAME,
		SHARE_QQ_LOGIN,
		SHARE_QQ_LOGIN_NICKNAME,
		SHARE_WEIBO_LOGIN,
		SHARE_WEIBO_NICK_NAME,
		SHARE_ALIPAY_LOGIN,
		BEFORE_COOKIES_DEL,
		HOT_DEAL,
		MAIN_PRODUCTS,
		PROMOTION_DATA,
		NOTICE_POPUP_DATE,
	};
	
}
