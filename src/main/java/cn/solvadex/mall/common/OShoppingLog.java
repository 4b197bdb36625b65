package cn.solvadex.mall.common;

import android.util.Log;

import cn.solvadex.mall.BuildConfig;

/**
 * The app's log. It writes to android.util.Log only in debug builds.
 */
public class OShoppingLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (BuildConfig.DEBUG)
			Log.e(tag, msg, tr);
	}
}
