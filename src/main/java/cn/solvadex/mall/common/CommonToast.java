package cn.solvadex.mall.common;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast that shows itself as soon as it is made.
 */
public class CommonToast {

	public CommonToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
