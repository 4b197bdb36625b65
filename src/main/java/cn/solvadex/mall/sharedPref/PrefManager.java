/*
 * Keeps app settings and cached data in one private SharedPreferences file, reached through a
 * single instance that getInstance creates on first use. Callers get that instance, then call
 * getters and setters that are each bound to one key from PrefConstants.PrefKeys. Each getter
 * reads the file and falls back to the shared static default for its type. Each setter opens a
 * fresh editor, writes its one key and commits it at once. The only state the accessors share is
 * the held application context and the file name.
 */
package cn.solvadex.mall.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * define Shared Prefs
 */
public class PrefManager {

    /**
     * Every accessor reads and writes this one file, so changing the name makes all values stored
     * earlier invisible to the app.
     */
    private static final String PREF_FILE = "solvadex_prefs";
    /**
     * Set once by getInstance and never reset, so the context passed on the first call decides the
     * instance for the rest of the process.
     */
    private static PrefManager _instance = null;
    /**
     * Always an application context (see the constructor), so keeping it here does not hold on to
     * an Activity.
     */
    Context context;
    /**
     * Fallback for every String getter when its key is absent, so callers must expect null until
     * the matching setter has run. Because it is static and non-final, reassigning it changes the
     * fallback of all String getters at once.
     */
    static String defaultString = null;
    /**
     * Fallback for every boolean getter, so an absent key and a stored false both read as false.
     */
    static boolean defaultBoolean = false;
    /**
     * Fallback for both badge counters, so an absent key reads as 0.
     */
    static int defaultInt = 0;

    public static PrefManager getInstance(Context ctx) {

        // The outer check skips the lock once the instance exists. The inner check, under the
        // lock, stops two threads that both saw null from creating two instances.
        if (null == _instance) {
            synchronized (PrefManager.class) {
                if (null == _instance) {
                    // A null ctx on the first call throws NullPointerException here. Later calls
                    // never touch ctx, so after that any argument, even null, returns the same
                    // instance.
                    _instance = new PrefManager(ctx.getApplicationContext());
                }
            }
        }
        return _instance;
    }

    private PrefManager(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Each call builds a new Editor, so writes from different setters are never batched. Setting
     * three values means three separate commits, and a failure in one leaves the others written.
     */
    private SharedPreferences.Editor getEditor() {
        return getPreferences(Context.MODE_PRIVATE).edit();
    }

    /**
     * Every caller passes MODE_PRIVATE. Android caches the SharedPreferences object per file name
     * within the process, so calling this on each access does not reread the file every time.
     */
    private SharedPreferences getPreferences(int type) {
        return context.getSharedPreferences(PREF_FILE, type);
    }

    public String getUDID() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // The stored key is whatever toString of the PrefKeys constant returns, so any change to
        // that text leaves earlier values under the old key, and this getter then returns null.
        String udid = pref.getString(PrefConstants.PrefKeys.UDID.toString(), PrefManager.defaultString);
        return udid;
    }

    /**
     * commit writes to disk synchronously on the calling thread and returns true only if the write
     * succeeded. Passing null to putString removes the key, so getUDID returns null again
     * afterwards.
     */
    public boolean setUDID(String udid) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.UDID.toString(), udid);
        return edit.commit();
    }

    public String getUSERID() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Returns null until setUSERID stores a value, or after it is called with null.
        String userId = pref.getString(PrefConstants.PrefKeys.USER_ID.toString(), PrefManager.defaultString);
        return userId;
    }

    public boolean setUSERID(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.USER_ID.toString(), value);
        return edit.commit();
    }

    public boolean getLoginCheck() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Returns false both when the key is missing and when false was stored. Callers cannot
        // tell the two apart.
        boolean loginCheck = pref.getBoolean(PrefConstants.PrefKeys.LOGIN_CHECK.toString(), PrefManager.defaultBoolean);
        return loginCheck;
    }

    public boolean setLoginCheck(Boolean value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // The boxed Boolean is unboxed for putBoolean, so passing null throws NullPointerException
        // before anything is written.
        edit.putBoolean(PrefConstants.PrefKeys.LOGIN_CHECK.toString(), value);
        return edit.commit();
    }

    public int getCartBadgeCount() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Returns 0 when nothing is stored. If this key was ever written with a type other than
        // int, getInt throws ClassCastException.
        int badge = pref.getInt(PrefConstants.PrefKeys.CART_BADGE.toString(), PrefManager.defaultInt);
        return badge;
    }

    public boolean setCartBadgeCount(int badge) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // The int is stored as given, with no range check, so negative counts are kept as they
        // are.
        edit.putInt(PrefConstants.PrefKeys.CART_BADGE.toString(), badge);
        return edit.commit();
    }

    public int getNoticeBadgeCount() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Same rules as the cart count: 0 when absent, and a ClassCastException if the key holds a
        // non-int.
        int badge = pref.getInt(PrefConstants.PrefKeys.NOTICE_BADGE.toString(), PrefManager.defaultInt);
        return badge;
    }

    public boolean setNoticeBadgeCount(int badge) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putInt(PrefConstants.PrefKeys.NOTICE_BADGE.toString(), badge);
        return edit.commit();
    }

    public String getCategoryDressName() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Each category name is a separate String key with a null fallback, so each must be set on
        // its own.
        String name = pref.getString(PrefConstants.PrefKeys.CATEGORY_DRESS_NAME.toString(), PrefManager.defaultString);
        return name;
    }

    public boolean setCategoryDressName(String name) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.CATEGORY_DRESS_NAME.toString(), name);
        return edit.commit();
    }

    public String getCategoryAccName() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String name = pref.getString(PrefConstants.PrefKeys.CATEGORY_ACC_NAME.toString(), PrefManager.defaultString);
        return name;
    }

    public boolean setCategoryAccName(String name) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.CATEGORY_ACC_NAME.toString(), name);
        return edit.commit();
    }

    public String getCategoryBeautyName() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String name = pref.getString(PrefConstants.PrefKeys.CATEGORY_BEAUTY_NAME.toString(), PrefManager.defaultString);
        return name;
    }

    public boolean setCategoryBeautyName(String name) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.CATEGORY_BEAUTY_NAME.toString(), name);
        return edit.commit();
    }

    public String getCategoryFlyName() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String name = pref.getString(PrefConstants.PrefKeys.CATEGORY_FLY_NAME.toString(), PrefManager.defaultString);
        return name;
    }

    public boolean setCategoryFlyName(String name) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.CATEGORY_FLY_NAME.toString(), name);
        return edit.commit();
    }

    public String getCategoryList() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // The list is held as one opaque String. Any structure inside it is encoded and decoded by
        // the callers, not here.
        String list = pref.getString(PrefConstants.PrefKeys.CATEGORY_LIST.toString(), PrefManager.defaultString);
        return list;
    }

    public boolean setCategoryList(String list) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.CATEGORY_LIST.toString(), list);
        return edit.commit();
    }

    public String getMyLocationData() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.MY_LOCATION_INFOMATION.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setMyLocationData(String data) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // Overwrites any earlier value in full, since only one String is kept under this key.
        edit.putString(PrefConstants.PrefKeys.MY_LOCATION_INFOMATION.toString(), data);
        return edit.commit();
    }

    public boolean getFirstAppRun() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Defaults to false, so this returns false until setFirstAppRun(true) has been committed.
        boolean firstAppRun = pref.getBoolean(PrefConstants.PrefKeys.FIRST_APP_RUN.toString(), PrefManager.defaultBoolean);
        return firstAppRun;
    }

    public boolean setFirstAppRun(Boolean value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // A null Boolean throws NullPointerException on unboxing, as in the other boolean setters.
        edit.putBoolean(PrefConstants.PrefKeys.FIRST_APP_RUN.toString(), value);
        return edit.commit();
    }

    public String getOssCustID() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.OSS_CUST_ID.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setOssCustID(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.OSS_CUST_ID.toString(), value);
        return edit.commit();
    }

    public boolean getPushKind() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // An absent key reads as false, the same as an explicit false.
        boolean pushKind = pref.getBoolean(PrefConstants.PrefKeys.PUSH_KIND.toString(), PrefManager.defaultBoolean);
        return pushKind;
    }

    public boolean setPushKind(Boolean value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putBoolean(PrefConstants.PrefKeys.PUSH_KIND.toString(), value);
        return edit.commit();
    }

    public boolean getPlayVideoUseNetWork() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        boolean playVideo = pref.getBoolean(PrefConstants.PrefKeys.PLAY_VIDEO_USE_NETWORK.toString(), PrefManager.defaultBoolean);
        return playVideo;
    }

    public boolean setPlayVideoUseNetWork(Boolean value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // Committed at once, so a getPlayVideoUseNetWork call right after a successful commit sees
        // the new value.
        edit.putBoolean(PrefConstants.PrefKeys.PLAY_VIDEO_USE_NETWORK.toString(), value);
        return edit.commit();
    }

    public boolean getShareLoginTry() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        boolean share = pref.getBoolean(PrefConstants.PrefKeys.SHARE_LOGIN_TRY.toString(), PrefManager.defaultBoolean);
        return share;
    }

    public boolean setShareLoginTry(Boolean value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putBoolean(PrefConstants.PrefKeys.SHARE_LOGIN_TRY.toString(), value);
        return edit.commit();
    }

    public String getShareWechatLoginId() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Returns null until an id is stored. Storing null later removes the key again.
        String data = pref.getString(PrefConstants.PrefKeys.SHARE_WECHAT_LOGIN.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setShareWechatLoginId(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.SHARE_WECHAT_LOGIN.toString(), value);
        return edit.commit();
    }

    public String getShareWechatLoginNickname() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.SHARE_WECHAT_LOGIN_NICKNAME.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setShareWechatLoginNickname(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.SHARE_WECHAT_LOGIN_NICKNAME.toString(), value);
        return edit.commit();
    }

    public String getShareQQLoginId() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Each login id has its own key, so storing one provider's id leaves the others untouched.
        String data = pref.getString(PrefConstants.PrefKeys.SHARE_QQ_LOGIN.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setShareQQLoginId(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.SHARE_QQ_LOGIN.toString(), value);
        return edit.commit();
    }

    public String getShareWeiboLoginId() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.SHARE_WEIBO_LOGIN.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setShareWeiboLoginId(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.SHARE_WEIBO_LOGIN.toString(), value);
        return edit.commit();
    }

    public String getShareWeiboNickName() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        // Independent of the Weibo login id key, so the two can fall out of step if only one is
        // set.
        String data = pref.getString(PrefConstants.PrefKeys.SHARE_WEIBO_NICK_NAME.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setShareWeiboNickName(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        edit.putString(PrefConstants.PrefKeys.SHARE_WEIBO_NICK_NAME.toString(), value);
        return edit.commit();
    }

    public String getShareAlipayLoginID() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.SHARE_ALIPAY_LOGIN.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setShareAlipayLoginID(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // Passing null removes this key rather than storing an empty value.
        edit.putString(PrefConstants.PrefKeys.SHARE_ALIPAY_LOGIN.toString(), value);
        return edit.commit();
    }

    public boolean getBeforeCookiesDel() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        boolean beforeCookiesDel = pref.getBoolean(PrefConstants.PrefKeys.BEFORE_COOKIES_DEL.toString(), PrefManager.defaultBoolean);
        return beforeCookiesDel;
    }

    /**
     * Stores a boolean under BEFORE_COOKIES_DEL. getBeforeCookiesDel reads
     * it back.
     */
    public boolean setBeforeCookiesDel(Boolean value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // As in the other boolean setters, a null value throws NullPointerException on unboxing.
        edit.putBoolean(PrefConstants.PrefKeys.BEFORE_COOKIES_DEL.toString(), value);
        return edit.commit();
    }


    /**
     * The hot-deal list as Gson JSON of MainHotDealData; null until setHotDeal stores one.
     */
    public String getHotDeal() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.HOT_DEAL.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setHotDeal(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // The whole JSON text goes into one commit, so a large list means a large synchronous disk
        // write on the calling thread.
        edit.putString(PrefConstants.PrefKeys.HOT_DEAL.toString(), value);
        return edit.commit();
    }

    /**
     * The main product list as Gson JSON of MainProductData; null until setMainProducts stores one.
     */
    public String getMainProducts() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.MAIN_PRODUCTS.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setMainProducts(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // Replaces any earlier stored product JSON entirely. No merging is done.
        edit.putString(PrefConstants.PrefKeys.MAIN_PRODUCTS.toString(), value);
        return edit.commit();
    }

    /**
     * The promotion banners as Gson JSON of PromotionData; null until setPromotionData stores one.
     */
    public String getPromotionData() {
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
        String data = pref.getString(PrefConstants.PrefKeys.PROMOTION_DATA.toString(), PrefManager.defaultString);
        return data;
    }

    public boolean setPromotionData(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // Passing null removes the key, so getPromotionData returns null again.
        edit.putString(PrefConstants.PrefKeys.PROMOTION_DATA.toString(), value);
        return edit.commit();
    }

    /**
     * The day the notice popup was snoozed ("don't show today"), as SystemUtil.nowDate gives it.
     */
    public boolean setNoticePopUPDate(String value) {
        SharedPreferences.Editor edit = PrefManager.this.getEditor();
        // Only one date is kept. Each call overwrites the last, and null removes it.
        edit.putString(PrefConstants.PrefKeys.NOTICE_POPUP_DATE.toString(), value);
        return edit.commit();
    }

}
