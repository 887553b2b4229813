/*
 * Camera screen that keeps a preview open while the activity is in the foreground. On the button
 * it takes one JPEG, writes it to a new file under the app's files dir and finishes with that
 * file's Uri as the result. The preview is opened in onResume and released in onPause, and
 * takePictureClick does nothing whenever getCamera returns null.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;

import br.com.lordeto.mcommerce_onofre.camera.CameraPreview;
import br.com.lordeto.mcommerce_onofre.others.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera preview with a button that takes a picture. The JPEG is saved in the app's files dir and
 * its Uri returned in the "imageUri" extra (SendPrescriptionActivity, request code 4).
 */
public class CameraActivity extends BaseActivity implements Camera.PictureCallback {
	private CameraPreview cameraPreview;
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);

		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		cameraPreview = new CameraPreview(this, (SurfaceView) findViewById(R.id.cameraPreview), null);
	}

	@Override
	public void onResume() {
		super.onResume();
		cameraPreview.open();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Releasing on every pause and reopening in onResume means the camera is held only while
		// this screen is visible.
		cameraPreview.release();
	}

	public void takePictureClick(View v) {
		// One picture at a time: the progress bar shows until the JPEG arrives.
		if (cameraPreview.getCamera() != null && progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
			cameraPreview.getCamera().takePicture(null, null, this);
		}
	}

	/**
	 * The JPEG bytes are written exactly as the camera delivers them. A write failure shows a
	 * message and returns before any result is set.
	 */
	public void onPictureTaken(byte[] data, Camera camera) {
		// A new name per picture, so the caller's ImageView reloads it.
		File file = new File(getFilesDir(), "receita_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
		} catch (IOException e) {
			Utils.showMessage(this, "Erro gravando a foto", this);
			return;
		}

		Intent returnIntent = new Intent();
		returnIntent.putExtra("imageUri", Uri.fromFile(file));
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
