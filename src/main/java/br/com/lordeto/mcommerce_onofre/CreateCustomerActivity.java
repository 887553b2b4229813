/*
 * First step of registering or editing a customer: email, password and person type. onCreate
 * builds two forms from the "create_customer" and "customer_type" definitions and pre-fills them
 * when the session already holds a customer. createCustomer validates the form, copies the values
 * into customer, and runs a background isCustomer check on the email. On a non-null result the
 * customer becomes the session's current customer and CustomerDataActivity opens with request code
 * 3; when it returns RESULT_OK, this screen passes RESULT_OK back and finishes too.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.FormField;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class CreateCustomerActivity extends BaseActivity {
	
	Form form;
	Form formTypePerson;
	CustomerDAO customerDAO;
	Customer customer;
	ShoppingSession shoppingSession;
	String currentPassword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_customer);
		
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(R.drawable.nav_top_azul);
		
		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("Cadastro");
		
		form = new Form();
		form.initWithFile(this, "create_customer", "layoutForm");
		
		formTypePerson = new Form();
		formTypePerson.initWithFile(this, "customer_type", "layoutFormTypePerson");
		// Choice 0 is the default and means PF in createCustomer.
		formTypePerson.selectChoice(0);

		shoppingSession = (ShoppingSession) getApplicationContext();

		if (shoppingSession.getCustomer() != null) {

			customer = shoppingSession.getCustomer();

			// Fields are read by position: 0 email, 1 password, 2 confirmation, so the definition
			// file's field order must match.
			FormField email = form.getFields().get(0);
			email.getFieldEditView().setText(customer.getEmail());

			// Kept so createCustomer can tell whether the password was edited.
			currentPassword = customer.getPassword();

			FormField password = form.getFields().get(1);
			password.getFieldEditView().setText(customer.getPassword());

			FormField confirmPassword = form.getFields().get(2);
			confirmPassword.getFieldEditView().setText(
					customer.getPassword());
			
			Log.v("typePerson", " = " + customer.getTypePerson());
			
			// Only "PJ" selects choice 1; any other value keeps choice 0.
			if(customer.getTypePerson().equals("PJ")){
				formTypePerson.selectChoice(1);
			}

		} else {
			// For a new customer currentPassword stays null, so equals fails and any typed
			// password is stored.
			customer = new Customer();
		}
		
	}
	
	public void createCustomer(View v) {
		
		if (form.validate()) {
			// é um novo cadastro
			if (shoppingSession.getCustomer() == null) {
				// The new-customer flag is set only when no customer was in the session.
				shoppingSession.setIsNewCustomer(true);
			}
			
			FormField field = form.getFields().get(0);
			customer.setEmail(field.getFieldEditView().getText().toString());
			
			field = form.getFields().get(1);
			
			// An unchanged password is not written back, so customer keeps the value it already
			// had.
			if(!field.getFieldEditView().getText().toString().equals(currentPassword)) {
				customer.setPassword(field.getFieldEditView().getText().toString());
			}
			
			field = formTypePerson.getFields().get(0);
			// A selected first choice gives "PF"; otherwise "PJ".
			if (field.getFieldSelected()) {
				customer.setTypePerson("PF");
			} else {
				customer.setTypePerson("PJ");
			}
			
			new CreateCustomerDAOTask().execute();
			
		} else {
			Utils.showMessage(this, form.getErrorMsg());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Check which request we're responding to
	  if (requestCode == 3) {
	     // Make sure the request was successful
	     if (resultCode == RESULT_OK) {
	    	Intent returnIntent = new Intent();
	     	setResult(RESULT_OK, returnIntent);
	     	finish();
	     }
	  }
	}
	
	private class CreateCustomerDAOTask extends
	AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog = null;
		
		@Override
		protected String doInBackground(String... params) {
			
			customerDAO = new CustomerDAO(shoppingSession);
			// The DAO is stored in the field so onPostExecute can read its error message.
			return customerDAO.isCustomer(customer.getEmail());
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = ProgressDialog.show(CreateCustomerActivity.this, "",
					"Processando", true);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			// A null result is treated as failure and the DAO's error is shown; the customer is
			// not passed on.
			if (result != null) {
				
				// vai para próxima tela para completar o cadastro
				shoppingSession.setCurrentCustomer(customer);
				Intent i = new Intent(CreateCustomerActivity.this,
						CustomerDataActivity.class);
				// Request code 3 is the one onActivityResult checks to pass a successful result
				// back.
				startActivityForResult(i,3);

			} else {
				Utils.showMessage(CreateCustomerActivity.this, customerDAO.getErrorMsg());
			}
		}
	}
}
