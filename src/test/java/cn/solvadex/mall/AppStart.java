package cn.solvadex.mall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import cn.solvadex.mall.activity.IntroActivity;

/**
 * The start command (see README): launches the app's launcher activity in Robolectric against the
 * stand-in server, lets the splash lead on (and with -Dtap=TEXT,TEXT... taps, in turn, what shows each TEXT there), prints the texts of the screen it leads to and writes
 * target/screen.png. The app's preferences are kept in target/device between starts, as a phone
 * keeps them, so the first start shows the location screen and later ones the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File device = new File(System.getProperty("app.target", "target"), "device");
		File prefs = new File(app.getDataDir(), "shared_prefs/solvadex_prefs.xml");
		File saved = new File(device, prefs.getName());
		if (saved.exists()) {
			prefs.getParentFile().mkdirs();
			Files.copy(saved.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		TestSupport.freshProcess();

		ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
		System.out.println("Splash: " + TestSupport.visibleTexts(intro.get()));
		Intent next = TestSupport.nextStarted(intro.get(), 30000);
		if (next == null) {
			System.out.println("The splash led nowhere; it shows: " + TestSupport.visibleTexts(intro.get()));
			return;
		}
		Activity screen = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		TestSupport.settle(3000);
		String tap = System.getProperty("tap");
		for (String step : tap == null || tap.isEmpty() ? new String[0] : tap.split(",")) {
			System.out.println("Screen: " + screen.getClass().getSimpleName() + ", tapping " + step);
			// The newest window first: an open popup, then the screen in front.
			List<View> windows = new ArrayList<View>(WindowManagerGlobal.getInstance().getWindowViews());
			Collections.reverse(windows);
			boolean tapped = false;
			for (int i = 0; i < windows.size() && !tapped; i++) tapped = tap(windows.get(i), step);
			if (!tapped) System.out.println("Nothing shows " + step);
			TestSupport.settle(1000);
			Intent led = shadowOf(screen).getNextStartedActivity();
			if (led != null) {
				screen = Robolectric.buildActivity(
						Class.forName(led.getComponent().getClassName()).asSubclass(Activity.class), led).setup().get();
				TestSupport.settle(3000);
			}
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : TestSupport.visibleTexts(screen)) System.out.println("  " + text);

		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("app.target", "target"), "screen.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png);

		device.mkdirs();
		if (prefs.exists()) Files.copy(prefs.toPath(), saved.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Taps the first shown view with this text or description as a finger would: a list row, or the clickable view around it. */
	private static boolean tap(View view, String text) {
		if (!view.isShown()) return false;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())
				|| text.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) {
			for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
				if (v.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int position = list.getPositionForView(v);
					return list.performItemClick(v, position, list.getItemIdAtPosition(position));
				}
				if (v.isClickable()) return v.performClick();
			}
			return false;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (tap(group.getChildAt(i), text)) return true;
			}
		}
		return false;
	}
}
