/*
 * Reads a fixed set of display strings from the app's string resources once, in the constructor,
 * and exposes them as public fields named after app screens. Every field has an initializer that
 * the constructor body then overwrites, so once construction finishes each field holds its
 * resource value. Callers create an instance with a context and then read the fields.
 */
package cn.solvadex.mall.common;

import android.content.Context;

import cn.solvadex.mall.R;

public class UmengDefine {
    /**
     * Fields are public and not final, so any holder of an instance can reassign them; field
     * initializers run before the constructor body, which replaces them.
     */
    public String MAIN = "";
    public String CATEGORY = "";
    public String PRODUCT_DETAIL = "";

    public String OSHOW_MAIN = "";
    public String OSHOW_DETAIL = "";

    public String BRANDSHOP = "";
    public String BRANDSHOP_DETAIL = "";

    public String LOOKBOOK = "";
    public String LOOKBOOK_DETAIL = "";

    public String JOIN = "";
    public String LOGIN = "";

    public String CART = "";
    public String ORDER = "";
    public String ORDER_COMPLETE = "";

    public String MY = "";
    public String LIKE = "";
    public String MYINFO = "";
    public String ORDER_LIST = "";
    public String MYWALLET = "";
    public String FEEDBACK = "";
    public String CHAT = "";

    public String ORDER_CANCEL = "";

    public String SETTING = "";

    public String FALSH_SALES = "";

    public String LETTER = "";

    public String OSHOW_PERSON = "";

    /**
     * The context must be non-null, since every line dereferences it; values are copied at
     * construction, so they match the locale active then and do not follow later configuration
     * changes.
     */
    public UmengDefine(Context mContext){
        MAIN = mContext.getResources().getString(R.string.umeng_main);
        CATEGORY = mContext.getResources().getString(R.string.umeng_category);
        PRODUCT_DETAIL = mContext.getResources().getString(R.string.umeng_product_detail);

        OSHOW_MAIN = mContext.getResources().getString(R.string.umeng_tvshop);
        OSHOW_DETAIL = mContext.getResources().getString(R.string.umeng_tvshop_detail);

        BRANDSHOP = mContext.getResources().getString(R.string.umeng_brandshop);
        BRANDSHOP_DETAIL = mContext.getResources().getString(R.string.umeng_brandshop_detail);

        LOOKBOOK = mContext.getResources().getString(R.string.umeng_lookbook);
        LOOKBOOK_DETAIL = mContext.getResources().getString(R.string.umeng_lookbook_detail);

        JOIN = mContext.getResources().getString(R.string.umeng_join);
        LOGIN = mContext.getResources().getString(R.string.umeng_login);

        CART = mContext.getResources().getString(R.string.umeng_cart);
        ORDER = mContext.getResources().getString(R.string.umeng_order);
        ORDER_COMPLETE = mContext.getResources().getString(R.string.umeng_order_complete);

        MY = mContext.getResources().getString(R.string.umeng_my);
        LIKE = mContext.getResources().getString(R.string.umeng_like);
        MYINFO = mContext.getResources().getString(R.string.umeng_myinfo);
        ORDER_LIST = mContext.getResources().getString(R.string.umeng_order_list);
        MYWALLET = mContext.getResources().getString(R.string.umeng_mywallet);
        FEEDBACK = mContext.getResources().getString(R.string.umeng_feedback);
        CHAT = mContext.getResources().getString(R.string.umeng_chat);
        ORDER_CANCEL = mContext.getResources().getString(R.string.umeng_order_cancel);

        SETTING = mContext.getResources().getString(R.string.umeng_setting);

        FALSH_SALES = mContext.getResources().getString(R.string.umeng_flash_sales);

        LETTER = mContext.getResources().getString(R.string.umeng_letter);
        OSHOW_PERSON = mContext.getResources().getString(R.string.umeng_oshow_person);

    }

}
