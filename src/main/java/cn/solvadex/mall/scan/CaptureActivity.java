/*
 * Opens the back camera while the activity is in front and decodes its preview frames as QR codes.
 * onResume asks for the camera permission when needed, then openCamera starts the preview; the
 * SurfaceView's callbacks attach the display once the surface exists, since the camera and the
 * surface can become ready in either order. The first frame that decodes sets isDecoded, hands the
 * text back in the result and finishes, and onPause releases any open camera.
 */
package cn.solvadex.mall.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solvadex.mall.OApplication;
import cn.solvadex.mall.R;
import cn.solvadex.mall.common.OShoppingLog;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner. The camera preview is shown in a SurfaceView and every preview frame (NV21) is
 * decoded with zxing. The first code read is returned as RESULT_OK with the extra "qrsearch_url";
 * back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public static final String TAG = CaptureActivity.class.getSimpleName();

	private static final int REQUEST_CAMERA = 1;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	/**
	 * Stays true after the first success so frames still queued before the activity finishes are
	 * ignored.
	 */
	private boolean isDecoded = false;
	private int previewWidth, previewHeight;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OApplication.addActivity(this);
		setContentView(R.layout.activity_capture);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		} else {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA) {
			// A denial, or an empty result from a cancelled request, finishes without setting a
			// result, so the caller gets the default RESULT_CANCELED.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				openCamera();
			else
				closeCapture();
		}
	}

	private void openCamera() {
		// Both onResume and a granted permission lead here, and the guard keeps a second
		// Camera.open from running while a camera is already held.
		if (camera != null)
			return;
		try {
			camera = Camera.open();
			if (camera == null) { // no back-facing camera
				closeCapture();
				return;
			}
			// The preview size is read once here and reused to interpret every frame;
			// setDisplayOrientation only rotates what is shown, not the frame bytes.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(this);
			if (hasSurface)
				camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (Exception e) {
			OShoppingLog.e(TAG, "openCamera", e);
			closeCapture();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// The callback is cleared first so no frame reaches onPreviewFrame for a camera that
			// is being released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// An NV21 frame starts with width times height luminance bytes, which is all the decoder
		// reads: a 640x480 preview needs at least 307200 bytes.
		if (isDecoded || data == null || data.length < previewWidth * previewHeight)
			return;
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight, 0, 0,
					previewWidth, previewHeight, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			isDecoded = true;
			OShoppingLog.d(TAG, "decoded=" + result.getText());

			Intent intent = new Intent();
			intent.putExtra("qrsearch_url", result.getText());
			setResult(RESULT_OK, intent);
			closeCapture();
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Resetting after every attempt, whether it decoded or not, clears any state the
			// reader keeps between decodes.
			reader.reset();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				OShoppingLog.e(TAG, "surfaceCreated", e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void closeCapture() {
		finish();
		overridePendingTransition(R.anim.slide_right, R.anim.slide_sub_right);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		closeCapture();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		OApplication.removeActivity(this);
		super.onDestroy();
	}
}
