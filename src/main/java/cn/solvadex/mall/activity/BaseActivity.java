/*
 * Abstract activity that builds the shared shop header: a title, back and basket buttons with a
 * cart badge, and a slide-in quick menu linking to home, search, favorites and the user's zone.
 * onCreate registers the activity with OApplication, reads the login flag, inflates the subclass
 * layout from getContainerView, binds the header views to one click listener and then calls init.
 * Navigation goes through moveToWebview and moveToBack, which are empty here, and onDestroy
 * unregisters the activity and cancels AQuery work.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;

public abstract class BaseActivity extends Activity {

	/**
	 * Read once from PrefManager in onCreate and not refreshed later.
	 */
	public boolean loginCheck;
	public CookieSyncManager cookie;

	
	private LinearLayout layoutHeaderMenu;
	private LinearLayout layoutHeaderMenuBtns;
	private LinearLayout layoutHeaderQuickMenu;

	private ImageButton btnHeaderBack;	
	private ImageButton btnHeaderShare;	
	private FrameLayout layoutbtnHeaderBasket;	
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
	 * One listener serves every header and quick-menu button, dispatching on view id; ids with no
	 * case fall to default and are ignored.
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

				// The swap happens in onAnimationStart, so the quick menu becomes visible as it
				// starts sliding in and the normal header vanishes at that same moment.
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
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity in the task,
				// closing activities above it instead of stacking a new one; this activity is then
				// finished too.
				Intent i = new Intent(BaseActivity.this  , MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				finish();
				break;

			case R.id.btn_quick_menu_search:
				quickMenuClose();
				Intent intent = new Intent(BaseActivity.this, SearchActivity.class);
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

				// Unlike opening, the swap back waits for onAnimationEnd, so the quick menu stays
				// visible while it slides out.
				slide_close.setAnimationListener(new AnimationListener(){
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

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
	// Registered first so OApplication.finishActivities can close it; removed again in onDestroy.
	OApplication.addActivity(this);
	baseAq = new AQuery(this);
	aq = new AQuery(this);
	cookie = CookieSyncManager.createInstance(this);

	loginCheck = PrefManager.getInstance(this).getLoginCheck();


	// initView must run before init so subclasses can use the header setters in init; the layout
	// from getContainerView must contain every header view id or the listener calls fail with
	// null.
	initView();
	init(savedInstanceState);
}

private void initView() {
	this.setContentView(getContainerView());

	layoutHeaderMenu = (LinearLayout) findViewById(R.id.layout_header_menu);
	btnHeaderBack = (ImageButton) findViewById(R.id.btn_header_back);
	txtHeaderTitle = (TextView) findViewById(R.id.txt_header_title);
	layoutHeaderMenuBtns = (LinearLayout) findViewById(R.id.layout_header_menu_btn);
	btnHeaderShare = (ImageButton) findViewById(R.id.btn_header_share);
	layoutbtnHeaderBasket = (FrameLayout) findViewById(R.id.btn_header_basket_frame);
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
	btnHeaderShare.setOnClickListener(onClickListener);
	btnHeaderBasket.setOnClickListener(onClickListener);
	btnHeaderQuickMenu.setOnClickListener(onClickListener);
	btnQuickMenuHome.setOnClickListener(onClickListener);
	btnQuickMenuSearch.setOnClickListener(onClickListener);
	btnQuickMenuLike.setOnClickListener(onClickListener);
	btnQuickMenuMyZone.setOnClickListener(onClickListener);
	btnQuickMenuClose.setOnClickListener(onClickListener);
	// The badge starts from the last count stored in PrefManager.
	setCartBadge(PrefManager.getInstance(this).getCartBadgeCount());
}

/**
 * Always hides the quick menu first. 0 hides the right-hand buttons, 1 shows them with the basket,
 * 2 shows them without it; any other value changes nothing else.
 */
public void setHeaderLayout(final int layoutKind) {

	layoutHeaderQuickMenu.setVisibility(View.GONE);

	if( layoutKind == 0 ) {

		layoutHeaderMenuBtns.setVisibility(View.GONE);


	} else if ( layoutKind == 1 ) {

		layoutHeaderMenuBtns.setVisibility(View.VISIBLE);
		layoutbtnHeaderBasket.setVisibility(View.VISIBLE);

	} else if ( layoutKind == 2 ) {
		layoutHeaderMenuBtns.setVisibility(View.VISIBLE);
		layoutbtnHeaderBasket.setVisibility(View.GONE);
	} 

}

public void setHeaderTitle(String title) {
	txtHeaderTitle.setText(title);
}

/**
 * Positive counts show as badge text, e.g. 3 shows "3"; zero or negative hides the badge.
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
 * Empty here, so the basket, like and my-zone buttons do nothing unless a subclass overrides this.
 */
protected void moveToWebview(String webUrl) {

}

/**
 * Empty here; the header back button has no effect unless a subclass overrides this.
 */
protected void moveToBack() {

}

public void quickMenuClose() {
	layoutHeaderMenu.setVisibility(View.VISIBLE);
	layoutHeaderQuickMenu.setVisibility(View.GONE);
}

/**
 * Simulates a tap on the quick-menu button, running the same slide-in path as a user click.
 */
public void quickMenuOpen() {
	btnHeaderQuickMenu.callOnClick();
}

protected abstract void init(Bundle instanceState);

protected abstract int getContainerView();
/**
 * CookieSyncManager syncs WebView cookies only while the activity is in the foreground: stopped
 * here, restarted in onResume.
 */
@Override
protected void onPause() {
	super.onPause();
	cookie.stopSync();
}

@Override
protected void onResume() {
	super.onResume();
	cookie.startSync();
}

/**
 * Unregisters first, then cancels pending AQuery requests and dismisses AQuery dialogs for both
 * instances before the framework teardown.
 */
@Override
protected void onDestroy() {
	OApplication.removeActivity(this);
	baseAq.ajaxCancel();
	baseAq.dismiss();
	aq.ajaxCancel();
	aq.dismiss();
	super.onDestroy();
}


}
