/*
 * Presents a share sheet that takes a page URL, title, description and image URL from the
 * launching Intent and posts them to WeChat friends, WeChat Moments, Weibo, QQ friends or QZone.
 * onCreate copies the extras into fields, and initLayout wires each option's view to onClick,
 * which picks a share method by view id. The WeChat and Weibo paths first download the image
 * through AQuery and build and send their request only inside the image callback, using the
 * launcher icon when no bitmap arrives. The QQ paths pass the image URL along unchanged and post
 * the share call to the main handler. Weibo results come back through onNewIntent, or through
 * onCreate after recreation, and end in onResponse.
 */
package cn.solvadex.mall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.CommonToast;
import cn.solvadex.mall.common.OShoppingLog;
import cn.solvadex.mall.common.SystemUtil;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Share To Various
 */
public class ShareActivity extends Activity implements View.OnClickListener, IWeiboHandler.Response {
	/**
	 * Log tag used by every OShoppingLog call in this class.
	 */
	public static final String TAG = ShareActivity.class.getSimpleName();

	private ImageButton close;

	private LinearLayout shareWeChat;
	private LinearLayout shareWeChatMoment;
	private LinearLayout shareWeibo;
	private LinearLayout shareQQFriend;
	private LinearLayout shareQQSpace;
	
	/**
	 * Used as inSampleSize when the WeChat friend path decodes the launcher icon, so the icon is
	 * read at a quarter of its width and height.
	 */
	private int imageRateResolution = 4;
	/**
	 * Longest side, in pixels, that resizeBitmapImg allows for the WeChat thumbnails before they
	 * are encoded into thumbData.
	 */
	private int imageMaxResolution = 100;
	
	/**
	 * These start empty, but onCreate overwrites them with getStringExtra, which returns null for
	 * an absent extra, so every share path may receive null.
	 */
	private String shareUrl = "";
	private String shareTitle = "";
	private String shareDescription = "";
	private String shareImageUrl = "";
	// AQuery holds its target view weakly: kept here so the image callback still arrives after a GC.
	private ImageView mImageView;

	/**
	 * Sent as SHARE_TO_QQ_KEY_TYPE by shareQQ; the QZone type below is sent as
	 * SHARE_TO_QZONE_KEY_TYPE by shareQQZone.
	 */
	private int shareTypeQQ = QQShare.SHARE_TO_QQ_TYPE_DEFAULT;     //文字，图片，音频，视频，图文
	private int shareTypeQQZone = QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT;

	/**
	 * Bit flags sent as SHARE_TO_QQ_EXT_INT; only initQQDefaultData changes them.
	 */
	private int mExtraFlag = 0x00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OApplication.addActivity(this);
		// Blurs whatever lies behind this window, so the share sheet appears over the previous
		// screen.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.share_box);
		// The extras are read before initLayout attaches the click listeners, so every share
		// method sees them filled in.
		shareUrl = getIntent().getStringExtra("share_url");
		shareTitle = getIntent().getStringExtra("share_title");
		shareDescription = getIntent().getStringExtra("share_description");
		shareImageUrl = getIntent().getStringExtra("share_image_url");
		initLayout();
		OShoppingLog.d(TAG, "ShareActivity shareUrl => " + shareUrl);
		OShoppingLog.d(TAG, "ShareActivity shareTitle => " + shareTitle);
		OShoppingLog.d(TAG, "ShareActivity shareDescription => " + shareDescription);
		OShoppingLog.d(TAG, "ShareActivity shareImageUrl => " + shareImageUrl);
		// A recreated activity hands its intent to the Weibo API here so a pending Weibo result
		// reaches onResponse; results for a running instance arrive through onNewIntent instead.
		if (savedInstanceState != null) {
			OApplication.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
	}

	private void initLayout() {
		close = (ImageButton)findViewById(R.id.close);
		shareWeChat = (LinearLayout)findViewById(R.id.layout_wechat);
		shareWeChatMoment = (LinearLayout)findViewById(R.id.layout_wechat_moment);
		shareWeibo = (LinearLayout)findViewById(R.id.layout_weibo);
		shareQQFriend = (LinearLayout)findViewById(R.id.layout_qq_friend);
		shareQQSpace = (LinearLayout)findViewById(R.id.layout_qq_space);

		close.setOnClickListener(this);
		shareWeChat.setOnClickListener(this);
		shareWeChatMoment.setOnClickListener(this);
		shareWeibo.setOnClickListener(this);
		shareQQFriend.setOnClickListener(this);
		shareQQSpace.setOnClickListener(this);
        // Runs after the listeners are attached but before any click can be handled, so shareQQ
        // always sees the prepared flag.
        initQQDefaultData();
	}

	/**
	 * 初始化QQ分享内容
	 */
	private void initQQDefaultData() {
        // Clears the QZone auto-open bit. Since mExtraFlag starts at 0 the result stays 0, and
        // that is the value shareQQ sends.
        mExtraFlag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN; //分享完成后, 自动打开QQ空间操作页(即QZone分享功能)
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Each id matches one view that initLayout registered with this listener; any other id
		// falls through to default and does nothing.
		switch (v.getId()) {
			//关闭
			case R.id.close:
				finish();
				break;

			case R.id.layout_wechat:
				//分享给微信好友
				if(OApplication.IWXAPI.isWXAppInstalled()){
					shareWechat();
				}else{
					new CommonToast(ShareActivity.this, getResources().getString(R.string.share_wechat_notinstall));
				}
				break;
			case R.id.layout_wechat_moment:
				//分享到微信朋友圈
				if(OApplication.IWXAPI.isWXAppInstalled()){
					shareWechatMoment();
				}else{
					new CommonToast(ShareActivity.this, getResources().getString(R.string.share_wechat_notinstall));
				}
				break;
			case R.id.layout_qq_friend:
				//分享给QQ好友
				shareQQ();
				break;
			case R.id.layout_qq_space:
				//分享到QQ空间
				OShoppingLog.d(TAG, "qq space zone share");
				shareQQZone();
				break;
			case R.id.layout_weibo:
				//分享到新浪微博
				OShoppingLog.d(TAG, "weibo share");
				sendWeiboShare();
				break;
			default:
				break;
		}
	}


	/**
	 * 构造唯一标识
	 * 
	 * @param type
	 *            分享的类型. 图片类型、文本类型、网页类型、音乐类型、视频类型
	 */
	private String buildTransaction(final String type) {
		// Appends the millisecond clock to the type; for example "webpage" becomes "webpage"
		// followed by the current millisecond count. A null type yields the digits alone, and two
		// calls in the same millisecond with the same type return equal strings.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * resize Bitmap image
	 */
	private Bitmap resizeBitmapImg(Bitmap resizeBM, int maxResolution){
		float rate;
		int scaledWidth,scaledHeight,width,height;
		width = resizeBM.getWidth();
		height = resizeBM.getHeight();
		scaledWidth = width;
		scaledHeight = height;
		
		// Keeps the aspect ratio and caps the longer side at maxResolution. For example, 400x300 with
		// maxResolution 100 gives rate 0.25 and 100x75. A square image takes the else branch. An
		// image already within the cap keeps its size, so nothing is ever enlarged.
		if(width > height){
			if(maxResolution < width){
				rate = (float)maxResolution/width;
				scaledHeight = (int)(height*rate);
				scaledWidth = maxResolution;
			}
		}else{
			if(maxResolution < height){
				rate = (float)maxResolution/height;
				scaledWidth = (int)(width*rate);
				scaledHeight = maxResolution;
			}
		}
		// The filter flag is true, so the scaled thumbnail is smoothed instead of
		// nearest-neighbour sampled.
		return Bitmap.createScaledBitmap(resizeBM, scaledWidth, scaledHeight, true);
	}
	
	/**
	 * Share Message to Wechat Friend
	 */
	private void shareWechat(){
		OShoppingLog.d(TAG, "shareWechat");
		// AQuery gets no root view and targets a fresh off-screen ImageView. The image call
		// downloads shareImageUrl with memory and file caching off and a target width of 100, and
		// the callback below does all the sharing work.
		AQuery aq = new AQuery((View) null);
		mImageView = new ImageView(ShareActivity.this);
		aq.id(mImageView).image(shareImageUrl, false, false, 100, 0, new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				
				final WXWebpageObject webpageWechat = new WXWebpageObject();
				webpageWechat.webpageUrl = shareUrl;
				WXMediaMessage msgWechat = new WXMediaMessage(webpageWechat);
				msgWechat.title = shareTitle;// 标题
				msgWechat.description = shareDescription;
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = imageRateResolution;
					Bitmap thumbWechat;
				// bm is null when the download fails or no URL was given, so the launcher icon is
				// used, decoded with the inSampleSize set above.
				if(bm == null){
					thumbWechat = BitmapFactory.decodeResource(ShareActivity.this.getResources(), R.drawable.ic_launcher, option);
				}else{
					thumbWechat = bm;
				}
				// Whichever bitmap was chosen is first capped by resizeBitmapImg at
				// imageMaxResolution on its longer side, and only then encoded into thumbData.
				msgWechat.thumbData = SystemUtil.bmpToByteArray(resizeBitmapImg(thumbWechat,imageMaxResolution ), true);

				// Request
				final SendMessageToWX.Req reqWechat = new SendMessageToWX.Req();
				reqWechat.transaction = buildTransaction("webpage");
				reqWechat.message = msgWechat;
				reqWechat.scene = SendMessageToWX.Req.WXSceneSession;// 发送给好友
				// The install state is checked again because this callback runs after the
				// asynchronous download. A false return from sendReq shows the same not-installed
				// toast.
				if(OApplication.IWXAPI.isWXAppInstalled()){
					boolean isSendReqSuccess = OApplication.IWXAPI.sendReq(reqWechat);
					OShoppingLog.d(TAG, "sharereq shareWechat => "+isSendReqSuccess);
					if(!isSendReqSuccess){
						new CommonToast(ShareActivity.this, getResources().getString(R.string.share_wechat_notinstall));
					}
				}else{
					new CommonToast(ShareActivity.this, getResources().getString(R.string.share_wechat_notinstall));
				}
				
				
			}
			
		});
		
		
		
	}
	
	/**
	 * Share Message to Wechat Moment
	 */
	private void shareWechatMoment(){
		OShoppingLog.d(TAG, "shareWechatMoment");
		AQuery aq = new AQuery((View) null);
		mImageView = new ImageView(ShareActivity.this);
		aq.id(mImageView).image(shareImageUrl, false, false, 100, 0, new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				
				final WXWebpageObject webpageMoment = new WXWebpageObject();
				webpageMoment.webpageUrl = shareUrl;
				WXMediaMessage msgMoment = new WXMediaMessage(webpageMoment);
				// Moments messages set no description; the title is the app name in square
				// brackets followed by shareDescription.
				msgMoment.title = "["+getString(R.string.app_name)+"]"+shareDescription;// 标题
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = imageRateResolution;
				Bitmap thumbMoment;
				if(bm == null){
					thumbMoment = BitmapFactory.decodeResource(ShareActivity.this.getResources(), R.drawable.ic_launcher);
				}else{
					thumbMoment = bm;
				}
				msgMoment.thumbData = SystemUtil.bmpToByteArray(resizeBitmapImg(thumbMoment,imageMaxResolution), true);
		
				// Request
				final SendMessageToWX.Req reqMoment = new SendMessageToWX.Req();
				reqMoment.transaction = buildTransaction("webpage");
				reqMoment.message = msgMoment;
				// WXSceneTimeline posts to Moments, where shareWechat uses WXSceneSession to send
				// to a single chat.
				reqMoment.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送给朋友圈
				if(OApplication.IWXAPI.isWXAppInstalled()){
					boolean isSendReqSuccess = OApplication.IWXAPI.sendReq(reqMoment);
					OShoppingLog.d(TAG, "sharereq shareMoment => "+isSendReqSuccess);
					if(!isSendReqSuccess){
						new CommonToast(ShareActivity.this, getResources().getString(R.string.share_wechat_notinstall));
					}
				}else{
					new CommonToast(ShareActivity.this, getResources().getString(R.string.share_wechat_notinstall));
				}
			}
			
		});


	}


	private void shareQQ() {
		OShoppingLog.d(TAG, "shareQQ");
		OShoppingLog.d(TAG, "shareImageUrl => "+shareImageUrl);
		// QQ receives the image as a URL inside this bundle, so unlike the WeChat paths nothing is
		// downloaded here.
		final Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareDescription);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareImageUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, getResources().getString(R.string.app_name));
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, shareTypeQQ);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, mExtraFlag);

		doShareToQQ(params);
	}
	

	/**
	 * Only logs the outcome; the share sheet stays open after a QQ share, whatever its result.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			OShoppingLog.d(TAG, "qqShareListener onCancel");
		}
		@Override
		public void onComplete(Object response) {
			OShoppingLog.d(TAG, "qqShareListener onComplete");
		}
		@Override
		public void onError(UiError e) {
			OShoppingLog.d(TAG, "qqShareListener onError = > "+e.errorMessage.toString());
		}
	};
	private void doShareToQQ(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				OShoppingLog.d(TAG, "doShareToQQ");
				OApplication.QQ.shareToQQ(ShareActivity.this, params, qqShareListener);

			}
		});
	}

	
	private void shareQQZone() {
		final Bundle params = new Bundle();
		params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, shareTypeQQZone);
		params.putString(QzoneShare.SHARE_TO_QQ_TITLE, shareTitle);
		params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, shareDescription);
		params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		final ArrayList<String> imageUrls = new ArrayList<String>();
		// When SystemUtil.isNull reports the image URL as missing, the list stays empty, so no
		// blank entry is sent.
		if(!SystemUtil.isNull(shareImageUrl))
			imageUrls.add(shareImageUrl);
		params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, imageUrls);
		doShareToQzone(params);
	}


	private void doShareToQzone(final Bundle params) {
		// QQ分享要在主线程做
		ThreadManager.getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				// The QZone path checks OApplication.QQ for null before calling it; shareQQ does
				// not make this check.
				if(OApplication.QQ != null){
					OShoppingLog.d(TAG, "doShareToQzone");
					OApplication.QQ.shareToQzone(ShareActivity.this, params, qZoneShareListener);
				}
			}
		});
	}

	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			OShoppingLog.d(TAG, "qZoneShareListener onCancel");
		}
		@Override
		public void onError(UiError e) {
			OShoppingLog.d(TAG, "qqShareListener onError = > "+e.errorMessage.toString());
		}
		@Override
		public void onComplete(Object response) {
			OShoppingLog.d(TAG, "qqShareListener onComplete");
		}

	};
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this newest intent, which is the one onCreate passes on
		// if the activity is later recreated.
		setIntent(intent);
		// 来自微博客户端的回调
		OApplication.mWeiboShareAPI.handleWeiboResponse(intent, ShareActivity.this);

	}
	//分享到微博
	private void sendWeiboShare() {
		 // Both objects are final so the image callback can fill them in once the download has
		 // finished.
		 final WebpageObject mediaObject = new WebpageObject();
		 final WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		 AQuery aq = new AQuery((View) null);
		 mImageView = new ImageView(ShareActivity.this);
		 aq.id(mImageView).image(shareImageUrl, false, false, 100, 0, new BitmapAjaxCallback() {

			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
				
				 // On this path the launcher icon is decoded at full size, with no inSampleSize.
				 if(bm == null){
				 	mediaObject.setThumbImage(BitmapFactory.decodeResource(ShareActivity.this.getResources(), R.drawable.ic_launcher));
				 }else{
				 	mediaObject.setThumbImage(bm);
				 }
				 
				 weiboMessage.mediaObject = getWeiboWebpageObj(mediaObject);
				 
				 SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				 // Unlike buildTransaction, the Weibo transaction is the bare millisecond count,
				 // with no type prefix.
				 request.transaction = String.valueOf(System.currentTimeMillis());
				 request.multiMessage = weiboMessage;
				 if(OApplication.mWeiboShareAPI.isWeiboAppInstalled()){
					 OShoppingLog.d(TAG, "OApplication.mWeiboShareAPI.isWeiboAppSupportAPI() = > "+OApplication.mWeiboShareAPI.isWeiboAppSupportAPI());
					 OShoppingLog.d(TAG, "OApplication.mWeiboShareAPI.getWeiboAppSupportAPI() = > "+OApplication.mWeiboShareAPI.getWeiboAppSupportAPI());
					 AuthInfo authInfo = new AuthInfo(ShareActivity.this, "YOUR_WEIBO_APP_KEY", "http://share.example",
							 "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					 // The token is an empty string when AccessTokenKeeper returns no stored
					 // token.
					 Oauth2AccessToken accessToken = AccessTokenKeeper.readAccessToken(getApplicationContext());
					 String token = "";
					 if (accessToken != null) {
						 token = accessToken.getToken();
					 }
					 OApplication.mWeiboShareAPI.sendRequest(ShareActivity.this, request, authInfo, token, new WeiboAuthListener() {
						@Override
						public void onWeiboException( WeiboException e ) {
							OShoppingLog.d(TAG, "onWeiboException => "+e.getMessage());
						}

						@Override
						public void onComplete( Bundle bundle ) {
							// A token received from authorization is saved here, so the next share
							// reads it back through readAccessToken.
							Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken( bundle );
							AccessTokenKeeper.writeAccessToken( getApplicationContext(), newToken );
							OShoppingLog.d(TAG, "onAuthorizeComplete");
						}

						@Override
						public void onCancel() {
							OShoppingLog.d(TAG, "onCancel");
						}
					});
				 }else{
					 // Without the Weibo app the share is not sent; the Weibo website is opened in
					 // a browser instead.
					 openWebPage("http://www.weibo.com");
				 }
			 }
		 });
		 
		
	}

	/**
	 * 处理微博分享的返回结果。
	 *
	 * @param baseResp
	 *            微博返回数据对象
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Only ERR_OK closes the sheet, through onBackPressed; cancel and failure just log and
		// leave it open so the user can pick another target.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			OShoppingLog.d(TAG, "onResponse ERR_OK");
			onBackPressed();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			OShoppingLog.d(TAG, "onResponse ERR_CANCEL");
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			OShoppingLog.d(TAG, "onResponse ERR_FAIL=> "+baseResp.errMsg);
			break;
		default:
			break;
		}
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */

	private WebpageObject getWeiboWebpageObj(WebpageObject mediaObject) {
		// Each call sets a new GUID as the identifier, and defaultText is a fixed string rather
		// than the share content.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = shareTitle;
		mediaObject.description = shareDescription;
		mediaObject.actionUrl = shareUrl;
		mediaObject.defaultText = "Webpage 默认文案";
		return mediaObject;
	}

	/**
	 * The URL goes to whichever app handles ACTION_VIEW for it, usually a browser.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
}
