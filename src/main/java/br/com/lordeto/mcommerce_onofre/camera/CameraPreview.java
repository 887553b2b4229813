/*
 * Ties the camera's lifetime to the surface's: the preview starts only when there are both an open
 * camera and a live holder, and whichever arrives second calls startPreview. The owning activity
 * calls open and release, and the SurfaceView calls the surface methods. holder and camera are the
 * shared state that both sides check.
 */
package br.com.lordeto.mcommerce_onofre.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import br.com.lordeto.mcommerce_onofre.others.Utils;

import java.io.IOException;

/**
 * Shows the back camera's preview on a SurfaceView between open() (onResume) and release()
 * (onPause). With a preview callback, the first frame goes to it (setOneShotPreviewCallback).
 * Used by CameraActivity and ScannerActivity.
 */
public class CameraPreview implements SurfaceHolder.Callback {
	private final Activity activity;
	private final Camera.PreviewCallback previewCallback;
	/**
	 * Null until surfaceCreated, and null again after surfaceDestroyed.
	 */
	private SurfaceHolder holder;
	private Camera camera;

	public CameraPreview(Activity activity, SurfaceView surfaceView, Camera.PreviewCallback previewCallback) {
		this.activity = activity;
		this.previewCallback = previewCallback;
		surfaceView.getHolder().addCallback(this);
	}

	/**
	 * Null when the camera is not open or has been released.
	 */
	public Camera getCamera() {
		return camera;
	}

	public void open() {
		// Camera.open() gives null without a back camera and throws when the camera is busy.
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// A failed open shows a message whose OK finishes the activity.
		if (camera == null) {
			Utils.showMessage(activity, "Erro abrindo a camera", activity);
		} else if (holder != null) {
			startPreview();
		}
	}

	public void release() {
		if (camera != null) {
			// The preview stops before the release, and camera is set to null so later surface
			// callbacks skip it.
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			// A failure to set the display is only logged, and the preview is still started.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (previewCallback != null) {
			// One-shot: the callback must register again to get another frame.
			camera.setOneShotPreviewCallback(previewCallback);
		}
		camera.startPreview();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera != null) {
			// On a size or format change the preview restarts, which also registers the one-shot
			// callback again.
			camera.stopPreview();
			startPreview();
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}
}
