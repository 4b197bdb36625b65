/*
 * Runs the shop's home screen: a main fragment under a header bar, with a menu fragment in a
 * sliding panel behind it, and sends taps, searches, scans and push entries on to other screens.
 * Both fragments call back through the two listener interfaces, and those calls end up in
 * moveToActivity, setCartBadge, setBGAlpha and setHeaderVisibility. Cart and letter counts are
 * fetched with the WebView's cookies and stored in PrefManager, and the badges are then drawn from
 * those stored values. Cookie syncing runs between onResume and onPause.
 */
package cn.solvadex.mall.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CustomOneButtonDialog;
import cn.solvadex.mall.common.CustomTwoButtonDialog;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.fragment.MainFragment;
import cn.solvadex.mall.fragment.MenuFragment;
import cn.solvadex.mall.scan.CaptureActivity;
import cn.solvadex.mall.sharedPref.PrefManager;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements MenuFragment.OnMenuSelect, MainFragment.OnHomeSelect
{
	public static final String TAG = MainActivity.class.getSimpleName();
	
	private ImageButton btnQR, btnBasket, btnMenu, btnSearch;
	private TextView txtCartBadge;
	private EditText etSearch;
	private LinearLayout layoutHeader;
	private FrameLayout layoutMainHeader;
	private Drawable layoutHeaderBG;
	
	/**
	 * Assigned in setSlidingMenu during onCreate; moveToActivity reads it, so it is null until
	 * initLayout has run.
	 */
	public SlidingMenu sm;
	private Dialog dialog;
	
	/**
	 * Held as plain Fragment, but several call sites cast them to MenuFragment and MainFragment,
	 * so they must always hold those types.
	 */
	protected Fragment mainFragment, menuFragment;

	private LinearLayout layoutBGTransparent;
	private AQuery mainAq;

	/**
	 * Cleared at the end of initLayout, which runs inside onCreate, so it is already false by the
	 * time onResume first checks it.
	 */
	private boolean isfirst = true;
	public CookieSyncManager cookie;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Registers this activity in the app-wide list that popupExit finishes through
		// OApplication.finishActivities; onDestroy removes it again.
		OApplication.addActivity(this);
		
		// Account Sliding Menu
		setBehindContentView(R.layout.fragment_main_menu);
		
		// The sync manager has to exist before onResume calls startSync on it.
		cookie = CookieSyncManager.createInstance(this);

		// On a fresh start both fragments are created and committed. On restore the fragment
		// manager has already re-added them, so they are only looked up, which avoids stacking a
		// second copy in each container.
		if (savedInstanceState == null)
		{
			FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
			menuFragment = new MenuFragment();
			t.replace(R.id.layout_menu, menuFragment);
			t.commit();	
			
			mainFragment = new MainFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mainFragment).commit();
		} else
		{
			menuFragment = this.getSupportFragmentManager().findFragmentById(R.id.layout_menu);
			mainFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
		}
		
		// Main Activity
		setContentView(R.layout.activity_main);
		
		if(!PrefManager.getInstance(this).getFirstAppRun()){
			PrefManager.getInstance(this).setFirstAppRun(true);
		}
		
		mainAq = new AQuery(this);
		
		initLayout();
		
		//PUSH에서 진입 처리
		String target = getIntent().getStringExtra("target_activity");
		
		// isNull is checked first because getStringExtra gives null when the extra is absent. A
		// push entry with target "QR" opens the scanner as soon as the screen is built.
		if(!SystemUtil.isNull(target) && target.equals("QR")){
			
			moveToQR();
		}
	}

	private void setSlidingMenu()
	{
		sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);

		// TOUCHMODE_MARGIN lets the menu be dragged open only from the screen edge, so swipes
		// elsewhere still reach the page content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		sm.setOnCloseListener(new SlidingMenu.OnCloseListener()
		{

			@Override
			public void onClose()
			{
				// The overlay dims the main content only while the menu is open.
				layoutBGTransparent.setVisibility(View.GONE);
			}
		});

		sm.setOnOpenListener(new SlidingMenu.OnOpenListener()
		{

			@Override
			public void onOpen()
			{
				layoutBGTransparent.setVisibility(View.VISIBLE);
				OShoppingLog.d(TAG,"MainActivity SM onOpen");
				// A logged-in user gets a fresh count from the server, and resultLetterCount
				// updates the badge later. Otherwise the stored count is shown at once.
				if(PrefManager.getInstance(MainActivity.this).getLoginCheck()){
				netLetterCount();
				}else{
					((MenuFragment) menuFragment).setNoticeBadge(PrefManager.getInstance(MainActivity.this).getNoticeBadgeCount());
				}
			}
		});
	}

	private void initLayout()
	{
		layoutMainHeader  = (FrameLayout) findViewById(R.id.layout_main_top);
		
		layoutHeader = (LinearLayout) findViewById(R.id.layout_haeder_bg);
		layoutHeader.setOnClickListener(onClickListener);
		
		btnSearch = (ImageButton) findViewById(R.id.btn_main_search);
		btnSearch.setOnClickListener(onClickListener);
		
		etSearch = (EditText) findViewById(R.id.et_main_search);

		btnMenu = (ImageButton) findViewById(R.id.btn_main_menu);
		btnMenu.setOnClickListener(onClickListener);

		btnQR = (ImageButton) findViewById(R.id.btn_main_qr);
		btnQR.setOnClickListener(onClickListener);

		btnBasket = (ImageButton) findViewById(R.id.btn_main_basket);
		btnBasket.setOnClickListener(onClickListener);

		txtCartBadge = (TextView) findViewById(R.id.txt_main_badge);
		
		// setBGAlpha and setHeaderVisibility work on this Drawable, so it must be set before
		// setLayout runs.
		layoutHeaderBG = findViewById(R.id.layout_header_bg).getBackground();
		
		// Must be found before setSlidingMenu, whose open and close listeners toggle this view.
		layoutBGTransparent = (LinearLayout) findViewById(R.id.layout_main_transparent);

		keyboardSearch();

		setSlidingMenu();
		
		setLayout();
		
		isfirst = false;
	}
	
	private void setLayout(){
		// 255 is fully opaque on the 0 to 255 Drawable alpha scale.
		setBGAlpha(255);
		setCartBadge();
	}
	
	private void setCartBadge(){
		// The stored value is whatever resultCartCount last saved, so the badge can briefly lag
		// the server.
		int count = PrefManager.getInstance(this).getCartBadgeCount();
		
		// Zero or a negative count hides the badge. A count of 3 shows "3".
		if(count >0){
			txtCartBadge.setVisibility(View.VISIBLE);
			txtCartBadge.setText(Integer.toString(count));
		}else{
			txtCartBadge.setVisibility(View.GONE);
		}
	}
	
	public void setBGAlpha(int alpha){		
		layoutHeaderBG.setAlpha(alpha);		
	}
	
	/**
	 * Puts the keyword at the front of the saved history. A keyword already present is neither
	 * added nor moved: with [shoes, bag], "bag" leaves the list unchanged, while "hat" gives [hat,
	 * shoes, bag]. Nothing here caps the list's size.
	 */
	private void setKeyword(String keyword)
	{
		File file = new File(getFilesDir(), "search.txt");
		ArrayList<String> al = new ArrayList<String>();
		
		// With no history file there is nothing to load, so the list starts with just this
		// keyword.
		if (!SystemUtil.isFile(file))
		{
			al.add(0, keyword);
		} else
		{
			al = SystemUtil.loadSeachKeyWord(this);
			if (!al.contains(keyword))
				al.add(0, keyword);
		}
		
		SystemUtil.saveSeachKeyWord(this, al);
	}
	
	public void closeSlideMenu()
	{
		// toggle flips the menu's state, then the main web view reloads so it reflects anything
		// the menu changed.
		toggle();
		((MainFragment) mainFragment).webviewReload();
	}
	
	/**
	 * One listener serves all header views and dispatches on view id. An id without a case does
	 * nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_main_menu:
				toggle();
				break;
			case R.id.btn_main_search:
				btnSearch();
				break;
			case R.id.btn_main_qr:
				moveToQR();
				break;
			case R.id.btn_main_basket:
				// Stage 1 in moveToActivity opens a WebViewActivity on the cart page.
				moveToActivity(1, "http://m.shop.example/mall/order/cart.htm");
				break;
			}
		}

	};
	
	private void moveToQR(){
		Intent i = new Intent(this, CaptureActivity.class);
		// Request code 12 is matched in onActivityResult to read the scanned text.
		startActivityForResult(i, 12);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
	}
	
	/**
	 * An empty field opens the search screen. Typed text opens the results directly, is saved to
	 * the history, and then the field is cleared.
	 */
	private void btnSearch(){
		String keyword = etSearch.getText().toString();
		
		if (SystemUtil.isNull(keyword))
		{
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
		} else
		{
			Intent i = new Intent(this, SearchResultActivity.class);
			i.putExtra("search_keyword", keyword);
			startActivity(i);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
			setKeyword(keyword);
			etSearch.getText().clear();
		}
	}

	private void keyboardSearch()
	{
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Returns true only for the search action, so any other IME action keeps its
				// default handling.
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					btnSearch();
					handled = true;
				}
				return handled;
			}
		});
	}
	
	private void setHeaderVisibility(int value){
		layoutMainHeader.setVisibility(value);
		
		// Visibility is read back after it is set. GONE makes the header background transparent,
		// while VISIBLE or INVISIBLE resets it to opaque and overrides any scroll-driven alpha.
		if(layoutMainHeader.getVisibility() == View.GONE){
			layoutHeaderBG.setAlpha(0);
		}else{
			layoutHeaderBG.setAlpha(255);
		}
	}
	
	/* Move to Another Activity */
	public void moveToActivity(int stage, String target)
	{

		// Stage codes: 1 opens a web page, 2 opens a category whose number is the target text, 3
		// opens settings and ignores the target, and 5 opens a login page that reports back under
		// request code 13. Any other stage starts nothing but still runs the transition and closes
		// the menu.
		if (stage == 2)
		{
			Intent i = new Intent(this, CategoryActivity.class);
			// parseInt throws NumberFormatException when the target is not a plain integer.
			i.putExtra("category_num", Integer.parseInt(target));
			startActivity(i);
		} else if (stage == 3)
		{
			Intent i = new Intent(this, SettingActivity.class);
			startActivity(i);
		}else if (stage == 1)
		{
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra("web_url", target);
			startActivity(i);
		} else if (stage == 5)
		{
			Intent i = new Intent(this, WebViewLoginActivity.class);
			i.putExtra("web_url", target);
			startActivityForResult(i, 13);
		}

		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);

		// Closing the menu means the user sees the content, not the open menu, when they come
		// back.
		if (sm.isMenuShowing())
		{
			sm.showContent();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Cancelled or failed results are ignored entirely, and that includes request codes that
		// would otherwise go to super.
		if (resultCode == RESULT_OK)
		{

			switch (requestCode)
			{

			case 12:
				String qr_url = data.getStringExtra("qrsearch_url");

				// A scheme anywhere in the text, in any case, counts as a URL. Only an http URL on the
				// shop host itself stays in the app; other URLs go to an external viewer, and one that
				// no app opens is dropped. Text without a scheme becomes a search keyword.
				if (qr_url.toLowerCase().contains("http://") || qr_url.toLowerCase().contains("https://"))
				{
					if (qr_url.startsWith("http://m.shop.example/") || qr_url.equals("http://m.shop.example"))
					{
						Intent i = new Intent(this, WebViewActivity.class);
						i.putExtra("web_url", qr_url);
						startActivity(i);
					} else
					{
						try
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(qr_url)));
						} catch (ActivityNotFoundException e)
						{
						}
					}
				} else
				{
					Intent i = new Intent(this, SearchResultActivity.class);
					i.putExtra("search_keyword", qr_url);
					startActivity(i);
				}
				// The transition is applied after all three branches, including when no app could
				// open the URL.
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				break;

			case 13:

				// When the extra is missing the default is false, so the page is not reloaded.
				if (data.getBooleanExtra("login_kind", false))
				{
					((MainFragment) mainFragment).webviewReload();
				}

				break;
			default:
				// Other request codes go to the superclass so its own result routing still runs.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	public void popupExit()
	{

		// Kept in a field so onDestroy can dismiss it if the activity ends while it is showing.
		dialog = new CustomTwoButtonDialog(this).titleVisibility(false).message(R.string.app_end).positiveButtonLabel(R.string.exit)
				.negativeButtonLabel(R.string.cancel).positiveButtonClick(new CustomOneButtonDialog.ButtonClickListener()
				{
					@Override
					public void onClick(Dialog dialog)
					{
						// Exit order: close the dialog, finish this screen, let the analytics
						// library save its session, finish every registered activity, and only
						// then kill the process. Nothing after killProcess runs.
						dialog.dismiss();
						finish();
						OShoppingLog.d(TAG,"Umeng -> MobclickAgent.onKillProcess");
						MobclickAgent.onKillProcess(MainActivity.this);
						OApplication.finishActivities();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				}).negativeButtonClick(new CustomOneButtonDialog.ButtonClickListener()
				{
					@Override
					public void onClick(Dialog dialog)
					{
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		cookie.startSync();
		
		// The cart count is fetched on every resume, so items added on other screens show in the
		// badge on return.
		netCartCount();
		
		if(!isfirst){
			if (menuFragment == null)
			{
				menuFragment = new MenuFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.layout_menu, menuFragment).commit();
			}
			
			if (mainFragment == null)
			{
				mainFragment = new MainFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.main_container, mainFragment).commit();
			}
		}
	}
	
	/** Network Call **/
	private void netCartCount(){

    	// Takes the cookies the WebView holds for the shop host and sends them as the Cookie
    	// header, so the request runs under the same session as the web pages.
    	String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");

		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		
		String udidQuery = "&udid="+PrefManager.getInstance(this).getUDID();
		String versionQuery = "&version=" +SystemUtil.getAppVersion(this);

		// weakHandler calls resultCartCount by name on this activity through a weak reference, so
		// renaming that method breaks the callback.
		cb.url("http://m.shop.example/mall/svc/cart/getCount?wt=json&isApp=a" + udidQuery + versionQuery).type(JSONObject.class).weakHandler(this, "resultCartCount");
		cb.header("Cookie", cookies);
		
		mainAq.ajax(cb);
		
	}
	
	/**
	 * result is null when the request fails. Only a response with success true updates the stored
	 * count, so on failure the badge keeps its old value.
	 */
	public void resultCartCount(String url, JSONObject result, AjaxStatus status)
	{
		OShoppingLog.d(TAG, "CartCount result=" + result);

		if (result != null && result.optBoolean("success"))
		{
			// A missing cartCount reads as 0, which hides the badge.
			int cartCount = result.optInt("cartCount");
			
			PrefManager.getInstance(this).setCartBadgeCount(cartCount);
			
			setCartBadge();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		cookie.stopSync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed()
	{

		popupExit();

	}

	@Override
	protected void onDestroy()
	{

		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		if (dialog != null)
		{
			if (dialog.isShowing())
			{
				dialog.dismiss();
			}
		}
		
		mainAq.dismiss();
		OApplication.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onMenuMove(int type, String path)
	{
		moveToActivity(type, path);
	}

	@Override
	public void onMenuCartReflash()
	{
		setCartBadge();
	}

	@Override
	public void onHomeMove(int type, String path)
	{
		moveToActivity(type, path);
	}

	@Override
	public void onHomeHeaderBar(int y){
		// y is subtracted from full opacity: y of 0 gives 255 and y of 100 gives 155.
		setBGAlpha(255 - y);
	}
	
	@Override
	public void onHomeHeaderBarVisible(int value){
		setHeaderVisibility(value);
	}
	
	@Override
	public void onHomeCartReflash(){
		setCartBadge();
	}
	
	@Override
	public void onMenuWebReload()
	{
		((MainFragment) mainFragment).webviewReload();
	}

	//PUSH에서 진입 처리
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The new intent is read directly, because getIntent still returns the one that first
		// started the activity.
		String target = intent.getStringExtra("target_activity");
		
		// "QR" opens the scanner, any other non-empty target sends the main page back to the shop
		// index, and no target just reloads the current page.
		if(!SystemUtil.isNull(target)){
			
			if (target.equals("QR"))
			{

				moveToQR();
			}else{
				((MainFragment) mainFragment).setUrl("http://m.shop.example/mall/index.htm");
			}
		}else{
			
			((MainFragment) mainFragment).webviewReload();
		}

	}
	/** Network Call **/
	public void netLetterCount(){

    	String cookies = CookieManager.getInstance().getCookie("http://m.shop.example");
    	
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		StringBuilder sb = new StringBuilder();
		sb.append("http://m.shop.example/mall/svc/index/getLetterCnt");
		sb.append("?wt=json");

		// custNo is added only for a logged-in user, giving for example
		// "...getLetterCnt?wt=json&custNo=ID&isApp=a&udid=U&version=V". Without a login that
		// parameter is left out.
		if(PrefManager.getInstance(this).getLoginCheck()){
			OShoppingLog.d(TAG, "request now login ON");
			PrefManager pref = PrefManager.getInstance(this);
			sb.append("&custNo=" +pref.getOssCustID());
		}
		
		sb.append("&isApp=a");
		sb.append("&udid="+PrefManager.getInstance(this).getUDID());
		sb.append("&version=" +SystemUtil.getAppVersion(this));

		cb.url(sb.toString()).type(JSONObject.class).weakHandler(this, "resultLetterCount");
		cb.header("Cookie", cookies);
		OShoppingLog.d(TAG, "request netLetterCount => " + sb.toString());
		
		mainAq.ajax(cb);
	}
	
	/**
	 * Reads letterCnt from the first element of letterCntList. A null result, a missing list or an
	 * empty list all throw inside the try, and the catch resets the stored count and the badge to
	 * 0. A response with success false leaves the badge unchanged.
	 */
	public void resultLetterCount(String url, JSONObject result, AjaxStatus status)
	{
		OShoppingLog.d(TAG, "resultLetterCount=" + result);
		try
		{
			if (result.optBoolean("success"))
			{
				
				int letterCnt = result.optJSONArray("letterCntList").optJSONObject(0).optInt("letterCnt");
				OShoppingLog.d(TAG, "request netLetterCount letterCnt => " + letterCnt);
				PrefManager.getInstance(MainActivity.this).setNoticeBadgeCount(letterCnt);
				((MenuFragment) menuFragment).setNoticeBadge(PrefManager.getInstance(MainActivity.this).getNoticeBadgeCount());
				
			}
		} catch (Exception e)
		{
			PrefManager.getInstance(MainActivity.this).setNoticeBadgeCount(0);
			((MenuFragment) menuFragment).setNoticeBadge(PrefManager.getInstance(MainActivity.this).getNoticeBadgeCount());
		}		
	}
}
