/*
 * Shows the login screen, whose fields come from a Form loaded from the "login" file, and runs
 * login and password-reminder requests through CustomerDAO off the main thread. Field 0 of the
 * form holds the e-mail or CPF and field 1 the password, and both tasks read them by index. A
 * successful login puts "LoginOK" under "returnedData" on this activity's own intent and finishes
 * with RESULT_OK for the screen that started it. Getting RESULT_OK back from the customer-creation
 * screen (request 3) also closes this screen.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class LoginActivity extends BaseActivity{
	
	ShoppingSession shoppingSession = null;
	CustomerDAO customerDAO;
	Form form;
	
	/**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        
        ImageButton ibTopImg = (ImageButton) findViewById(R.id.top_img);
        ibTopImg.setImageResource(R.drawable.nav_top_azul);
        
        TextView tvTitle = (TextView)findViewById(R.id.title);
        tvTitle.setText("Login");
        
        // The application object is cast to ShoppingSession, and both tasks hand it to
        // CustomerDAO.
        shoppingSession = (ShoppingSession)getApplicationContext();
        
        form = new Form();
    	// The form must exist before any click arrives, because loginClick and forgotPassword use
    	// it directly.
    	form.initWithFile(this, "login", "layoutForm");
    }
    
    public void loginClick(View v) {
    	
    	// A network task starts only when validate() passes; otherwise a message asks for e-mail
    	// and password and nothing is sent.
    	if(form.validate()){   	
	        LoginDAOTask loginDAOTask = new LoginDAOTask();
			loginDAOTask.execute();
    	}
    	else{
			Utils.showMessage(this, "Favor preencher os campos E-mail e Senha.");
    	}
    }
    
    public void createCustomer(View v) {
		Intent i = new Intent(LoginActivity.this, CreateCustomerActivity.class);
		// Request code 3 is the one onActivityResult matches to close this screen after a new
		// customer is created.
		startActivityForResult(i, 3);
    }
    
    public void forgotPassword(View v) {
		// Only an empty first field is rejected here; any non-empty text goes to forgotPassword as
		// typed.
		if(form.getFields().get(0).getFieldEditView().length() == 0){
			Utils.showMessage(this, "Digite um e-mail ou CPF correto");
		}
		else{
	    	ForgotPasswordDAOTask forgotPasswordDAOTask = new ForgotPasswordDAOTask();
	    	forgotPasswordDAOTask.execute();
		}
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves the login screen open.
		if((requestCode == 3) && (resultCode == RESULT_OK)){
			finish();
		}
	}
    
  //--------------------------------AsyncTasks para gerenciar chamadas ao DAO --------------------------------------------------------
	private class LoginDAOTask extends AsyncTask<String, Void, String>{

		private ProgressDialog progressDialog = null;
		
		@Override
		protected String doInBackground(String... params) {
			// This DAO is local, while the password task keeps its DAO in the activity field so it
			// can read getErrorMsg afterwards.
			CustomerDAO customerDAO = new CustomerDAO(shoppingSession);
			return customerDAO.login( 	form.getFields().get(0).getFieldEditView().getText().toString(), 
										form.getFields().get(1).getFieldEditView().getText().toString() ); 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Processando", true);
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			// Only the exact string "OK" means success; any other string from login is shown to
			// the user as the message.
			if(result.equals("OK")){
				//Devolve "LoginOK" para a activity chamadora.
				Intent intent = getIntent();
				intent.putExtra("returnedData", "LoginOK");
				setResult(RESULT_OK, intent);
				finish();
			}
			else{
				Utils.showMessage(LoginActivity.this, result);
			}
		}
	}
	
	private class ForgotPasswordDAOTask extends AsyncTask<String, Void, String>{

		private ProgressDialog progressDialog = null;
		
		@Override
		protected String doInBackground(String... params) {
			// The DAO is stored in the field because onPostExecute calls getErrorMsg on this same
			// instance when the result is null.
			customerDAO = new CustomerDAO(shoppingSession);
			return customerDAO.forgotPassword( 	form.getFields().get(0).getFieldEditView().getText().toString() ); 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(LoginActivity.this, "", "Processando", true);
		}
		
		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			// Any non-null result counts as success, and the message echoes the address typed in
			// field 0.
			if(result != null){
				Utils.showMessage(LoginActivity.this, "Sua senha ser\u00e1 enviada para o endere\u00e7o " + 
												form.getFields().get(0).getFieldEditView().getText().toString());
			}
			else{
				Utils.showMessage(LoginActivity.this, customerDAO.getErrorMsg());
			}
		}
		
	}
}
