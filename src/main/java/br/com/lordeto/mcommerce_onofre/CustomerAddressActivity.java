/*
 * Shows a form for creating or editing one delivery address: it is prefilled from the session's
 * current address when one is set, and otherwise treated as new. Saving copies the fields back
 * into the address by fixed index (0 description through 10 area code and phone) and runs a
 * background add or update; removing runs a delete. When formDidEndEditingField reports a changed
 * zipcode, a lookup fills street, district, state and city. Each background task shows a modal
 * "Processando" dialog and, on a null result, shows the DAO's error message. The field indices
 * must match the field order of the "customer_address" form file.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Address;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.FormField;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class CustomerAddressActivity extends BaseActivity {
	Form form;
	/**
	 * Starts blank for the new-address case; onCreate swaps in the session's current address when
	 * editing.
	 */
	Address editAddress = new Address();
	/**
	 * Picks the "A" or "U" operation in SaveAddressTask and hides the remove button.
	 */
	Boolean newAddress = false;
	ShoppingSession shoppingSession;
	/**
	 * Last zipcode loaded or looked up, so a lookup runs only when the field text differs from it.
	 */
	String currentCep = "";
	CustomerDAO customerDAO;
	
	public void onPause() {
		Log.v("CustomerAddressActivity", "OnPause");
		
		super.onPause();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_address);
		
		ImageButton top_img = (ImageButton) findViewById(R.id.top_img);
		top_img.setImageResource(R.drawable.nav_top_azul);	
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Cadastro");
		
		form = new Form();
		form.initWithFile(this, "customer_address", "layoutForm");

		shoppingSession = (ShoppingSession) getApplicationContext();
		
		if (shoppingSession.getCurrentAddress() != null) {
			editAddress = shoppingSession.getCurrentAddress();
			currentCep = editAddress.getZipcode();
			form.getFields().get(0).getFieldEditView().setText(editAddress.getDescription());
			form.getFields().get(1).getFieldEditView().setText(editAddress.getZipcode());
			form.getFields().get(2).setChoiceSelected(editAddress.getTypeAddress());
			form.formatChoiceSelected(2);
			form.getFields().get(3).getFieldEditView().setText(editAddress.getStreet());
			form.getFields().get(4).getFieldEditView().setText(editAddress.getNumber());
			form.getFields().get(5).getFieldEditView().setText(editAddress.getComplement());
			form.getFields().get(6).getFieldEditView().setText(editAddress.getDistrict());
			form.getFields().get(7).getFieldEditView().setText(editAddress.getLandMark());
			// The state is stored as a key, so its position in the choice keys selects the display
			// value at that same position. For example, with keys [AC, SP] and state SP, index 1
			// is used for both the shown value and the stored index.
			form.getFields().get(8).setChoiceSelected(form.getFields().get(8).getChoiceValues().get(form.getFields().get(8).getChoiceKeys().indexOf(editAddress.getState())));
			// saveAddress reads this index back to recover the state key, so it must be set
			// alongside the display value.
			form.getFields().get(8).setChoiceSelectedIndex(
				form.getFields().get(8).getChoiceKeys().indexOf(editAddress.getState())
			);
			form.formatChoiceSelected(8);
			form.getFields().get(9).getFieldEditView().setText(editAddress.getCity());
			form.getFields().get(10).getFieldEditView().setText(editAddress.getPhoneAreaCode());
			form.getFields().get(10).getFieldEditView2().setText(editAddress.getPhone());
			// The fields are filled after layout, so the view is scrolled back to the top.
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			scrollView.scrollTo(0, 0);
		} else {
			newAddress = true;
		}
		
		Log.v("valor do mainAddress", editAddress.getMainAddress().toString());
		
		// A delete is offered only for a saved address that is not the main one.
		if (newAddress || editAddress.getMainAddress()) {
			ImageButton btRemoveCustomer = (ImageButton) findViewById(R.id.btRemoveCustomer);
			btRemoveCustomer.setVisibility(View.GONE);
		}
	}
	
	public void saveAddress(View view) {
		// Nothing is copied into the address or sent unless the form validates.
		if (form.validate()) {
			editAddress.setDescription(form.getFields().get(0).getFieldEditView().getText().toString());
			editAddress.setZipcode(form.getFields().get(1).getFieldEditView().getText().toString());
			editAddress.setTypeAddress(form.getFields().get(2).getChoiceSelected());
			editAddress.setStreet(form.getFields().get(3).getFieldEditView().getText().toString());
			editAddress.setNumber(form.getFields().get(4).getFieldEditView().getText().toString());
			editAddress.setComplement(form.getFields().get(5).getFieldEditView().getText().toString());
			editAddress.setDistrict(form.getFields().get(6).getFieldEditView().getText().toString());
			editAddress.setLandMark(form.getFields().get(7).getFieldEditView().getText().toString());
			// The state is saved as its key, taken from the selected index rather than from the
			// displayed text.
			editAddress.setState(form.getFields().get(8).getChoiceKeys().get(form.getFields().get(8).getChoiceSelectedIndex()));
			editAddress.setCity(form.getFields().get(9).getFieldEditView().getText().toString());
			editAddress.setPhoneAreaCode(form.getFields().get(10).getFieldEditView().getText().toString());
			editAddress.setPhone(form.getFields().get(10).getFieldEditView2().getText().toString());
						
			new SaveAddressTask().execute();
		}			
	}
	
	public void removeAddress(View view) {
		new RemoveAddressTask().execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the choice picker. It returns the field position and the chosen option
		// index, each defaulting to -1 when the extra is missing.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				form.choiceSelected(data.getIntExtra("position", -1), data.getIntExtra("choiceIndex", -1));
			}
		}
	}
	
	public void formDidEndEditingField(FormField formField) {
		// Only the zipcode field triggers a lookup. currentCep is updated before the task starts,
		// so finishing the field again with the same text does not refire it.
		if (formField.getFieldName().equals("zipcode") && !currentCep.equals(formField.getFieldEditView().getText().toString())) {
			currentCep = formField.getFieldEditView().getText().toString();
			new GetAddressByCepTask().execute(formField.getFieldEditView().getText().toString());
		}
	}
	
	private class SaveAddressTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog = null;

		@Override
		protected String doInBackground(String... params) {
			// Stored in the activity field so onPostExecute can read its error message.
			customerDAO = new CustomerDAO(shoppingSession);
			String result = null;
			
			// A new address is marked new when the customer is new. The new-customer flag is then
			// cleared before the request is sent, whatever its outcome.
			if (newAddress) {
				if (shoppingSession.getIsNewCustomer()) {
					editAddress.setIsNewAddress(true);
				}
				
				shoppingSession.setIsNewCustomer(false);
				result = customerDAO.addressUpdate(editAddress, "A");
			} else {
				result = customerDAO.addressUpdate(editAddress, "U");
			}
	
			return result;			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(CustomerAddressActivity.this, "", "Processando", true);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			
			if (result != null) {
				// On success the cart's zipcode follows the saved address, and RESULT_OK goes back
				// to the caller.
				shoppingSession.getShoppingCart().setZipCode(editAddress.getZipcode());
				
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				finish();
			} else {
				Utils.showMessage(CustomerAddressActivity.this, customerDAO.getErrorMsg());
			}
		}		
	}
	
	private class RemoveAddressTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog = null;
		
		@Override
		protected String doInBackground(String... params) {
			customerDAO = new CustomerDAO(shoppingSession);
			// "D" asks the DAO to delete this address; a null result means failure.
			return customerDAO.addressUpdate(editAddress, "D");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(CustomerAddressActivity.this, "", "Processando", true);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			
			if (result != null) {
				// Success simply closes the screen without setting a result.
				finish();
			} else {
				Utils.showMessage(CustomerAddressActivity.this, customerDAO.getErrorMsg());
			}
		}		
	}
	
	private class GetAddressByCepTask extends AsyncTask<String, Void, Address> {
		private ProgressDialog progressDialog = null;

		@Override
		protected Address doInBackground(String... params) {
			// A local DAO is used here, so a failed lookup shows no message and the fields stay as
			// typed.
			CustomerDAO customerDAO = new CustomerDAO(shoppingSession);
							
			return customerDAO.getAddressByCep(params[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			progressDialog = ProgressDialog.show(CustomerAddressActivity.this, "", "Processando", true);
		}
		
		@Override
		protected void onPostExecute(Address address) {
			progressDialog.cancel();
			
			if (address != null) {
				form.getFields().get(3).getFieldEditView().setText(address.getStreet());
				form.getFields().get(6).getFieldEditView().setText(address.getDistrict());
				form.getFields().get(8).setChoiceSelected(form.getFields().get(8).getChoiceValues().get(form.getFields().get(8).getChoiceKeys().indexOf(address.getState())));
				form.getFields().get(8).setChoiceSelectedIndex(
					form.getFields().get(8).getChoiceKeys().indexOf(address.getState())
				);
				form.formatChoiceSelected(8);
				form.getFields().get(9).getFieldEditView().setText(address.getCity());
				// Focus moves to the street field, which the lookup has just filled.
				form.getFields().get(3).getFieldEditView().requestFocus();
				Log.v("getAddressByCep click", "cep update");
			}
		}
	}
}
