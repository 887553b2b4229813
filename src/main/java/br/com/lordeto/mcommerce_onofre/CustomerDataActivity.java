/*
 * Shows the customer registration form and saves it through CustomerDAO. onCreate builds a
 * person-type-specific form ("PF" or the other type) and, when a customer is logged in, fills it
 * from the current customer's data. saveCustomerData validates the form, copies its fields into a
 * fresh data object on the customer and starts CustomerDAOTask. The task then creates or updates
 * the customer off the UI thread. A new customer is sent on to CustomerAddressActivity with
 * request code 3, and onActivityResult turns that screen's OK into this activity's own OK result.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerPF;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerPJ;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class CustomerDataActivity extends BaseActivity {
	/**
	 * Set to true only in doInBackground, when the session has no logged-in customer;
	 * onPostExecute reads it to decide between opening the address screen and finishing.
	 */
	Boolean newCustomer = false;
	CustomerDAO customerDAO;
	ShoppingSession shoppingSession;
	/**
	 * Taken from the session's current customer; its type person decides which form, field indices
	 * and data object (PF or PJ) every method here uses.
	 */
	Customer customer;
	Form form;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customer_data);
		((ImageButton) findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_azul);			
		((TextView) findViewById(R.id.title)).setText("Cadastro");

		shoppingSession = ((ShoppingSession) getApplicationContext());
		customer = shoppingSession.getCurrentCustomer();
		
		form = new Form();
	    LinearLayout layoutForm = (LinearLayout)findViewById(R.id.layoutForm);
	    RelativeLayout.LayoutParams p;
	    // Screen density, used to turn the fixed form heights below from dp into pixels.
	    final float scale = getResources().getDisplayMetrics().density;
		if(customer.getTypePerson().equals("PF")) {
			// ajusta o tamanho do layoutForm
		    p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (490 * scale + 0.5f));
		    layoutForm.setLayoutParams(p);
			
			// The field indices used in onCreate and saveCustomerData follow the field order this
			// form file defines, so reordering its fields means updating every get(n) below.
			form.initWithFile(this, "customer_pf", "layoutForm");
			form.getFields().get(0).setFieldLabel("Física");
		} else {
			// ajusta o tamanho do layoutForm
		    p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (390 * scale + 0.5f));
		    layoutForm.setLayoutParams(p);			
			
			form.initWithFile(this, "customer_pj", "layoutForm");
			form.getFields().get(0).setFieldLabel("Jurídica");
		}
		
		TextView t = form.getFields().get(0).getFieldTextView();
		t.setText(form.getFields().get(0).getFieldLabel());
		// Field 0 carries the person type: its text view shows the label just set, and choice 0 is
		// marked as selected.
		form.selectChoice(0);
		
		final ScrollView scrollView = ((ScrollView) findViewById(R.id.scrollView));
        // Posted so the scroll runs after the layout pass; scrolling immediately could happen
        // before the form's height is known.
        scrollView.post(new Runnable() { 
        	public void run() { 
        		scrollView.scrollTo(0, 0); 
            } 
        });
		
		// se tem um cliente logado, preenche os campos
		if(shoppingSession.getCustomer() != null) {
			if(customer.getTypePerson().equals("PF")) {
				form.getFields().get(1).getFieldEditView().setText(customer.getDataPF().getFirstName());
				form.getFields().get(2).getFieldEditView().setText(customer.getDataPF().getLastName());
				form.getFields().get(3).getFieldEditView().setText(customer.getDataPF().getCpf());				
				form.getFields().get(4).getFieldEditView().setText(customer.getDataPF().getRg());
				// Birth date and gender are choice fields: the stored value is set first, and
				// formatChoiceSelected then renders it in the field.
				form.getFields().get(5).setChoiceSelected(customer.getDataPF().getBirthDate());
				form.formatChoiceSelected(5);
				form.getFields().get(6).setChoiceSelected(customer.getDataPF().getGender());
				form.formatChoiceSelected(6);
				form.getFields().get(7).getFieldEditView().setText(customer.getDataPF().getPhoneAreaCode());
				form.getFields().get(7).getFieldEditView2().setText(customer.getDataPF().getPhone());				
				form.getFields().get(8).getFieldEditView().setText(customer.getDataPF().getCellPhoneAreaCode());
				form.getFields().get(8).getFieldEditView2().setText(customer.getDataPF().getCellPhone());				
			} else {
				form.getFields().get(1).getFieldEditView().setText(customer.getDataPJ().getRazaoSocial());
				form.getFields().get(2).getFieldEditView().setText(customer.getDataPJ().getNomeFantasia());
				form.getFields().get(3).getFieldEditView().setText(customer.getDataPJ().getCnpj());
				form.getFields().get(4).getFieldEditView().setText(customer.getDataPJ().getInscricaoEstadual());
				form.getFields().get(5).getFieldEditView().setText(customer.getDataPJ().getPhoneAreaCode());
				form.getFields().get(5).getFieldEditView2().setText(customer.getDataPJ().getPhone());				
				form.getFields().get(6).getFieldEditView().setText(customer.getDataPJ().getCellPhoneAreaCode());
				form.getFields().get(6).getFieldEditView2().setText(customer.getDataPJ().getCellPhone());				
			}
		}
	}
	
	/**
	 * Invalid input shows the form's error message and sends nothing. Valid input overwrites the
	 * customer's data and saves it asynchronously.
	 */
	public void saveCustomerData(View v) {
		if(form.validate()) {
			// The login name comes from field 1 for both types: the first name for PF, the razão
			// social for PJ.
			customer.setLoginName(form.getFields().get(1).getFieldEditView().getText().toString());
			if(customer.getTypePerson().equals("PF")) {
				// A new CustomerPF replaces the earlier data object, so the saved data holds only
				// what the form supplies.
				customer.setDataPF(new CustomerPF());
				customer.getDataPF().setFirstName(form.getFields().get(1).getFieldEditView().getText().toString());
				customer.getDataPF().setLastName(form.getFields().get(2).getFieldEditView().getText().toString());
				customer.getDataPF().setCpf(form.getFields().get(3).getFieldEditView().getText().toString());				
				customer.getDataPF().setRg(form.getFields().get(4).getFieldEditView().getText().toString());
				customer.getDataPF().setBirthDate(form.getFields().get(5).getChoiceSelected());
				customer.getDataPF().setGender(form.getFields().get(6).getChoiceSelected());
				customer.getDataPF().setPhoneAreaCode(form.getFields().get(7).getFieldEditView().getText().toString());
				customer.getDataPF().setPhone(form.getFields().get(7).getFieldEditView2().getText().toString());				
				customer.getDataPF().setCellPhoneAreaCode(form.getFields().get(8).getFieldEditView().getText().toString());
				customer.getDataPF().setCellPhone(form.getFields().get(8).getFieldEditView2().getText().toString());				
			} else {
				customer.setDataPJ(new CustomerPJ());
				customer.getDataPJ().setRazaoSocial(form.getFields().get(1).getFieldEditView().getText().toString());
				customer.getDataPJ().setNomeFantasia(form.getFields().get(2).getFieldEditView().getText().toString());
				customer.getDataPJ().setCnpj(form.getFields().get(3).getFieldEditView().getText().toString());
				customer.getDataPJ().setInscricaoEstadual(form.getFields().get(4).getFieldEditView().getText().toString());
				customer.getDataPJ().setPhoneAreaCode(form.getFields().get(5).getFieldEditView().getText().toString());
				customer.getDataPJ().setPhone(form.getFields().get(5).getFieldEditView2().getText().toString());				
				customer.getDataPJ().setCellPhoneAreaCode(form.getFields().get(6).getFieldEditView().getText().toString());
				customer.getDataPJ().setCellPhone(form.getFields().get(6).getFieldEditView2().getText().toString());				
			}
			new CustomerDAOTask().execute();
		} else {
			Utils.showMessage(this, form.getErrorMsg());
		}			
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent   data) {
    	// se uma das activities defininu uma escolha, marca o item selecionado
    	if(requestCode == 1 && resultCode == RESULT_OK) {
    		// Request code 1 comes back from a choice screen; "position" is the form field and
    		// "choiceIndex" the picked option, both -1 when missing.
    		form.choiceSelected(data.getIntExtra("position", -1), data.getIntExtra("choiceIndex", -1));
    	}
    	// se uma das activities retornou e é para sair da activity com o resultado
        else if(requestCode == 3 && resultCode == RESULT_OK) {
        	// Request code 3 is the address screen that onPostExecute opens for a new customer;
        	// its OK closes this screen with OK too, passing the success back up.
        	Intent returnIntent = new Intent();
        	setResult(RESULT_OK,returnIntent);        	
    		finish();
    	}
    	// se uma das activities definiu uma data, marca o item selecionado
    	else if(requestCode == 4 && resultCode == RESULT_OK) {
    		// Request code 4 returns a date string for the form field at "position".
    		form.dateSelected(data.getIntExtra("position", -1), data.getStringExtra("selectedDate"));
    	}
	}

	
	// classe privada para acessar o serviço de cliente
	private class CustomerDAOTask extends AsyncTask<String, Void, String> {
	    /**
	     * Shown in onPreExecute and cancelled in onPostExecute, which both run on the UI thread.
	     */
	    private ProgressDialog progressDialog = null;

		// antes da execução do serviço demonstra a msg processando	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
            progressDialog = ProgressDialog.show(CustomerDataActivity.this, "", "Processando", true);
	    }
		 
		// chama o serviço
		@Override
		protected String doInBackground(String... params) {
			// Kept in the activity field so onPostExecute can read its error message after a
			// failed call.
			customerDAO = new CustomerDAO(shoppingSession);

			String result;
			// A session with no logged-in customer means a registration, so the customer is
			// created; otherwise the existing record is updated.
			if(shoppingSession.getCustomer() == null) {
				newCustomer = true;
				result = customerDAO.createCustomer(customer);
			} else {
				result = customerDAO.updateCustomer(customer);
			}

			return result;
		}
		
		// caso tudo tenha ocorrido bem, segue para o endereço (cliente novo) ou retorna o resultado
		@Override
		protected void onPostExecute(final String result) {
			progressDialog.cancel();
	        // Success needs a non-null result equal to "OK", compared case-insensitively. Any
	        // other result, null included, shows the DAO's error message and leaves the form open
	        // for editing.
	        if(result != null && result.equalsIgnoreCase("OK")) { 
	        	if(newCustomer) {
	        		// The new customer's first address: no earlier address may be edited instead.
	        		shoppingSession.setCurrentAddress(null);
	        		Intent i = new Intent(CustomerDataActivity.this, CustomerAddressActivity.class);
		            // Request code 3 makes onActivityResult finish this activity once the address
		            // is saved.
		            startActivityForResult(i, 3);
	        	} else {
	            	Intent returnIntent = new Intent();
	            	setResult(RESULT_OK,returnIntent);        	
	        		finish();
	        	}
	        }
			else {
				Utils.showMessage(CustomerDataActivity.this, customerDAO.getErrorMsg());
			}
			
		}
	}	
	
}
