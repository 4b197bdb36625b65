/*
 * Runs the search screen. Creating it starts a request for recommended keywords and shows up to
 * four of them as round images with captions. The user can type a keyword, tap one of those slots
 * or tap a history entry; each of these goes through search(). search() opens the result screen
 * and records the keyword in the stored history, and onResume reloads that history into the list
 * through setSaveKeyWord(). The header switches between the normal menu and a quick menu, which
 * either animates in and out or switches at once before the screen is left.
 */
package cn.solvadex.mall.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CommonToast;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;
import cn.solvadex.mall.search.SearchAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 검색 페이지를 담당하는 액티비티
 */
public class SearchActivity extends Activity {

	public static final String TAG = SearchActivity.class.getSimpleName();

	private AQuery aq;

	private EditText et;
	/**
	 * The three view arrays are indexed in parallel: slot i shows and searches
	 * recommendData.get(i).
	 */
	private ImageView[] imgRecommand = new ImageView[4];
	private TextView[] txtRecommand = new TextView[4];
	private LinearLayout[] layoutRecommand = new LinearLayout[4];
	private ListView listSaveKeyWord;
	private RelativeLayout layoutKeyWordDel;
	/**
	 * Only used to test whether stored history exists; loading, saving and deleting go through
	 * SystemUtil with the activity as argument, not this path.
	 */
	private File file;

	private LinearLayout layoutHeaderMenu;
	private ImageButton btnBack;
	private ImageButton btnSearch;
	private ImageButton btnDelKeyword;

	private LinearLayout layoutHeaderQuickMenu;
	private ImageButton btnHeaderQuickMenu;
	private LinearLayout btnQuickMenuHome;
	private LinearLayout btnQuickMenuSearch;
	private LinearLayout btnQuickMenuLike;
	private LinearLayout btnQuickMenuMyZone;
	private ImageButton btnQuickMenuClose;

	// 저장된 검색 키워드 목록을 보여주는 adapter
	private SearchAdapter keywordAdapter;
	/**
	 * Filled only by the netRecommend callback, and read by setRecommend and the four slot
	 * handlers, which check its size first.
	 */
	private ArrayList<JSONObject> recommendData = new ArrayList<JSONObject>();

	// 내부 파일에 저장할 키워드를 저장하는 list
	private ArrayList<String> saveKeyWord = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pairs with removeActivity in onDestroy.
		OApplication.addActivity(this);
		aq = new AQuery(this);

		setContentView(R.layout.activity_search);

		// Set before onResume runs, which checks this file through setSaveKeyWord.
		file = new File(getFilesDir(), "search.txt");

		// The callback writes into txtRecommand, which initLayout fills, so it must not run before
		// initLayout returns.
		netRecommend();
		initLayout(savedInstanceState);
	}

	/** 상단의 추천 검색어를 서버에서 불러온다. */
	private void netRecommend() {
		String url = "http://m.mall.example/mall/svc/search/recommand/list";
		// url에 파라메터 값을 추가
		url += "?wt=json";

		// 86,400,000 ms / 96 = 900,000 ms, so a cached response up to 15 minutes old is reused
		// instead of fetching again.
		long expire = DateUtils.DAY_IN_MILLIS / 96;
		aq.progress(R.id.progress_search).ajax(url, JSONObject.class, expire, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject result, AjaxStatus status) {
				OShoppingLog.d(TAG, "searchL result=" + result);

				// Cleared on every callback, including a null or unsuccessful result, so after a
				// failed request the slot handlers do nothing.
				recommendData.clear();
				if (result != null) {
					// A missing "success" key reads as false, and the result is then ignored.
					boolean success = result.optBoolean("success");
					if (success) {
						try {
							// A missing array still reaches setRecommend with an empty list.
							JSONArray ja = result.optJSONArray("recommandList");
							if (ja != null) {
								for (int i = 0; i < ja.length(); i++) {
									recommendData.add(ja.getJSONObject(i));
								}
							}
							setRecommend();
						} catch (Exception e) {
							// Entries added before a malformed element stay in recommendData, but
							// setRecommend is skipped.
							OShoppingLog.e("MallApp", "HotDeal Exception", e);
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	/** 서버에서 추천 검색어를 받아온 후, 이 추천검색어를 상단에 표시한다. */
	private void setRecommend() {
		// Fills at most the four slots of the view arrays; a slot without an entry gets no image.
		int size = Math.min(recommendData.size(), imgRecommand.length);
		// Always four entries, so the four image calls below can index it; slots beyond the
		// received count stay null, e.g. two results leave imgUrl[2] and imgUrl[3] null.
		String[] imgUrl = new String[imgRecommand.length];

		for (int i = 0; i < size; i++) {
			String txtTitle = recommendData.get(i).optString("contsDesc");
			txtRecommand[i].setText(txtTitle);

			// Host, path and file name are joined with no separator added, e.g. path "/a/" and
			// name "b.png" give host + "/a/b.png".
			imgUrl[i] = "http://image1.mall.example" + recommendData.get(i).optString("contsPathNm")
					+ recommendData.get(i).optString("contsFileNm");
		}

		ImageOptions options = new ImageOptions();
		options.round = 360; // 원형 이미지로 표시
		// One call per slot, tied to the four-element arrays; adding a slot means adding a line
		// here.
		aq.id(imgRecommand[0]).image(imgUrl[0], options);
		aq.id(imgRecommand[1]).image(imgUrl[1], options);
		aq.id(imgRecommand[2]).image(imgUrl[2], options);
		aq.id(imgRecommand[3]).image(imgUrl[3], options);
	}

	/**
	 * Looks up every view and routes each click to searchClickListener; it must finish before
	 * onResume, which uses et and listSaveKeyWord.
	 */
	private void initLayout(Bundle savedInstanceState) {
		/* 헤더 메뉴 */
		et = (EditText) findViewById(R.id.et_header_search);
		layoutHeaderMenu = (LinearLayout) findViewById(R.id.layout_header_menu);
		btnBack = (ImageButton) findViewById(R.id.btn_header_back);
		btnBack.setOnClickListener(searchClickListener);
		btnSearch = (ImageButton) findViewById(R.id.btn_header_search);
		btnSearch.setOnClickListener(searchClickListener);
		btnDelKeyword = (ImageButton) findViewById(R.id.btn_header_search_txt_close);
		btnDelKeyword.setOnClickListener(searchClickListener);
		/* 헤더 메뉴 끝 */

		/* 빠른 메뉴 */
		btnHeaderQuickMenu = (ImageButton) findViewById(R.id.btn_header_quick_menu);
		layoutHeaderQuickMenu = (LinearLayout) findViewById(R.id.layout_header_quick_menu);
		btnQuickMenuHome = (LinearLayout) findViewById(R.id.btn_quick_menu_home);
		btnQuickMenuSearch = (LinearLayout) findViewById(R.id.btn_quick_menu_search);
		btnQuickMenuLike = (LinearLayout) findViewById(R.id.btn_quick_menu_like);
		btnQuickMenuMyZone = (LinearLayout) findViewById(R.id.btn_quick_menu_my_zone);
		btnQuickMenuClose = (ImageButton) findViewById(R.id.btn_quick_menu_close);
		btnHeaderQuickMenu.setOnClickListener(searchClickListener);
		btnQuickMenuHome.setOnClickListener(searchClickListener);
		btnQuickMenuSearch.setOnClickListener(searchClickListener);
		btnQuickMenuLike.setOnClickListener(searchClickListener);
		btnQuickMenuMyZone.setOnClickListener(searchClickListener);
		btnQuickMenuClose.setOnClickListener(searchClickListener);
		/* 빠른 메뉴 끝 */

		imgRecommand[0] = (ImageView) findViewById(R.id.img_recommend_1);
		imgRecommand[1] = (ImageView) findViewById(R.id.img_recommend_2);
		imgRecommand[2] = (ImageView) findViewById(R.id.img_recommend_3);
		imgRecommand[3] = (ImageView) findViewById(R.id.img_recommend_4);

		txtRecommand[0] = (TextView) findViewById(R.id.txt_recommend_1);
		txtRecommand[1] = (TextView) findViewById(R.id.txt_recommend_2);
		txtRecommand[2] = (TextView) findViewById(R.id.txt_recommend_3);
		txtRecommand[3] = (TextView) findViewById(R.id.txt_recommend_4);

		layoutRecommand[0] = (LinearLayout) findViewById(R.id.layout_recommend_1);
		layoutRecommand[1] = (LinearLayout) findViewById(R.id.layout_recommend_2);
		layoutRecommand[2] = (LinearLayout) findViewById(R.id.layout_recommend_3);
		layoutRecommand[3] = (LinearLayout) findViewById(R.id.layout_recommend_4);
		// Each slot is told apart by its view id in the shared listener.
		layoutRecommand[0].setOnClickListener(searchClickListener);
		layoutRecommand[1].setOnClickListener(searchClickListener);
		layoutRecommand[2].setOnClickListener(searchClickListener);
		layoutRecommand[3].setOnClickListener(searchClickListener);

		listSaveKeyWord = (ListView) findViewById(R.id.list_keyword);

		setEditTextFields();
		keyboardSearch();
	}

	/**
	 * One listener dispatches on view id; any id not listed falls to default and does nothing.
	 */
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_recommend_1:
				btnLayoutRecommend1();
				break;
			case R.id.layout_recommend_2:
				btnLayoutRecommend2();
				break;
			case R.id.layout_recommend_3:
				btnLayoutRecommend3();
				break;
			case R.id.layout_recommend_4:
				btnLayoutRecommend4();
				break;
			case R.id.btn_header_back:
				btnBack();
				break;
			case R.id.btn_header_quick_menu:
				// 빠른 메뉴를 여는 버튼
				Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_rignt);
				layoutHeaderQuickMenu.startAnimation(animation);

				// The listener is attached after startAnimation, but it still gets
				// onAnimationStart because the animation only begins on the next drawing pass.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// The swap happens at the start so the quick menu is visible while it
						// slides in.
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
				// CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity instance and
				// removes the activities above it instead of stacking a new one.
				Intent i = new Intent(SearchActivity.this, MainActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
				finish();
				break;
			case R.id.btn_quick_menu_search:
				quickMenuClose();
				// Finishing and restarting with the same intent resets the screen; the
				// no_transition pair hides the restart.
				finish();
				// 엑티비티를 다시 초기화 해주는 작업
				startActivity(getIntent());
				// 전환 애니메이션 없어지게 하기위한 작업
				overridePendingTransition(R.anim.no_transition, R.anim.no_transition);
				break;
			case R.id.btn_quick_menu_like:
				quickMenuClose();
				moveToWebView("http://m.mall.example/mall/svc/myzone/favorite");
				break;
			case R.id.btn_quick_menu_my_zone:
				quickMenuClose();
				moveToWebView("http://m.mall.example/mall/myzone/myzoneMain.htm");
				break;
			case R.id.btn_quick_menu_close:
				// Unlike opening, the swap waits for onAnimationEnd so the quick menu stays
				// visible while it slides out.
				Animation closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_left);
				layoutHeaderQuickMenu.startAnimation(closeAnimation);

				closeAnimation.setAnimationListener(new Animation.AnimationListener() {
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
			case R.id.btn_header_search:
				btnSearch();
				break;
			case R.id.btn_header_search_txt_close:
				btnSearchDel();
				break;
			default:
				break;
			}
		}
	};

	/* 빠른 메뉴 다시 원상 복귀 */
	private void quickMenuClose() {
		// Switches at once with no animation; used before leaving the screen so the normal header
		// shows on return.
		layoutHeaderMenu.setVisibility(View.VISIBLE);
		layoutHeaderQuickMenu.setVisibility(View.GONE);
	}

	/* 위의 헤더 메뉴 */
	public void btnBack() {
		// The transition override follows finish so the slide applies to this exit.
		finish();
		overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
	}

	/** 검색창에 값을 확인함 */
	public void btnSearch() {
		String keyword = et.getText().toString();
		search(keyword);
	}

	/** 선택한 값에 대해서 검색을 함 각각의 추천 검색어에 대해서도 검색을 시작 */
	private void search(String keyword) {
		// An empty keyword only shows a toast; nothing is saved or opened.
		if (SystemUtil.isNull(keyword)) {
			new CommonToast(this, getResources().getString(R.string.search_not_write));
		} else {
			quickMenuClose();
			/** 검색어를 가지고 검색결과 페이지를 간다 */
			Intent i = new Intent(this, SearchResultActivity.class);
			i.putExtra("search_keyword", keyword);
			startActivity(i);
			overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);

			// 이력값에 검색 키워드를 저장
			setKeyword(keyword);

			// The list is shown here, but its contents are only rebuilt from storage when onResume
			// calls setSaveKeyWord.
			listSaveKeyWord.setVisibility(View.VISIBLE);
		}
	}

	/** Web-View Activity 이동 */
	public void moveToWebView(String url) {
		quickMenuClose();
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("web_url", url);
		startActivity(i);
		overridePendingTransition(R.anim.slide_left, R.anim.slide_sub_left);
	}

	/** 키워드 삭제 */
	public void btnSearchDel() {
		et.getText().clear();
	}

	public void btnLayoutRecommend1() {
		// Before the recommendations arrive, or when fewer came back, the slot searches nothing.
		if (recommendData.size() < 1) return;
		String keyword = recommendData.get(0).optString("contsDesc");
		search(keyword);
	}

	public void btnLayoutRecommend2() {
		// Same guard as slot 1, needing at least two entries.
		if (recommendData.size() < 2) return;
		String keyword = recommendData.get(1).optString("contsDesc");
		search(keyword);
	}

	public void btnLayoutRecommend3() {
		if (recommendData.size() < 3) return;
		String keyword = recommendData.get(2).optString("contsDesc");
		search(keyword);
	}

	public void btnLayoutRecommend4() {
		if (recommendData.size() < 4) return;
		String keyword = recommendData.get(3).optString("contsDesc");
		search(keyword);
	}

	/* 최근 검색 키워드 영역 */
	private void setKeyword(String keyword) {
		// With no stored file the history becomes just this keyword; otherwise the stored list is
		// loaded and the keyword is put first only if absent. E.g. [b, a] stays [b, a] when
		// searching "a" and becomes [c, b, a] when searching "c".
		ArrayList<String> al = new ArrayList<String>();

		if (!SystemUtil.isFile(file)) {
			al.add(0, keyword);
		} else {
			// 데이터가 있다면...
			al = SystemUtil.loadSeachKeyWord(this);
			if (!al.contains(keyword)) {
				al.add(0, keyword);
			}
		}

		// The in-memory list is prepended even for duplicates, so it can differ from storage until
		// onResume reloads it.
		saveKeyWord.add(0, keyword);
		SystemUtil.saveSeachKeyWord(this, al);
	}

	/** 리스트에서 선택한 값 부분만 삭제 */
	public void deleteKeywordSelectItem(int position) {
		// position indexes the freshly loaded list and assumes it matches the displayed order;
		// remove(int) throws IndexOutOfBoundsException if it is out of range.
		ArrayList<String> al = SystemUtil.loadSeachKeyWord(this);
		al.remove(position);

		SystemUtil.saveSeachKeyWord(this, al);

		// Rebuilds the adapter from storage so the removed entry disappears.
		setSaveKeyWord();

		// After the last entry is removed the list is emptied and hidden.
		if (al.size() == 0) {
			saveKeyWord.clear();
			keywordAdapter.notifyDataSetChanged();
			listSaveKeyWord.setVisibility(View.GONE);
		}
	}

	/** 내부 키워드 전체 삭제 */
	public void btnKeywordDel() {
		// keywordAdapter must already exist; it is created by setSaveKeyWord, which onResume runs
		// before the footer can be clicked.
		SystemUtil.delSeachKeyword(this);

		saveKeyWord.clear();
		keywordAdapter.notifyDataSetChanged();

		listSaveKeyWord.setVisibility(View.GONE);
	}

	/* 검색 영역 */
	/** 텍스트창 값 변함을 감지 */
	private void setEditTextFields() {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button is visible only while the field holds text.
				if (s.length() > 0) {
					aq.id(btnDelKeyword).visible();
				} else {
					aq.id(btnDelKeyword).gone();
				}
			}
		});
	}

	private void keyboardSearch() {
		et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; returning false leaves other
				// actions to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					btnSearch();
					handled = true;
				}
				return handled;
			}
		});
	}

	@SuppressLint("InflateParams")
	private void setSaveKeyWord() {
		// With no stored file, saveKeyWord keeps its current in-memory contents while the list is
		// hidden.
		if (!SystemUtil.isFile(file)) {
			listSaveKeyWord.setVisibility(View.GONE);
		} else {
			saveKeyWord = SystemUtil.loadSeachKeyWord(this);
			listSaveKeyWord.setVisibility(View.VISIBLE);
		}

		// A new adapter is built on every call over whatever list saveKeyWord now refers to.
		keywordAdapter = new SearchAdapter(this, saveKeyWord);

		// onResume runs this repeatedly, so the footer is added only the first time.
		if (listSaveKeyWord.getFooterViewsCount() == 0) {
			addFooter();
		}

		keywordAdapter.notifyDataSetChanged();

		// AQuery finds the handlers by name through reflection: listClick and btnKeywordDel must
		// stay public with these names and signatures, or clicks fail at run time.
		aq.id(listSaveKeyWord).adapter(keywordAdapter).itemClicked(this, "listClick");
		// layoutKeyWordDel is assigned in addFooter, which ran on the first call.
		aq.id(layoutKeyWordDel).clicked(this, "btnKeywordDel");
	}

	/** layout_keyword_footer.xml 파일 가져오기 */
	@SuppressLint("InflateParams")
	public void addFooter() {
		// Inflated without a parent; the ListView adopts it as a footer.
		View footer = getLayoutInflater().inflate(R.layout.layout_keyword_footer, null, false);
		layoutKeyWordDel = (RelativeLayout) footer.findViewById(R.id.layout_keyword_del);
		listSaveKeyWord.addFooterView(footer);
	}

	/** list 클릭 */
	public void listClick(AdapterView<?> parent, View view, int pos, final long id) {
		// pos indexes saveKeyWord, the same list the adapter was built over.
		String keyword = saveKeyWord.get(pos);
		search(keyword);
	}

	public void listDeleteSelectItem(int pos) {
		// Delegates to deleteKeywordSelectItem with the same position.
		deleteKeywordSelectItem(pos);
	}

	@Override
	public void onBackPressed() {
		// Routes through btnBack so the system back key gets the same slide-out transition.
		btnBack();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clearing the field also hides the clear button through the text watcher.
		et.getEditableText().clear();

		// Reloads history each time the screen returns, picking up keywords saved by search().
		setSaveKeyWord();
	}

	@Override
	protected void onDestroy() {
		saveKeyWord.clear();
		recommendData.clear();
		OApplication.removeActivity(this);
		// Cancels outstanding AQuery requests so the recommendation callback does not run after
		// the views are gone.
		aq.ajaxCancel();
		aq.dismiss();
		super.onDestroy();
	}

}
