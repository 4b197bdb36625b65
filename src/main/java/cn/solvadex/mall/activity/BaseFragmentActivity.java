/*
 * FragmentActivity version of the shared shop header base: it wires the same title, back, basket
 * badge and slide-in quick menu, registers with OApplication, inflates the subclass layout and
 * then calls init. It differs in exposing the whole header frame, supporting only header kinds 0
 * and 1, and refreshing the cart badge on each resume while logged in: onResume calls
 * netCartCount, AQuery requests the count with the WebView cookies, and resultCartCount stores it
 * in PrefManager and redraws the badge.
 */
package cn.solvadex.mall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CommonConstants;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONObject;

public abstract class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Read once in onCreate; onResume rereads the flag from PrefManager instead of using this
	 * field.
	 */
	public boolean loginCheck;
	public CookieSyncManager cookie;


	/**
	 * The full header frame, public unlike the other header views.
	 */
	public FrameLayout layoutHeader;
	private LinearLayout layoutHeaderMenu;
	private LinearLayout layoutHeaderMenuBtns;
	private LinearLayout layoutHeaderQuickMenu;

	private ImageButton btnHeaderBack;	

	private ImageButton btnHeaderBasket;
	private TextView txtHeaderBasketBadge;	

	private ImageButton btnHeaderQuickMenu;	
	private TextView txtHeaderTitle;

	private LinearLayout btnQuickMenuHome;
	private LinearLayout btnQuickMenuSearch;
	private LinearLayout btnQuickMenuLike;
	private LinearLayout btnQuickMenuMyZone;
	private ImageButton btnQuickMenuClose;

	private AQuery aq;
	protected AQuery baseAq;

	/**
	 * Dispatches each header and quick-menu button by view id, with the same behavior as
	 * BaseActivity's listener.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			final int id = v.getId();

			switch ( id ) {
			case R.id.btn_header_back:
				moveToBack();
				break;
			case R.id.btn_header_basket:
				moveToWebview( "http://m.shop.example/mall/order/cart.htm" );
				break;
			case R.id.btn_header_quick_menu:
				Animation slide = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in_rignt);                              

				layoutHeaderQuickMenu.startAnimation(slide);  

				// Swaps to the quick menu on animation start, so it is visible while sliding in.
				slide.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
						layoutHeaderMenu.setVisibility(View.GONE);
						layoutHeaderQuickMenu.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
					}
				});

				break;
			case R.id.btn_quick_menu_home:
				quickMenuClose();
				// CLEAR_TOP plus SINGLE_TOP reuses an existing MainActivity and closes activities
				// above it; this one finishes as well.
				Intent i = new Intent(BaseFragmentActivity.this  , MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				finish();
				break;

			case R.id.btn_quick_menu_search:
				quickMenuClose();
				Intent intent = new Intent(BaseFragmentActivity.this, SearchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				break;
			case R.id.btn_quick_menu_like:
				quickMenuClose();
				moveToWebview( "http://m.shop.example/mall/svc/myzone/favorite" );
				break;

			case R.id.btn_quick_menu_my_zone:
				quickMenuClose();
				moveToWebview( "http://m.shop.example/mall/myzone/myzoneMain.htm") ;
				break;

			case R.id.btn_quick_menu_close:
				Animation slide_close = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_out_left);                              
				layoutHeaderQuickMenu.startAnimation(slide_close);  

				slide_close.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					// The header menu returns only after the slide-out finishes.
					@Override
					public void onAnimationEnd(Animation animation) {
						layoutHeaderQuickMenu.setVisibility(View.GONE);
						layoutHeaderMenu.setVisibility(View.VISIBLE);

					}
				});
				break;

			default: break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		OApplication.addActivity(this);
		baseAq = new AQuery(this);
		aq = new AQuery(this);
		cookie = CookieSyncManager.createInstance(this);

		loginCheck = PrefManager.getInstance(this).getLoginCheck();


		initView();
		// Runs after initView so header views exist when subclasses set the title or layout.
		init(savedInstanceState);
	}

	private void initView() {
		// Every header id looked up below must exist in this layout, or binding listeners fails
		// with null.
		this.setContentView(getContainerView());

		layoutHeader = (FrameLayout) findViewById(R.id.layout_header);
		layoutHeaderMenu = (LinearLayout) findViewById(R.id.layout_header_menu);
		btnHeaderBack = (ImageButton) findViewById(R.id.btn_header_back);
		txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
		layoutHeaderMenuBtns = (LinearLayout) findViewById(R.id.layout_header_menu_btn);
		btnHeaderBasket = (ImageButton) findViewById(R.id.btn_header_basket);
		txtHeaderBasketBadge = (TextView) findViewById(R.id.txt_header_basket_badge);
		btnHeaderQuickMenu = (ImageButton) findViewById(R.id.btn_header_quick_menu);

		layoutHeaderQuickMenu = (LinearLayout) findViewById(R.id.layout_header_quick_menu);
		btnQuickMenuHome = (LinearLayout) findViewById(R.id.btn_quick_menu_home);
		btnQuickMenuSearch = (LinearLayout) findViewById(R.id.btn_quick_menu_search);
		btnQuickMenuLike = (LinearLayout) findViewById(R.id.btn_quick_menu_like);
		btnQuickMenuMyZone = (LinearLayout) findViewById(R.id.btn_quick_menu_my_zone);
		btnQuickMenuClose = (ImageButton) findViewById(R.id.btn_quick_menu_close);

		btnHeaderBack.setOnClickListener(onClickListener);
		btnHeaderBasket.setOnClickListener(onClickListener);
		btnHeaderQuickMenu.setOnClickListener(onClickListener);
		btnQuickMenuHome.setOnClickListener(onClickListener);
		btnQuickMenuSearch.setOnClickListener(onClickListener);
		btnQuickMenuLike.setOnClickListener(onClickListener);
		btnQuickMenuMyZone.setOnClickListener(onClickListener);
		btnQuickMenuClose.setOnClickListener(onClickListener);

		setCartBadge(PrefManager.getInstance(this).getCartBadgeCount());


	}

	/**
	 * Hides the quick menu, then 0 hides the right-hand buttons and 1 shows them; other values
	 * leave them as they are. Basket visibility is never changed here.
	 */
	public void setHeaderLayout(final int layoutKind) {

		layoutHeaderQuickMenu.setVisibility(View.GONE);

		if( layoutKind == 0 ) {

			layoutHeaderMenuBtns.setVisibility(View.GONE);


		} else if ( layoutKind == 1 ) {

			layoutHeaderMenuBtns.setVisibility(View.VISIBLE);
		} 


	}

	public void setHeaderTitle(String title) {
		txtHeaderTitle.setText(title);
	}

	/**
	 * Shows the number for counts above zero, e.g. 5 gives "5"; zero or less hides the badge.
	 */
	public void setCartBadge( final int count ) {
		if(count > 0) {
			txtHeaderBasketBadge.setVisibility(View.VISIBLE);
			txtHeaderBasketBadge.setText(Integer.toString(count));
		}else {
			txtHeaderBasketBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Empty here; the basket, like and my-zone buttons rely on a subclass override to navigate.
	 */
	protected void moveToWebview(String webUrl) {

	}

	protected void moveToBack() {

	}

	public void quickMenuClose() {
		layoutHeaderMenu.setVisibility(View.VISIBLE);
		layoutHeaderQuickMenu.setVisibility(View.GONE);
	}

	protected abstract void init(Bundle instanceState);

	protected abstract int getContainerView();
	@Override
	protected void onPause() {
		super.onPause();
		cookie.stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		cookie.startSync();
		// Only logged-in users trigger a server request, so a logged-out user keeps the badge set
		// in onCreate.
		if(PrefManager.getInstance(this).getLoginCheck()) {
			netCartCount();
		}
	}
	
	private void netCartCount() {
			
	
		
			
			// Cookies held by the WebView for the shop host travel with the request in the Cookie
			// header.
			String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
				AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
				String udid = "&udid=" +  PrefManager.getInstance(BaseFragmentActivity.this).getUDID();
				String version = "&version=" +  SystemUtil.getAppVersion(BaseFragmentActivity.this);
				// The final URL reads .../getCount?wt=json&isApp=a&udid=<id>&version=<ver>.
				// weakHandler calls resultCartCount by name through reflection and holds this
				// activity weakly, so that method must stay public with this signature; expire
				// lets AQuery serve a cached reply within CommonConstants.expire.
				cb.url("http://m.shop.example/mall/svc/cart/getCount?wt=json&isApp=a" + udid + version).type(JSONObject.class).
				weakHandler(this,"resultCartCount").expire(CommonConstants.expire);
				cb.header("Cookie", cookies );
				baseAq.ajax(cb);
		
			

		
		}
		
		
		/**
		 * Stores the count only when a reply arrives with success true; the badge is redrawn from
		 * PrefManager either way, so a failed request shows the last stored count. For
		 * {"success":true,"cartCount":2} the badge shows 2; a missing cartCount reads as 0 and
		 * hides it.
		 */
		public void resultCartCount(String url, JSONObject result, AjaxStatus status) {
			
			// result is null when the request fails
			if (result != null && result.optBoolean("success")) {
	
				int cartCount = result.optInt("cartCount");
	
				PrefManager.getInstance(BaseFragmentActivity.this).setCartBadgeCount(cartCount);
			}
	
			setCartBadge(PrefManager.getInstance(BaseFragmentActivity.this).getCartBadgeCount());
	
		}

	/**
	 * Unregisters from OApplication and dismisses AQuery dialogs before the framework teardown.
	 */
	@Override
	protected void onDestroy() {
		OApplication.removeActivity(this);
		baseAq.dismiss();
		aq.dismiss();
		super.onDestroy();
	}


}
