/*
 * Reads bar codes through the camera preview. CameraPreview opens the camera on resume, frees it
 * on pause and hands single frames to onPreviewFrame. Each failed decode asks for the next frame,
 * and a success beeps and finishes with the code as the result. cancelClick finishes with
 * RESULT_CANCELED, and helpClick opens the help screen.
 */
package br.com.lordeto.mcommerce_onofre.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import br.com.lordeto.mcommerce_onofre.BaseActivity;
import br.com.lordeto.mcommerce_onofre.R;
import br.com.lordeto.mcommerce_onofre.ScannerHelpActivity;

/**
 * Decodes a bar code from the camera preview, one frame at a time, until one is found; then
 * beeps and returns its text in "returnedData" (SearchActivity, request code 1).
 */
public class ScannerActivity extends BaseActivity implements Camera.PreviewCallback {
	/**
	 * One reader serves every frame; the reset after each attempt clears what the previous frame
	 * left.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private CameraPreview cameraPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner);

		cameraPreview = new CameraPreview(this, (SurfaceView) findViewById(R.id.cameraPreview), this);
	}

	@Override
	public void onResume() {
		super.onResume();
		cameraPreview.open();
	}

	@Override
	public void onPause() {
		super.onPause();
		cameraPreview.release();
	}

	/**
	 * Runs once per registration, so the next frame comes only after a failed decode registers the
	 * callback again.
	 */
	public void onPreviewFrame(byte[] data, Camera camera) {
		// NV21 frames start with the full-size luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The crop is the whole frame starting at 0,0, and the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			codeFound(result.getText());
		} catch (ReaderException e) {
			// No code in this frame: one more is requested, so decoding repeats frame by frame
			// until it succeeds or the screen pauses.
			camera.setOneShotPreviewCallback(this);
		} finally {
			reader.reset();
		}
	}

	private void codeFound(String code) {
		// MediaPlayer.create gives null when the sound can't be played; the code is returned anyway.
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The player frees itself when the sound ends, even though the activity is
					// already finishing.
					mp.release();
				}
			});
			beep.start();
		}

		Intent returnIntent = new Intent();
		returnIntent.putExtra("returnedData", code);
		setResult(RESULT_OK, returnIntent);
		// Finishing leads to onPause, which releases the camera.
		finish();
	}

	public void helpClick(View v) {
		Intent i = new Intent(this, ScannerHelpActivity.class);
		startActivity(i);
	}

	public void cancelClick(View v) {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
