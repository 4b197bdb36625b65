package cn.solvadex.mall.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the screens: handler stages, device and app data, network state,
 * text formats and the search history file.
 */
public class SystemUtil {

	/** The search history: filesDir/search.txt, one keyword per line (UTF-8), newest first. */
	private static final String SEARCH_FILE = "search.txt";

	/**
	 * Sends a message to the handler whose data holds the int "STAGE". The handler runs it later,
	 * on its own looper.
	 */
	public static void setHandler(Handler handler, int stage) {
		Message msg = handler.obtainMessage();
		Bundle data = new Bundle();
		data.putInt("STAGE", stage);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** true for null or "". */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/** true for null, blank text or the text "null". */
	public static boolean isNullOrBlank(String str) {
		return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
	}

	/** The device's ANDROID_ID, or a random UUID where the device has none. */
	public static String getUniqueID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (isNullOrBlank(id))
			id = UUID.randomUUID().toString();
		return id;
	}

	/** The versionName of the app ("1.0.0"), or "0" when it can't be read. */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null)
				return info.versionName;
		} catch (Exception e) {
			OShoppingLog.e("SystemUtil", "getAppVersion", e);
		}
		return "0";
	}

	public static String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** true when a network is connected. */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** true when the connected network is Wi-Fi. */
	public static boolean checkConnectedWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** A query value for the JSON service (UTF-8, space = "+"). */
	public static String encode(String str) {
		if (str == null)
			return "";
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/** A query value for a web page URL (UTF-8, space = "%20"). */
	public static String urlencode(String str) {
		if (str == null)
			return "";
		return Uri.encode(str);
	}

	/** MD5 of custId followed by authCode, as 32 lower-case hex digits. */
	public static String getMD5Hash(String custId, String authCode) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest((custId + authCode).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** A price for display: "¥1,290" ("¥12.50" with cents); text that is not a number comes back as is. */
	public static String getCurrency(String price) {
		if (isNullOrBlank(price))
			return "";
		try {
			return "\u00a5" + new DecimalFormat("#,##0.##").format(new BigDecimal(price.trim()));
		} catch (Exception e) {
			return price;
		}
	}

	/**
	 * The list price, formatted like getCurrency, when it is above the price paid; "" otherwise
	 * (no discount to show).
	 */
	public static String getSaleCurrency(String listPrice, String price) {
		try {
			if (new BigDecimal(listPrice.trim()).compareTo(new BigDecimal(price.trim())) > 0)
				return getCurrency(listPrice);
		} catch (Exception e) {
		}
		return "";
	}

	/** dp to pixels. */
	public static int getPxFromDp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** A count with thousands separators: 1234 → "1,234". */
	public static String getNumFormat(int num) {
		return new DecimalFormat("#,##0").format(num);
	}

	/** Width of the notice popup: 85% of the screen width. */
	public static int getPopupWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels * 85 / 100;
	}

	/** Height of the notice popup: 75% of the screen height. */
	public static int getPopupHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels * 75 / 100;
	}

	/** Today as "yyyyMMdd". */
	public static String nowDate() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	public static boolean isFile(File file) {
		return file != null && file.isFile();
	}

	/** The saved keywords, newest first; empty when there is no file. */
	public static ArrayList<String> loadSeachKeyWord(Context context) {
		ArrayList<String> list = new ArrayList<String>();
		File file = new File(context.getFilesDir(), SEARCH_FILE);
		if (!file.isFile())
			return list;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.length() > 0)
					list.add(line);
			}
		} catch (Exception e) {
			OShoppingLog.e("SystemUtil", "loadSeachKeyWord", e);
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	/** Writes the list as the whole history, in its order (index 0 = newest). */
	public static void saveSeachKeyWord(Context context, ArrayList<String> list) {
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), SEARCH_FILE)), "UTF-8"));
			for (String keyword : list) {
				// one keyword per line
				writer.write(keyword.replace('\n', ' ').replace('\r', ' '));
				writer.write('\n');
			}
		} catch (Exception e) {
			OShoppingLog.e("SystemUtil", "saveSeachKeyWord", e);
		} finally {
			try {
				if (writer != null)
					writer.close();
			} catch (Exception e) {
			}
		}
	}

	/** Deletes the history file. */
	public static void delSeachKeyword(Context context) {
		new File(context.getFilesDir(), SEARCH_FILE).delete();
	}

	/** The bitmap as PNG bytes; recycles it when needRecycle is set. */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}
}
