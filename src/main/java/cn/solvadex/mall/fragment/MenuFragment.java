/*
 * Builds and drives the app's slide-out menu. It inflates the menu layout, sends most rows to one
 * shared click listener, and fills the category labels from saved preferences, falling back to
 * string resources. Each tap becomes a menu id plus an optional address or index string, which is
 * passed to the host activity through OnMenuSelect. The host must implement that interface, and
 * must be a MainActivity for logo taps and logout to close the menu. Login state, user id and
 * notice count come from PrefManager and are applied at setup and again on each resume. Logout
 * sends an asynchronous request, rebuilds the WebView cookies from the response, clears the saved
 * session and refreshes the menu.
 */
package cn.solvadex.mall.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.R;
import cn.solvadex.mall.activity.MainActivity;
import cn.solvadex.mall.common.CommonToast;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.cookie.Cookie;

public class MenuFragment extends Fragment{
	public static final String TAG = MenuFragment.class.getSimpleName();
	/**
	 * Host activity captured in onAttach. It is the context for PrefManager, AQuery and toasts,
	 * and is cast to OnMenuSelect and MainActivity for callbacks, so all of this assumes the
	 * fragment is attached.
	 */
	private Activity activity;
	private ImageButton btnNotice;
	private TextView txtNoticeCount, txtUserId,  txtMenuCategoryDress, txtMenuCategoryAcc, txtMenuCategoryBeauty, txtMenuCategoryFly;
	/**
	 * Built on the activity in onCreateView; in this file only btnLogout uses it, to send the
	 * logout request.
	 */
	private AQuery aq;
	private LinearLayout layoutLogin;
    private ImageButton btnNewSetting;
	private ImageView logoImage;
	
	/**
	 * Menu rows. initLayout binds each one to onClickListener, which dispatches on the tapped
	 * view's id.
	 */
	private RelativeLayout layoutMenuCategoryFlashshop;
	private LinearLayout layoutMenuCategoryDress, layoutMenuCategoryAcc, layoutMenuCategoryBeauty, layoutMenuCategoryFly;
	private RelativeLayout layoutMenuTVShop, layoutMenuBrandShop, layoutMenuLookBook;
	private LinearLayout layoutMenuMyZone, layoutMenuLike, layoutMenuCostomerCenter, layoutMenuCostomerTakeBack, layoutMenuLogout;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored before onCreateView runs, which needs it for AQuery and the preference lookups.
		this.activity = activity;
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout attributes are not resolved against the
		// container; the fragment framework attaches the returned view itself.
		View v = inflater.inflate(R.layout.layout_menu, null);
		aq = new AQuery(activity);
		initLayout(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after initLayout has bound the views, so the fields setLayout touches are already
		// set.
		setLayout();
	}

	/**
	 * Binds views by id and attaches listeners. It must run before setLayout, updateLoginUI or
	 * setNoticeBadge, because all three dereference these fields.
	 */
	private void initLayout(View v){
		txtUserId = (TextView)v.findViewById(R.id.txt_menu_id);
		layoutLogin = (LinearLayout)v.findViewById(R.id.layout_login);
		layoutLogin.setOnClickListener(onClickListener);
		btnNewSetting = (ImageButton)v.findViewById(R.id.btn_new_setting);
		btnNewSetting.setOnClickListener(onClickListener);
		btnNotice = (ImageButton)v.findViewById(R.id.btn_menu_alert);
		btnNotice.setOnClickListener(onClickListener);
		txtNoticeCount = (TextView)v.findViewById(R.id.txt_badge_alert);
		
		layoutMenuCategoryDress = (LinearLayout)v.findViewById(R.id.layout_menu_category_dress);
		layoutMenuCategoryDress.setOnClickListener(onClickListener);
		
		layoutMenuCategoryAcc = (LinearLayout)v.findViewById(R.id.layout_menu_category_acc);
		layoutMenuCategoryAcc.setOnClickListener(onClickListener);
		
		layoutMenuCategoryBeauty = (LinearLayout)v.findViewById(R.id.layout_menu_category_beauty);
		layoutMenuCategoryBeauty.setOnClickListener(onClickListener);
		
		layoutMenuCategoryFly = (LinearLayout)v.findViewById(R.id.layout_menu_category_fly);
		layoutMenuCategoryFly.setOnClickListener(onClickListener);
		
		layoutMenuCategoryFlashshop = (RelativeLayout)v.findViewById(R.id.layout_menu_category_flash_sales);
		layoutMenuCategoryFlashshop.setOnClickListener(onClickListener);
		
		txtMenuCategoryDress = (TextView)v.findViewById(R.id.txt_menu_category_dress);
		txtMenuCategoryAcc = (TextView)v.findViewById(R.id.txt_menu_category_acc);
		txtMenuCategoryBeauty = (TextView)v.findViewById(R.id.txt_menu_category_beauty);
		txtMenuCategoryFly = (TextView)v.findViewById(R.id.txt_menu_category_fly);
		
		logoImage = (ImageView)v.findViewById(R.id.logo);
        // Logo taps skip the shared listener and only ask MainActivity to close the slide menu; a
        // host of any other type throws ClassCastException here.
        logoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity) activity).closeSlideMenu();	
			}
		});
        
        // Each category label prefers the name saved in preferences and falls back to the bundled
        // string when SystemUtil.isNull reports it missing. The menu therefore shows a label even
        // before any names are stored.
        String categoryDress = PrefManager.getInstance(activity).getCategoryDressName();
        if(SystemUtil.isNull(categoryDress)){
        	categoryDress = getResources().getString(R.string.category_dress);
        }
        txtMenuCategoryDress.setText(categoryDress);
        
        String categoryAcc = PrefManager.getInstance(activity).getCategoryAccName();
        if(SystemUtil.isNull(categoryAcc)){
        	categoryAcc = getResources().getString(R.string.category_acc);
        }
        txtMenuCategoryAcc.setText(categoryAcc);
        
        String categoryBeauty = PrefManager.getInstance(activity).getCategoryBeautyName();
        if(SystemUtil.isNull(categoryBeauty)){
        	categoryBeauty = getResources().getString(R.string.category_beauty);
        }
        txtMenuCategoryBeauty.setText(categoryBeauty);

        String categoryFly = PrefManager.getInstance(activity).getCategoryFlyName();
        if(SystemUtil.isNull(categoryFly)){
        	categoryFly = getResources().getString(R.string.category_fly);
        }
        txtMenuCategoryFly.setText(categoryFly);
		
		layoutMenuTVShop = (RelativeLayout)v.findViewById(R.id.layout_menu_tv_shop);
		layoutMenuTVShop.setOnClickListener(onClickListener);
		
		layoutMenuBrandShop = (RelativeLayout)v.findViewById(R.id.layout_menu_brand_shop);
		layoutMenuBrandShop.setOnClickListener(onClickListener);
		layoutMenuLookBook = (RelativeLayout)v.findViewById(R.id.layout_menu_look_book);
		layoutMenuLookBook.setOnClickListener(onClickListener);
		

		layoutMenuMyZone = (LinearLayout)v.findViewById(R.id.layout_menu_my_zone);
		layoutMenuMyZone.setOnClickListener(onClickListener);
		layoutMenuLike = (LinearLayout)v.findViewById(R.id.layout_menu_like);
		layoutMenuLike.setOnClickListener(onClickListener);
		layoutMenuCostomerCenter = (LinearLayout)v.findViewById(R.id.layout_menu_costomer_center);
		layoutMenuCostomerCenter.setOnClickListener(onClickListener);
		layoutMenuCostomerTakeBack = (LinearLayout)v.findViewById(R.id.layout_menu_costomer_take_back);
		layoutMenuCostomerTakeBack.setOnClickListener(onClickListener);
		layoutMenuLogout = (LinearLayout)v.findViewById(R.id.layout_menu_logout);
		layoutMenuLogout.setOnClickListener(onClickListener);
	}
	
	private void setLayout(){
		PrefManager pref = PrefManager.getInstance(activity);
		// Logged in: show the saved user id and hide the login row. Logged out: hide the id and
		// show the login row.
		if(pref.getLoginCheck()){
			txtUserId.setText(pref.getUSERID());
			layoutLogin.setVisibility(LinearLayout.GONE);
		}else{
			txtUserId.setVisibility(View.GONE);
			layoutLogin.setVisibility(LinearLayout.VISIBLE);
		}
        // The badge count also comes from preferences; setNoticeBadge checks login again on its
        // own.
        setNoticeBadge(pref.getNoticeBadgeCount());
	}
	
	/**
	 * Public so the host can push new counts. Counts of 100 or more show the letter_max_count
	 * string instead of digits: 99 shows "99", but 100 shows that string. When logged out, the
	 * badge is hidden whatever the count.
	 */
	public void setNoticeBadge(int count){
		PrefManager pref = PrefManager.getInstance(activity);
		if(pref.getLoginCheck()){
			txtNoticeCount.setVisibility(View.VISIBLE);
			if(count >= 100){
				txtNoticeCount.setText(getResources().getString(R.string.letter_max_count));
			}else{
				txtNoticeCount.setText(Integer.toString(count));
			}
		}else{
			txtNoticeCount.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Callbacks the host activity implements. onMenuMove receives a menu id and an address or
	 * index string, and onMenuCartReflash is requested after logout.
	 */
	public interface OnMenuSelect{
		void onMenuMove(int menuId,String url);
		void onMenuWebReload();
		void onMenuCartReflash();
	}
	
	/**
	 * Forwards a selection to the host. If the host does not implement OnMenuSelect, the
	 * ClassCastException is swallowed and the tap does nothing.
	 */
	private void menuMoveToActivity(int menuId,String url){
		try{
			((OnMenuSelect)activity).onMenuMove(menuId, url);
		}catch(ClassCastException e){}
	}
	
	/**
	 * Same pattern as menuMoveToActivity, asking the host to refresh its cart after logout.
	 */
	private void cartReflash(){
		try{
			((OnMenuSelect)activity).onMenuCartReflash();
		}catch(ClassCastException e){}
	}
	
	/**
	 * Keeps btnLogout from sending overlapping requests. It is set when a request goes out and
	 * cleared on every callback path: success, non-200 status or exception.
	 */
	private boolean logoutBtnClick = false;

	/**
	 * Single listener for most menu rows, choosing the action by the tapped view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// The login, notice and settings rows pass fixed menu ids; settings passes no address.
			case R.id.layout_login:
				menuMoveToActivity(5,"https://m.shop.example/mall/customer/login.htm");
				break;
			case R.id.btn_menu_alert:
				menuMoveToActivity(1,"https://m.shop.example/mall/letter/letterList.htm");
				break;
			case R.id.btn_new_setting:
				menuMoveToActivity(3,null);
				break;
				
			// A category row opens only when a category list has been saved. Each passes menu id 2
			// with its position as a string, from "0" for dress up to "3" for fly. With no saved
			// list, a toast with error_webpage is shown instead.
			case R.id.layout_menu_category_dress:
				String dressCodeList = PrefManager.getInstance(activity).getCategoryList();
        		if(!SystemUtil.isNull(dressCodeList)){
        			menuMoveToActivity(2,"0");
        		}else{
	        		new CommonToast(activity, getResources().getString(R.string.error_webpage));
	        	}	
					
				break;
			case R.id.layout_menu_category_acc:
				String accCodeList = PrefManager.getInstance(activity).getCategoryList();
        		if(!SystemUtil.isNull(accCodeList)){
        			menuMoveToActivity(2,"1");
        		}else{
	        		new CommonToast(activity, getResources().getString(R.string.error_webpage));
	        	}	
				break;
			case R.id.layout_menu_category_beauty:
				String beautyCodeList = PrefManager.getInstance(activity).getCategoryList();
        		if(!SystemUtil.isNull(beautyCodeList)){
        			menuMoveToActivity(2,"2");
        		}else{
	        		new CommonToast(activity, getResources().getString(R.string.error_webpage));
	        	}	
				
				break;
			case R.id.layout_menu_category_fly:
				String directPurchaseCodeList = PrefManager.getInstance(activity).getCategoryList();
        		if(!SystemUtil.isNull(directPurchaseCodeList)){
        			menuMoveToActivity(2,"3");
        		}else{
	        		new CommonToast(activity, getResources().getString(R.string.error_webpage));
	        	}	
				
				break;
			// The remaining content rows pass menu id 1 with a shop page address.
			case R.id.layout_menu_tv_shop:
				menuMoveToActivity(1,"https://m.shop.example/mall/tv/tvShop.htm");
				break;
			case R.id.layout_menu_brand_shop:
				menuMoveToActivity(1,"https://m.shop.example/mall/brand/brandMain.htm?moveBrand=true");
				break;
			case R.id.layout_menu_look_book:
				menuMoveToActivity(1,"https://m.shop.example/mall/lookbook/lookbook.htm");
				break;
			case R.id.layout_menu_category_flash_sales:
				menuMoveToActivity(1,"https://m.shop.example/mall/flashbuy/flashbuy.htm");
				break;
				
			case R.id.layout_menu_my_zone:
				menuMoveToActivity(1,"https://m.shop.example/mall/myzone/myzoneMain.htm");
				break;
			case R.id.layout_menu_like:
				menuMoveToActivity(1,"https://m.shop.example/mall/svc/myzone/favorite");
				break;
			case R.id.layout_menu_costomer_center:
				menuMoveToActivity(1,"https://m.shop.example/mall/customer/index_faq.htm");
				break;
			case R.id.layout_menu_costomer_take_back:
				menuMoveToActivity(1,"https://m.shop.example/mall/myzone/returnCancelOrder.htm");
				break;
			// Logout is handled inside the fragment rather than handed to the host.
			case R.id.layout_menu_logout:
				btnLogout();					
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Sets the visibility of both views in each branch, so it can switch the menu either way. It
	 * is called from onResume and after a successful logout.
	 */
	public void updateLoginUI(){
		PrefManager pref = PrefManager.getInstance(activity);
		if(pref.getLoginCheck()){
			txtUserId.setVisibility(View.VISIBLE);
			layoutLogin.setVisibility(View.GONE);
			txtUserId.setText(pref.getUSERID());
		}else{
			txtUserId.setVisibility(View.GONE);
			layoutLogin.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
		OShoppingLog.d(TAG, "MenuFragment onResume");
		// Reapplies login state each time the fragment resumes, so a login made elsewhere shows
		// when the menu returns.
		updateLoginUI();
	}

	
	/**
	 * Sends the request only when logged in and no logout is pending. AQuery delivers the callback
	 * asynchronously, and only a 200 status with the message OK counts as success.
	 */
	public void btnLogout(){
		PrefManager pref = PrefManager.getInstance(activity);
		if(!logoutBtnClick && pref.getLoginCheck()) {
			logoutBtnClick = true;
			aq.ajax("https://m.shop.example/mall/customer/logout.htm", String.class, new AjaxCallback<String>() {

				@Override
				public void callback(String url, String result,
						AjaxStatus status) {
					OShoppingLog.d(TAG, "result" + result);
					try {
						if (status.getCode() == 200
								&& status.getMessage().equals("OK") ) {
							
							// Rebuild the WebView cookies, taking values from the logout response where it set them
							CookieManager cookieManager = CookieManager
									.getInstance();
							// Reads the cookies held for the shop host before clearing them, as
							// one semicolon-separated string; null becomes an empty array.
							String beforeCookies = cookieManager
									.getCookie("http://m.shop.example");
							String oldCookies[] = beforeCookies == null ? new String[0]
									: Pattern.compile(";").split(beforeCookies);
							// Removes every WebView cookie, not just this host's; what gets
							// written back below depends on the response cookies.
							cookieManager.removeAllCookie();
							List<Cookie> cookies = status.getCookies();
							// When the response carried cookies, each old cookie is written back.
							// If a response cookie has the same name, its name=value replaces the
							// old pair; otherwise the old pair is restored unchanged. For example,
							// old "a=1; b=2" with response cookie b=9 yields a=1 and b=9. Response
							// cookies whose names were not in the old list are not added. When the
							// response had no cookies, nothing is written back.
							if (!cookies.isEmpty()) {
								for (int i = 0; i < oldCookies.length; i++) {
									// The name is the text before the first '='; trim drops the
									// space left after splitting on ';'.
									String name = oldCookies[i].split("=")[0]
											.trim();
									boolean replaced = false;
									for (int j = 0; j < cookies.size(); j++) {
										if (name.equals(cookies.get(j).getName())) {
											String cookieString = cookies.get(j)
													.getName()
													+ "="
													+ cookies.get(j).getValue();
											cookieManager.setCookie(
													"http://m.shop.example",
													cookieString);
											replaced = true;
										}
									}
									if (!replaced) {
										cookieManager.setCookie(
												"http://m.shop.example",
												oldCookies[i]);
									}
								}
							}

							// Clears the session in preferences: the cart badge goes to zero, the
							// login flag goes off, and the user and customer ids become null.
							PrefManager pref = PrefManager.getInstance(activity);
							pref.setCartBadgeCount(0);
							pref.setLoginCheck(false);
							pref.setUSERID(null);
							pref.setOssCustID(null);
							// Clearing the flag here lets a later login be logged out again.
							logoutBtnClick = false;
							new CommonToast(
									activity,
									getResources().getString(
											R.string.logout_message));
							// Next, the host refreshes its cart, the menu switches to the
							// logged-out view, the slide menu closes and the notice badge is
							// hidden.
							cartReflash();
							updateLoginUI();
							((MainActivity)activity).closeSlideMenu();
							txtNoticeCount.setVisibility(View.GONE);
						} else {
							logoutBtnClick = false;
						}
					} catch (Exception e) {
						// Any exception while handling the response, such as a null status
						// message, only re-enables logout.
						logoutBtnClick = false;
					}
				}
			});
		}
	}
	
	/**
	 * Does the same success and failure handling as the btnLogout callback, without the cookie
	 * rebuild. Its parameters match the url, result and status that an AQuery callback receives.
	 */
	public void ResultlogOut(String url, final String result,AjaxStatus status) {
		try {
			if (status.getCode() == 200
					&& status.getMessage().equals("OK") ) {
				
				PrefManager pref = PrefManager.getInstance(activity);
				pref.setCartBadgeCount(0);
				pref.setLoginCheck(false);
				pref.setUSERID(null);
				pref.setOssCustID(null);
				logoutBtnClick = false;
				new CommonToast(activity,getResources().getString(R.string.logout_message));
				cartReflash();
				updateLoginUI();
				((MainActivity)activity).closeSlideMenu();
				txtNoticeCount.setVisibility(View.GONE);
			} else {
				logoutBtnClick = false;
			}
		} catch (Exception e) {
			logoutBtnClick = false;
		}
	}
}
