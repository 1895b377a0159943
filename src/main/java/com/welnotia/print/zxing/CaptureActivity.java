/*
 * Shows the camera preview in a SurfaceView and scans its frames for QR codes. The camera opens on
 * resume once permission is granted and closes on pause; the preview starts when both camera and
 * surface exist, whichever comes second. In onPreviewFrame, mDecodePaused lets one frame at a time
 * onto the single decoding thread; a failed decode opens the gate again from the main thread,
 * while a result keeps it shut until the subclass calls restartPreview.
 */
package com.welnotia.print.zxing;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welnotia.print.R;
import com.welnotia.print.base.BaseActivity;
import com.welnotia.print.util.ToastUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * QR code scanner: decodes the camera's preview frames off the main thread and hands the first
 * text found to resultBack on the main thread. Decoding then waits for restartPreview.
 */
public abstract class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final int REQUEST_CAMERA = 301;

	private SurfaceView mSurfaceView;
	private boolean mHasSurface;
	private Camera mCamera;
	/** True while a frame is being decoded, or after a result until restartPreview */
	private volatile boolean mDecodePaused;
	/**
	 * One thread, so decodes never overlap and run in the order submitted; it is shut down in
	 * onDestroy.
	 */
	private final ExecutorService mDecodeExecutor = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void addViewIntoContent(Bundle savedInstanceState) {
		addView(R.layout.activity_capture);
		mSurfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		mSurfaceView.getHolder().addCallback(this);
		init();
	}

	public void init() {
		setTitle(R.string.capture_title);
	}

	/** Receives each decoded text, on the main thread */
	public abstract void resultBack(String result);

	/**
	 * Resumes decoding after a result. Both flag values resume: callers pass true after an error
	 * and false when a dialog closes.
	 */
	public void restartPreview(boolean afterError) {
		// Frames that arrive while paused are dropped, not queued, so decoding resumes with the
		// next live frame.
		mDecodePaused = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so a permission taken away while the screen was hidden is asked
		// for again; the answer comes back in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_CAMERA && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED && mCamera == null) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		// Closing before super.onPause frees the camera while the screen is away; the next
		// onResume opens it again.
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// After shutdown, onPreviewFrame's isShutdown check drops frames rather than handing them
		// to an executor that would reject them with an exception.
		mDecodeExecutor.shutdownNow();
		super.onDestroy();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open throws when the camera is busy or can't be reached, and returns null
			// when there is no back camera; both end in the toast below.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			ToastUtils.showResToast(this, R.string.capture_camera_error);
			return;
		}
		// Turns only the displayed preview for portrait; the frames given to onPreviewFrame keep
		// the sensor's orientation.
		mCamera.setDisplayOrientation(90);
		// Frames reach onPreviewFrame only from here on; closeCamera clears this before release,
		// so no frame arrives for a released camera.
		mCamera.setPreviewCallback(this);
		// If the surface isn't there yet, surfaceCreated starts the preview later.
		if (mHasSurface) {
			startPreview(mSurfaceView.getHolder());
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			// A failed setPreviewDisplay is only logged; the camera stays open without a preview.
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is left running here; onPause is where it closes.
		mHasSurface = false;
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		// Frames are dropped while a decode or a result is pending, so at most one frame's bytes
		// are held at a time.
		if (mDecodePaused || data == null || mDecodeExecutor.isShutdown()) {
			return;
		}
		// Set on the calling thread before the hand-off, so the very next frame already finds the
		// gate shut.
		mDecodePaused = true;
		// The size is read here because decode needs the frame's width and height to find its
		// luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		mDecodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Back on the main thread: no code means try the next frame; a found code
						// stays paused and goes to resultBack unless the activity is finishing, in
						// which case it is dropped.
						if (text == null) {
							mDecodePaused = false;
						} else if (!isFinishing()) {
							resultBack(text);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes a QR code from an NV21 frame (its first width * height bytes are the luminance).
	 * 
	 * @return the text, or null when the frame holds no readable code
	 */
	public static String decode(byte[] data, int width, int height) {
		// The whole frame is the region, with no crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			// HybridBinarizer turns the grey levels into black and white by local thresholds; a
			// new reader on each call keeps this static method free of shared state, so it can run
			// on the decoding thread.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// ReaderException covers a code not found, a failed checksum and a bad format alike,
			// and all of them come out as null.
			return null;
		}
	}
}
