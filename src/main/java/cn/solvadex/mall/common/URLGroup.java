/*
 * Collects the app's server addresses and query fragments as string constants, grouped in nested
 * holder classes. NET builds absolute endpoints by prefixing the plain or secure host, while WEB
 * holds host-less page paths that a caller joins to a host itself. The parameter holders hold
 * fragments that already carry their own leading '?', '&' or '; ' separator, so callers append
 * them after a path: the fragment starting with '?' goes first, then the '&' ones. Every field is
 * static final, so there is no mutable state.
 */
package cn.solvadex.mall.common;

/**
 * Serves only as a namespace; the private constructor at the bottom blocks instances.
 */
public class URLGroup {
    /**
     * Plain-HTTP host that prefixes most NET endpoints; the secure host below prefixes only the
     * four login endpoints and the payment-return endpoint.
     */
    public static final String URL = "http://m.shop.example";
    public static final String IMAGE_URL = "http://image1.shop.example";
    public static final String HTTPS_URL = "https://m.shop.example";
    public static final String APK_DOWNLOAD = "https://m.shop.example/Shop_prd.apk";


    /**
     * These concatenations of constants are constant expressions, so the compiler inlines their
     * values into calling classes; changing a host or path here needs those callers recompiled
     * too.
     */
    public static class NET {
        /**
         * Private prefix shared by the index calls, e.g. HOT_DEAL resolves to URL followed by
         * /mall/svc/index/section/hotDeal.
         */
        private static final String MAIN = "/mall/svc/index";

        public static final String APP_VERSION = URL + "/mall/svc/appmgr/appVerCheck";

        public static final String CATEGORY_CODE_INFO = URL + MAIN + "/getCategoryList1Depth";
        public static final String NOTICE_POPUP = URL + MAIN + "/section/mainLayer";
        public static final String MAIN_PRODUCT = URL + MAIN + "/section/mainProduct";


        public static final String HOT_DEAL = URL + MAIN + "/section/hotDeal";
        public static final String PROMOTION = URL + MAIN + "/section/promotion";


        /**
         * Ends with a slash, so the caller appends the category identifier right after it;
         * PRODUCT_DETAIL below works the same way for the item identifier.
         */
        public static final String CATEGORY = URL + "/mall/svc/products/category/";

        public static final String PRODUCT_DETAIL = URL + "/mall/svc/disp/itemInfo/";

        /**
         * When query fragments from NET_PARAMS are added, RESULT_TYPE must come first because it
         * is the only fragment there that opens with '?'.
         */
        public static final String SEARCH = URL + "/mall/svc/search/items/list";
        public static final String RECOMMAND = URL + "/mall/svc/search/recommand/list";

        public static final String LOOKBOOK = URL + "/mall/svc/lookbook/lookbookMain";
        public static final String LOOKBOOK_DETAIL = URL + "/mall/svc/lookbook/lookbookDetail";

        public static final String CART_COUNT = URL + "/mall/svc/cart/getCount";

        /**
         * These four use the secure host, unlike LOGOUT and LOGIN_CHECK below, which use the plain
         * one.
         */
        public static final String SHARE_QQ_LOGIN = HTTPS_URL + "/mall/customer/qqAppLogin.htm";
        public static final String SHARE_WEIBO_LOGIN = HTTPS_URL + "/mall/customer/weiboAppLogin.htm";
        public static final String SHARE_ALIPAY_LOGIN = HTTPS_URL + "/mall/customer/alipayAppLogin.htm";
        public static final String SHARE_WECHAT_LOGIN = HTTPS_URL + "/mall/customer/wechatAppLogin.htm";
        public static final String LOGOUT = URL + "/mall/customer/logout.htm";
        public static final String LOGIN_CHECK = URL + "/mall/svc/common/infoApp";

        public static final String LOOKBOOK_COMMENT = URL + "/mall/svc/lookbook/lookbookComm"; //load comment
        /**
         * Adding and deleting a comment share this single endpoint.
         */
        public static final String LOOKBOOK_COMMENT_ADD_AND_DELETE = URL + "/mall/svc/common/dispCustComm";
        public static final String LOOKBOOK_COMMENT_BANNEDWORD = URL + "/mall/svc/common/bannedWord";
        public static final String LIKE = URL + "/mall/svc/common/favority";

        public static final String LETTER_COUNT = URL + "/mall/svc/index/getLetterCnt";

        /**
         * Same path as WEB.WEB_PAY_WECHAT_RESULT, but absolute and on the secure host.
         */
        public static final String PAY_WECHAT_RESULT = HTTPS_URL + "/mall/order/weixinApp_pay_return.htm";
    }


    public static class WEB {
        private static final String MAIN = "";

        public static final String GATE = MAIN + "/mall/gate.htm";
        public static final String NEW_MAIN = MAIN + "/mall/index.htm";

        public static final String LOOK_BOOK = MAIN + "/mall/lookbook/lookbook.htm";
        public static final String LOOK_BOOK_DETAIL = MAIN + "/mall/lookbook/lookbookPage.htm";
        public static final String UC = MAIN + "/mall/uc.htm";
        public static final String TV_SHOP = MAIN + "/mall/tv/tvDetail.htm";

        public static final String NEW_O_SHOW_MAIN = MAIN + "/mall/tv/tvShop.htm";
        public static final String NEW_O_SHOW_DETAIL = MAIN + "/mall/tv/tvShopDetail.htm";
        public static final String NEW_O_SHOW_DETAIL_PERSON = MAIN + "/mall/tv/tvPerson.htm";
        public static final String NEW_FLASH_SALES = MAIN + "/mall/flashbuy/flashbuy.htm";
        public static final String BRAND_SHOP = MAIN + "/mall/brand/brandMain.htm";
        public static final String BRAND_SHOP_DETAIL = MAIN + "/mall/brand/brandDetail.htm";

        public static final String COSTOMER_CENTER = MAIN + "/mall/customer/index_faq.htm";
        public static final String COSTOMER_TAKE_BACK = MAIN + "/mall/myzone/returnCancelOrder.htm";
        public static final String PROMOTION = MAIN + "/mall/promotion.htm";
        /**
         * Same path as NET.CATEGORY without the host, trailing slash included.
         */
        public static final String CATEGORY = MAIN + "/mall/svc/products/category/";
        public static final String TERMS = "file:///android_asset/member_terms.html";
        public static final String TAKE_BACK_TERMS = "file:///android_asset/take_back_terms.html";

        public static final String JOIN = MAIN + "/mall/customer/joinForm.htm";
        public static final String FIND_PWD = MAIN + "/mall/customer/findPwd.htm";
        public static final String LOGIN = MAIN + "/mall/customer/login.htm";
        public static final String WEB_LOGOUT = MAIN + "/mall/customer/logout.htm";
        public static final String ORDER_CONFIRM = MAIN + "/mall/order/orderConfirm.htm";
        public static final String ORDER_FORM = MAIN + "/mall/order/orderForm.htm";
        public static final String MYINFO = MAIN + "/mall/myzone/myInfo.htm";
        public static final String ORDER_DETAIL = MAIN + "/mall/myzone/orderDetail.htm";
        public static final String ORDER = MAIN + "/mall/myzone/order.htm";
        public static final String SETTING = MAIN + "/mall/myzone/setting.htm";
        public static final String MYCOMMENT = MAIN + "/mall/myzone/myComment.htm";
        public static final String MYQNA = MAIN + "/mall/myzone/myQna.htm";

        public static final String WALLET = MAIN + "/mall/myzone/wallet.htm";
        public static final String CHAT = "";
        /**
         * Holds null; string concatenation with it yields the literal text null, so check for it
         * before joining it to anything.
         */
        public static final String NONE = null;
        public static final String WEB_PAY_WECHAT_RESULT = MAIN + "/mall/order/weixinApp_pay_return.htm";
        public static final String WEB_PAY_UNION_RESULT = MAIN + "/mall/order/appchinapayonline_pay_return.htm";

        public static final String NOTICE = MAIN + "/mall/letter/letterList.htm";

        public static final String SHOPPING_BASKET = MAIN + "/mall/order/cart.htm";
        public static final String LOGIN_END_PROC = MAIN + "/mall/customer/loginEndProc.htm";

        public static final String MY_ZONE = MAIN + "/mall/myzone/myzoneMain.htm";

        public static final String ORDERDELIVERY_HISTORY = MAIN + "/mall/myzone/orderDelivery.htm";
        /**
         * Not the same path as NET.LIKE; the two point at different services.
         */
        public static final String LIKE = MAIN + "/mall/svc/myzone/favorite";

        /**
         * The four product paths end with a slash so the item identifier follows directly.
         */
        public static final String PRODUCT_DETAIL = MAIN + "/mall/svc/disp/itemInfo/";
        public static final String PRODUCT_DETAIL_INFO = MAIN + "/mall/svc/disp/itemDetail/";
        public static final String PRODUCT_DETAIL_VIDEO = MAIN + "/mall/svc/disp/itemVideo/";
        public static final String PRODUCT_DETAIL_OPTION = MAIN + "/mall/svc/disp/itemOptionInfo/";

        /**
         * Ends in an open query parameter, so the item code is appended directly; it equals
         * DIRECT_PURCHASE.LOGIN followed by LOGIN_PARAMS.
         */
        public static final String LOGIN_PURCHASE = MAIN + "/mall/customer/loginDirectPurchase.htm?item_code=";
        public static final String PROMOTION_EVENT = MAIN + "/mall/event";

    }

    /**
     * PRODUCT has no trailing slash while PRODUCT_VIDEO has one, so callers must add the separator
     * themselves after PRODUCT.
     */
    public static class IMAGE_URL_PATH {
        public static final String PRODUCT = IMAGE_URL + "/item_images/item";
        public static final String PRODUCT_VIDEO = IMAGE_URL + "/item_desc/";
        public static final String OTHER = IMAGE_URL;
    }


    public static class NET_PARAMS {
        public static final String RESULT_TYPE = "?wt=json";

        public static final String SEARCH_START = "&start=";
        public static final String SEARCH_LIMIT = "&limit=";
        public static final String SEARCH_KEYWORD = "&keyword=";

        public static final String PRODUCT_NUM = "&rnum=";
        /**
         * A complete pair with a fixed page size of 20, the same number as DEFAULT_LIST_NUM;
         * ROW_PER_PAGE is the open form for other sizes.
         */
        public static final String CATEGORY_COUNT = "&rowPerPage=20";

        public static final String SORT = "&sortCondition=";

        public static final String ITEM_SEATCH = "&itemSearch=Y";
        public static final String PAGE = "&page=";

        /**
         * An int rather than a fragment, so it must be converted to text before being joined to a
         * URL.
         */
        public static final int DEFAULT_LIST_NUM = 20;

        public static final String ROW_PER_PAGE = "&rowPerPage=";

        public static final String SORT_LOOKBOOK = "&sortVal=";

        public static final String CUSTNO = "&custNo=";
        public static final String SEQSHOPNUM = "&seqShopNum=";
        /**
         * The _E entries are bare keys with no separator or '=', unlike the fragments around them,
         * so they cannot be appended to a query string as they are.
         */
        public static final String SEQSHOPNUM_E = "seqShopNum";
        public static final String USEYN = "&useYn=";
        public static final String SEQTEMPNUM = "&seqTempNum=";
        public static final String SEQTEMPCORNERNUM = "&seqTempCornerNum=";
        public static final String MAXROWS = "&maxRows=";
        public static final String COMMSEQ_E = "commSeq";
        public static final String COMMTP_E = "commTp";
        public static final String COMMCONT_E = "commCont";
        public static final String SEARCHCONDITIOMGB = "&searchConditionGb=";
        public static final String FAVOTP = "&favoTp=";
        public static final String FAVKEYDATA = "&favoKeyData=";

        /**
         * Complete name-value pairs with fixed values, appended as they stand, unlike the
         * fragments ending in '=' that wait for a value.
         */
        public static final String NOTICE_TYPE = "&type=app";

        public static final String OS_TYPE = "&osType=android";
        public static final String APP_VERSION = "&appVersion=";
        public static final String OS_VERSION = "&osVersion=";
    }


    /**
     * Same three keys as DEFAULT_PARAMS, but joined with '; ' instead of '&'.
     */
    public static class USER_AGENT {
        public static final String TYPE = "; isApp=a";
        public static final String UDID = "; udid=";
        public static final String VERSION = "; version=";
    }


    /**
     * TYPE has no leading '&', so it goes first after '?'; for example TYPE + UDID + id + VESION +
     * v gives isApp=a&udid=id&version=v.
     */
    public static class DEFAULT_PARAMS{
        public static final String TYPE = "isApp=a";
        public static final String UDID = "&udid=";
        public static final String VESION = "&version=";
    }


    /**
     * URL ends in '?', so the first fragment after it should be PARAMS_OSS_CUST_ID, the only
     * PARAMS_ entry without a leading '&'.
     */
    public static class DIRECT_PURCHASE {
        public static final String NET_AUTH_CODE = "http://m.partner.example/kr/oss/getAuthCode";

        public static final String URL = "http://m.partner.example/oss/toOcjDetail?";
        public static final String URL_DEATIL = "http://m.partner.example/detail/";
        /**
         * Host-relative, unlike the absolute entries above it.
         */
        public static final String LOGIN = "/mall/customer/loginDirectPurchase.htm";
        public static final String LOGIN_PARAMS = "?item_code=";


        public static final String PARAMS_CODE = "&code=";
        public static final String PARAMS_APP_ID = "&appid=YOUR_APP_ID";
        public static final String PARAMS_OSS_CUST_ID = "oss_cust_id=";
        /**
         * Its value already holds the path prefix /detail/, so the caller appends the rest of that
         * path.
         */
        public static final String PARAMS_RETURN_URL = "&return_url=/detail/";
        public static final String PARAMS_FROM_GB ="&from_gb=01";
        public static final String PARAMS_USE_TYPE="&use_type=00";
    }



    /**
     * SEARCH_CONDITON_GB opens the query with '?', so it goes first and the '&' fragments follow,
     * as in a page path + SEARCH_CONDITON_GB + value + KEYWORD + text.
     */
    public static class WEB_PARAMS{
        public static final String SEARCH_CONDITON_GB = "?searchConditionGb=";
        public static final String SEQ_SHOP_NUM = "&seqShopNum=";
        public static final String SEQ_TEMP_CORNER_NUM = "&seqTempCornerNum=";
        public static final String SEQ_CATE_NUM1 = "&seqCateNum1=";
        public static final String SEQ_CATE_NUM2 = "&seqCateNum2=";
        public static final String SEQ_CATE_NUM3 = "&seqCateNum3=";
        public static final String CATE_DEPTH = "&cateDepth=";
        public static final String KEYWORD = "&keyword=";
        public static final String SORT_CONDITION = "&sortCondition=";

    }


    /**
     * Only the outer class is guarded; the nested holders keep their implicit public constructors.
     */
    private URLGroup() {
    }
}
