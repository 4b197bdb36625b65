/*
 * Application class that, once at process start, sets up push messaging, AQuery network and
 * image-cache limits, and the WeChat, QQ and Weibo share clients, which it exposes as static
 * fields. It also keeps a static list of live activities: activities add and remove themselves,
 * and finishActivities and isMainActivityRunning each walk a copy of that list.
 */
package cn.solvadex.mall;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class OApplication extends Application { 
	
	public static final String TAG = OApplication.class.getSimpleName();
	/**
	 * Filled by addActivity and emptied by removeActivity or finishActivities; entries stay in
	 * registration order.
	 */
	private static ArrayList<Activity> runningActivities = new ArrayList<Activity>();
	
	/**
	 * Null until onCreate below assigns them.
	 */
	public static IWXAPI IWXAPI ; 
	public static Tencent QQ; 
	public static IWeiboShareAPI  mWeiboShareAPI;
	
	public static void addActivity(Activity act){
		runningActivities.add(act);
	}
	public static void removeActivity(Activity act){
		runningActivities.remove(act);
	}
	public static void finishActivities(){
		// Iterating a copy keeps removals made while activities finish from disturbing the loop.
		ArrayList<Activity> activities = new ArrayList<Activity>(runningActivities);
		for (Activity act : activities) {
			if (!act.isFinishing()) act.finish();
		}
		
		runningActivities.clear();
	}
	
	public static boolean isMainActivityRunning() {
		boolean result = false;
		ArrayList<Activity> activities = new ArrayList<Activity>(runningActivities);
		for (Activity act : activities) {
			// The scan stops at the first finishing activity, so a MainActivity registered after
			// it yields false.
			if( act.isFinishing() ) {
				break;
			}
			if( act.getClass().getSimpleName().equals("MainActivity")) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public OApplication() {}
	@Override
	public void onCreate() {
		super.onCreate();
		JPushInterface.setDebugMode(BuildConfig.DEBUG);
		JPushInterface.init(getApplicationContext());
		AQUtility.setContext(this);
		
		AjaxCallback.setNetworkLimit(8);
	    BitmapAjaxCallback.setIconCacheLimit(200);
	    BitmapAjaxCallback.setCacheLimit(80);
	    // 400 * 400 = 160,000 pixels; larger bitmaps are not kept in AQuery's memory cache.
	    BitmapAjaxCallback.setPixelLimit(400 * 400);
	    BitmapAjaxCallback.setMaxPixelLimit(2000000);
	    
	    
	    IWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID" );
	    IWXAPI.registerApp("YOUR_WX_APP_ID");
	   
	    QQ = Tencent.createInstance( "YOUR_QQ_APP_ID" , this);
	    
	    mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this , "YOUR_WEIBO_APP_KEY");
	    mWeiboShareAPI.registerApp();
	    
	}
	
	 @Override
	    public void onLowMemory() {
		BitmapAjaxCallback.clearCache();
	 }
	
	
	
}
