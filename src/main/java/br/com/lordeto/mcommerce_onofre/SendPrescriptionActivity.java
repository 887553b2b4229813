/*
 * Collects up to three prescription images, each with a doctor name and CRM, and sends them
 * together. The user takes a photo through CameraActivity or picks one from the gallery.
 * onActivityResult then shows the image and decodes imageBitmap from it. addPrescriptionImage
 * turns the picked image and form fields into a Prescription, adds it to both the prescriptions
 * list and the list adapter, and clears the form. sendPrescriptions hands the whole list to
 * PrescriptionDAO in a background task behind a progress dialog. An image must be picked before
 * adding, and at least one prescription added before sending.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Prescription;
import br.com.lordeto.mcommerce_onofre.shopping.PrescriptionDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SendPrescriptionActivity extends BaseActivity {

	/**
	 * getView overwrites nomeMedico, crm and imagePrescription for each row it draws, so they hold
	 * the views of the last row drawn.
	 */
	TextView nomeMedico;
	/**
	 * Looked up in onActivityResult. addPrescriptionImage reads it only when a bitmap exists,
	 * which is after a result has arrived.
	 */
	TextView labelClick;
	TextView crm;
	ImageView imageSendPrescriptionView;
	/**
	 * imageUri and imageBitmap hold the current pick until it is added or a new image replaces it.
	 */
	Uri imageUri;
	Bitmap imageBitmap;
	EditText editMedico;
	ImageView imagePrescription; 

	private PrescriptionDAO prescriptionDAO;
	private ShoppingSession shoppingSession;
	private ListView prescriptionListView;
	private ArrayAdapter<Prescription> prescriptionListAdapter;
	/**
	 * The list that is sent; the adapter receives the same Prescription objects for display.
	 */
	private ArrayList<Prescription> prescriptions = new ArrayList<Prescription>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_prescription);
		prescriptionListAdapter = new prescriptionListArrayAdapter(this);
		prescriptionListView = (ListView) findViewById(R.id.prescriptionsListView);
		prescriptionListView.setAdapter(prescriptionListAdapter);

		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(R.drawable.nav_top_receita);

		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("         Enviar Receita");

		imageSendPrescriptionView = (ImageView) findViewById(R.id.imageSendPrescription);
		editMedico = (EditText) findViewById(R.id.editNomeMedico);
		Log.v("sendPrescription", "Passou ON CREATE");
	}

	public void addPrescriptionImage(View v) {

		// The service takes at most three prescriptions per sending (image1 to image3).
		if (prescriptions.size() >= 3) {
			Utils.showMessage(SendPrescriptionActivity.this, "Favor adicionar no máximo 3 receitas!");
		} else if (imageBitmap != null) {
			EditText nome_medico = (EditText) findViewById(R.id.editNomeMedico);
			EditText crm = (EditText) findViewById(R.id.editCrm);
			Prescription prescription = new Prescription();
			// The row shows the Drawable taken from the preview, and the decoded Bitmap is stored
			// alongside it.
			prescription.setImage(imageSendPrescriptionView.getDrawable());
			prescription.setImageBitmap(imageBitmap);
			prescription.setDoctorName(nome_medico.getText().toString());
			prescription.setCrm(crm.getText().toString());
			prescriptions.add(prescription);	
			prescriptionListAdapter.add(prescription);
			Log.v("sendPrescription", "add");
			// The preview and bitmap are cleared along with the text fields, so the same image
			// cannot be added twice without picking it again.
			imageSendPrescriptionView.setImageDrawable(null);
			imageBitmap = null;
			nome_medico.setText("");
			crm.setText("");
			labelClick.setVisibility(TextView.VISIBLE);

		} else {
			Utils.showMessage(SendPrescriptionActivity.this,
					"Favor adicionar a imagem da receita!");
		}

	}
	
	public void sendPrescriptions(View v) {
		if (prescriptions.size() > 0)
			new SendPrescriptionDAOTask().execute();
		else {
			Utils.showMessage(SendPrescriptionActivity.this,"Favor adicionar pelo menos uma receita!");
		}
	}

	public void pickPrescription(View v) {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editMedico.getWindowToken(), 0);

		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setCancelable(true); 
		ad.setMessage("Selecione");
		// Both choices end in onActivityResult, the camera with request code 4 and the gallery
		// with request code 3.
		ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Tirar Foto",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						takePicture();

					}
				});
		ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Buscar Foto",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getFromGallery();

					}
				});
		ad.show();

	}

	public void takePicture() {

		// Checks whether any app handles the system ACTION_IMAGE_CAPTURE intent, but the photo
		// itself is taken by CameraActivity.
		if (isIntentAvailable(getApplicationContext(),
				MediaStore.ACTION_IMAGE_CAPTURE)) {

			Intent cameraIntent = new Intent(this, CameraActivity.class);
			startActivityForResult(cameraIntent, 4);
		} else {
			Utils.showMessage(SendPrescriptionActivity.this,
					"Erro abrindo a camera");
		}
	}

	public void getFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// For request code 3, the chosen content Uri comes back as the result Intent's data.
		startActivityForResult(Intent.createChooser(intent,
				"Selecione uma imagem"), 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		labelClick = (TextView) findViewById(R.id.labelClickImagem);

		// Request 3 reads the Uri from getData and request 4 from the "imageUri" extra. Any other
		// request code with RESULT_OK keeps the previous imageUri.
		if (resultCode == RESULT_OK) {

			if (requestCode == 3) {
				imageUri = intent.getData();
			} else {
				if (requestCode == 4) {
					imageUri = (Uri) intent.getExtras().get("imageUri");
				}
			}

			labelClick.setVisibility(TextView.GONE);
			// The preview loads straight from the Uri, and the bitmap is decoded separately below.
			imageSendPrescriptionView.setImageURI(imageUri);

			try {
				// The bitmap is decoded from the Uri and the stream closed. An image that can't be
				// read leaves no bitmap, so a new one must be picked before sending.
				InputStream imageStream = getContentResolver().openInputStream(imageUri);
				imageBitmap = BitmapFactory.decodeStream(imageStream);
				imageStream.close();

			} catch (IOException e) {
				e.printStackTrace();
				imageBitmap = null;
			}

		}

	}

	public boolean isIntentAvailable(Context context, String action) {

		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		// True when at least one activity answers the action under MATCH_DEFAULT_ONLY.
		return list.size() > 0;
	}

	private class SendPrescriptionDAOTask extends
			AsyncTask<String, Void, String> {
		/**
		 * Opened in onPreExecute on the UI thread and closed in onPostExecute.
		 */
		private ProgressDialog progressDialog = null;

		@Override
		protected String doInBackground(String... params) {
			// Sets the session and creates the DAO whose getErrorMsg onPostExecute reads on
			// failure. The upload runs off the UI thread.
			shoppingSession = (ShoppingSession) getApplicationContext();

			prescriptionDAO = new PrescriptionDAO(shoppingSession);

			return prescriptionDAO.sendPrescriptions(prescriptions);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(SendPrescriptionActivity.this,
					"", "Processando", true);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();

			// Any non-null result counts as success, and null counts as failure.
			if (result != null) {

				Utils.showMessage(SendPrescriptionActivity.this,
						"As receitas foram enviadas com sucesso!", SendPrescriptionActivity.this);

			} else {
				Utils.showMessage(SendPrescriptionActivity.this,
						prescriptionDAO.getErrorMsg());
			}
		}

	}

	/**
	 * Each row shows a prescription's image, doctor name and CRM, looking up all three views on
	 * every getView call.
	 */
	private class prescriptionListArrayAdapter extends
			ArrayAdapter<Prescription> {
		private final Context context;

		public prescriptionListArrayAdapter(Context context) {
			super(context, R.layout.send_prescription_row);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;

			if (rowView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.send_prescription_row,
						parent, false);

			}

			Prescription prescription = getItem(position);

			imagePrescription = (ImageView) rowView.findViewById(R.id.imagePrescription);
			imagePrescription.setImageDrawable(prescription.getImage());

			nomeMedico = (TextView) rowView.findViewById(R.id.nome_medico);
			nomeMedico.setText(prescription.getDoctorName());

			crm = (TextView) rowView.findViewById(R.id.row_crm);
			crm.setText(prescription.getCrm());

			return rowView;
		}
	}
}
