package cn.solvadex.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import cn.solvadex.mall.sharedPref.PrefManager;

/** What the tests and the start command share: the clock, the app's static state, the server's login. */
public final class TestSupport {

	private TestSupport() {}

	/** Runs the main looper (moving its clock on) while AQuery's threads talk to the server, until done or time is up. */
	public static boolean waitFor(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (done.getAsBoolean()) return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return done.getAsBoolean();
	}

	/** Idles the main looper for a while of app time (delays, animations, late callbacks). */
	public static void settle(long millis) {
		waitFor(() -> false, millis);
	}

	/** What the activity starts next, waited for while the app works; null when it starts nothing in time. */
	public static Intent nextStarted(Activity activity, long millis) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** A finger dragging down from the top of the view, as a pull to refresh. */
	public static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 40; y <= 900; y += 60) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 900, 0));
	}

	/** A text of each row of a list below its one header row, top to bottom. */
	@SuppressWarnings("unchecked")
	public static <T> List<String> rowTexts(Adapter rows, Function<T, String> text) {
		List<String> texts = new ArrayList<String>();
		for (int i = 1; i < rows.getCount(); i++) texts.add(text.apply((T) rows.getItem(i)));
		return texts;
	}

	/** The app keeps state in statics that outlive one Robolectric application: a test starts like a fresh process. */
	public static void freshProcess() throws Exception {
		Field instance = PrefManager.class.getDeclaredField("_instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Field running = OApplication.class.getDeclaredField("runningActivities");
		running.setAccessible(true);
		((List<?>) running.get(null)).clear();
	}

	/** Logs in on the stand-in server and hands its session cookie to the WebView cookie store, as the login page does. */
	public static String serverLogin(String user, String password) throws IOException {
		URL url = new URL("http://m.shop.example/mall/customer/login.htm?id=" + user + "&pwd=" + password);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setInstanceFollowRedirects(false);
		String cookie = conn.getHeaderField("Set-Cookie");
		try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
			if (in != null) in.readAllBytes();
		}
		if (cookie == null) return null;
		String pair = cookie.split(";")[0];
		for (String host : new String[] {"http://m.shop.example", "http://m.mall.example", "https://m.shop.example", "http://m.store.example", "http://m.shopping.example"}) {
			CookieManager.getInstance().setCookie(host, pair);
		}
		return pair;
	}

	/** Reads a page of the stand-in server as text. */
	public static String fetch(String address) throws IOException {
		try (InputStream in = new URL(address).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The texts a person sees on the screen, top to bottom; a web view shows as its address. */
	public static List<String> visibleTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) return;
		if (view instanceof WebView) {
			texts.add("[web page " + ((WebView) view).getUrl() + "]");
		} else if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
		}
	}
}
