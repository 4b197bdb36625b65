/*
 * Tests CaptureActivity, the QR scanner, against Robolectric's shadow camera. setUp registers a
 * single back-facing camera, and cameraOf reads the activity's private camera field through
 * reflection. showFrame builds an NV21 preview frame, optionally with a QR code drawn by ZXing's
 * writer, and hands it to the preview callback through the shadow. One test checks that a blank
 * frame is ignored, a coded frame finishes with RESULT_OK and the text under "qrsearch_url", and
 * pausing releases the camera; the other checks that both a refused permission and back cancel
 * without a result.
 */
package cn.solvadex.mall.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import cn.solvadex.mall.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.freshProcess();
		// Clearing first leaves exactly one camera, id 0 and facing back, for each test.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
	}

	/** Grants the camera, as the user would on the permission prompt. */
	public static void grantCamera() {
		// Must be called before the activity is built; without it the activity has no camera, as
		// in the first half of the refusal test.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	/** The scanner's open camera. */
	public static Camera cameraOf(CaptureActivity capture) throws Exception {
		// The field is private, so it is made accessible; renaming it in CaptureActivity makes
		// getDeclaredField throw NoSuchFieldException.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(capture);
	}

	/** Hands the camera one NV21 preview frame of its preview size; text null = a blank frame. */
	public static void showFrame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 holds w*h luma bytes followed by w*h/2 interleaved chroma bytes; for a 640x480
		// preview that is 307200 + 153600 = 460800.
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, 0, w * h, (byte) 255);
		// Luma 255 with neutral chroma 128 gives a plain white image.
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		if (text != null) {
			// The code fills three quarters of the shorter edge and is centred; for 640x480 the
			// side is 360, left is (640-360)/2 = 140 and top is (480-360)/2 = 60.
			int side = Math.min(w, h) * 3 / 4;
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			int left = (w - side) / 2, top = (h - side) / 2;
			for (int y = 0; y < side; y++)
				for (int x = 0; x < side; x++)
					if (code.get(x, y)) frame[(top + y) * w + left + x] = 0;
		}
		((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame);
	}

	@Test
	public void decodesTheCodeInAPreviewFrame() throws Exception {
		grantCamera();
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capture = controller.get();
		Camera camera = cameraOf(capture);
		assertTrue(shadowOf(camera).isPreviewing());

		showFrame(camera, null);
		// A frame without a code must leave the scanner running.
		assertFalse(capture.isFinishing());

		showFrame(camera, "http://m.shop.example/mall/event/qr.htm?no=7");
		// Asserted with no wait, so decoding and finishing must happen within the preview callback
		// call.
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("http://m.shop.example/mall/event/qr.htm?no=7", shadowOf(capture).getResultIntent().getStringExtra("qrsearch_url"));

		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
	}

	@Test
	public void refusedCameraOrBackClosesWithoutResult() throws Exception {
		CaptureActivity asked = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Without the permission no camera is opened; the result below, with request code 1 and a
		// denial, acts as the user refusing the prompt.
		assertNull(cameraOf(asked));
		asked.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(asked.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(asked).getResultCode());

		grantCamera();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
		// Back sets no result Intent at all, not even an empty one.
		assertNull(shadowOf(capture).getResultIntent());
	}
}
