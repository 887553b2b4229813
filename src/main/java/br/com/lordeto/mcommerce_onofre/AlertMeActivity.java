/*
 * Collects a back-in-stock alert request for one product and submits it off the main thread.
 * onCreate builds a Form from the "avise_me" definition. confirmarAlert runs ProductDAOTask only
 * when the form validates. The task reads name, email and period from the form and the product id
 * from the launching intent, calls ProductDAO.alertMe, and reports success or the DAO's error
 * message.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.ProductDAO;

public class AlertMeActivity extends BaseActivity {

	/**
	 * Created in doInBackground and read again in onPostExecute for its error message, so it is
	 * set before the result is shown.
	 */
	ProductDAO productDAO;
	Form form;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_me);
		
		final ImageButton imageButton = (ImageButton)findViewById(R.id.top_img);
		imageButton.setImageResource(R.drawable.nav_top_aviseme);
		
		form = new Form();
		form.initWithFile(this, "avise_me", "layoutForm" );
	}

	public void confirmarAlert(View v){
		if ( form.validate() ){
			new ProductDAOTask().execute();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
            if(resultCode == RESULT_OK){
            	int position = data.getIntExtra("position", -1 );
            	int choiceIndex = data.getIntExtra("choiceIndex", -1 );
            	// Handles only request code 1 with RESULT_OK; a missing extra arrives as -1 and is
            	// passed on unchanged.
            	form.choiceSelected(position, choiceIndex);
            }
        }
	}
	


	private class ProductDAOTask extends AsyncTask<String, Void, String> {
    	private ProgressDialog progressDialog = null;
    	
        @Override
        protected String doInBackground(String... params) {
        	productDAO = new ProductDAO();
        	
			// Fields are read by position, so the form definition must keep name, email and period
			// as its first three fields in that order.
			String name = form.getFields().get(0).getFieldEditView().getText().toString();
			String email = form.getFields().get(1).getFieldEditView().getText().toString();
			// Uses the first two characters of the chosen text, so the choice needs at least two
			// characters; "15 ..." gives 15, "7 ..." gives "7 " trimmed to 7.
			String periodString = form.getFields().get(2).getChoiceSelected().substring(0, 2).trim();
			int period = Integer.valueOf(periodString);
			// Comes from the intent that opened this screen; absent, it is null.
			String productId = getIntent().getStringExtra("productId");

			Log.v("period", periodString);
			return productDAO.alertMe(name, email, productId, period);
        }
        
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate, so it only marks activity; closed in onPostExecute.
			progressDialog = ProgressDialog.show(AlertMeActivity.this, "", "Processando", true); 
		}
     
        @Override
        protected void onPostExecute(String result) {
        	progressDialog.cancel();
        	// A non-null result means success, and null means the DAO failed.
        	if (result!=null)
        		Utils.showMessage(AlertMeActivity.this, "Um e-mail será enviado quando o produto estiver disponível", AlertMeActivity.this);
        	else
        		Utils.showMessage(AlertMeActivity.this, productDAO.getErrorMsg());
        }
    }
}
