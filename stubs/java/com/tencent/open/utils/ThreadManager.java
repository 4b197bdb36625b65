package com.tencent.open.utils;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for the QQ SDK's thread helper (com.tencent.open.utils.ThreadManager). */
public class ThreadManager {
	public static Handler getMainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
