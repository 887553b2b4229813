/*
 * Lists the customer's delivery addresses, reloading them from CustomerDAO on every resume and
 * cancelling that load on pause if it has not finished. Each row tags its edit button and its
 * container with its Address, so the click handlers recover the address from the tapped view. When
 * started with a "currentCep" extra, tapping a row makes that address the customer's and the
 * cart's, then returns whether the zipcode changed. Without that extra, tapping a row does
 * nothing. Adding and editing open CustomerAddressActivity through the session's current address.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Address;
import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCart;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

public class CustomerAddressesActivity extends BaseActivity {
	ProgressBar progressBar;
	Customer customer;
	CustomerDAO customerDAO;
	private ListView mainList;
	private ArrayAdapter<Address> listAdapter;
	ShoppingSession shoppingSession;
	private RelativeLayout mainRelative;
	private ShoppingCart shoppingCart = null;
	/**
	 * Kept so onPause can cancel a load still in flight.
	 */
	private CustomerDAOTask customerDAOTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customer_addresses);
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Endereços de Entrega");

		mainList = (ListView) findViewById(R.id.mainListViewAddresses);
		listAdapter = new CustomerAddressesArrayAdapter(this);
		mainList.setAdapter(listAdapter);
		
		shoppingSession = (ShoppingSession) getApplicationContext();
		shoppingCart = shoppingSession.getShoppingCart();
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	public void chooseAddress(View view) {
		if (this.getIntent().hasExtra("currentCep")) {
			// The chosen address becomes the customer's, and its zipcode becomes the cart's.
			shoppingSession.getCustomer().setAddress((Address) view.getTag());
			shoppingCart.setZipCode(((Address) view.getTag()).getZipcode());
			
			Intent returnIntent = new Intent();
			// changedCep is true when the picked zipcode differs from the one passed in. For
			// example, "01000000" passed and "02000000" picked gives true.
			returnIntent.putExtra("changedCep", this.getIntent().getStringExtra("currentCep").equals(((Address) view.getTag()).getZipcode()) ? false : true);
			setResult(RESULT_OK, returnIntent);
			
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// An AsyncTask instance runs only once, so each resume builds a new one. This also makes
		// the list reflect edits made in CustomerAddressActivity.
		customerDAOTask = new CustomerDAOTask();
		customerDAOTask.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Only an unfinished task is cancelled. A cancelled AsyncTask skips onPostExecute, so the
		// list is left as it was.
		if (customerDAOTask.getStatus() == AsyncTask.Status.PENDING || customerDAOTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			customerDAOTask.cancel(true);
		}
	}
    
	/**
	 * The session's current address is cleared here, so CustomerAddressActivity opens in
	 * new-address mode whatever address was edited before.
	 */
	public void addAddress(View view) {
		shoppingSession.setCurrentAddress(null);
		startActivity(new Intent(CustomerAddressesActivity.this, CustomerAddressActivity.class));
	}
	
	/**
	 * The address is handed over through the session and stays there, so a screen recreated by a
	 * rotation still edits it; the callers that open a new address clear it.
	 */
	public void editAddress(View view) {
		shoppingSession.setCurrentAddress((Address) view.getTag());
		startActivity(new Intent(CustomerAddressesActivity.this, CustomerAddressActivity.class));
	}
	
	private class CustomerAddressesArrayAdapter extends ArrayAdapter<Address> {
		private final Context context;
	 
		public CustomerAddressesArrayAdapter(Context context) {
			super(context, R.layout.customer_addresses_row);
			this.context = context;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound in place; a new row is inflated only when none is offered.
			View rowView = convertView;
			
			if (rowView == null) {
				LayoutInflater layoutInflater = LayoutInflater.from(context);
				rowView = layoutInflater.inflate(R.layout.customer_addresses_row, parent, false);
			}
			
			// The typeface is built from the asset on every call, and is then applied to each text
			// view of the row.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
 
			Address address = getItem(position);
			
			ImageButton btEdit = (ImageButton) rowView.findViewById(R.id.btEdit);
			// The row's Address rides on the view tag, and editAddress and chooseAddress read it
			// from the tapped view.
			btEdit.setTag(address);
			
			// The field is overwritten on each bind, so it refers only to the last row bound.
			mainRelative = (RelativeLayout) rowView.findViewById(R.id.mainRelative);
			mainRelative.setTag(address);			
			
			TextView customerAddressesDescription = (TextView) rowView.findViewById(R.id.addresses_desc);
			customerAddressesDescription.setTypeface(tf);
			customerAddressesDescription.setText(address.getDescription());
			
			TextView customerAddressesAddress = (TextView) rowView.findViewById(R.id.addresses_address);
			customerAddressesAddress.setTypeface(tf);
			
			// Street, number and landmark are shown on one line, e.g. "Rua A, 10 Bloco B".
			customerAddressesAddress.setText(address.getStreet() + ", " + address.getNumber() + " " + address.getLandMark());
			
			TextView customerAddressesDistrict = (TextView) rowView.findViewById(R.id.addresses_district);
			customerAddressesDistrict.setTypeface(tf);
			customerAddressesDistrict.setText(address.getDistrict());
			
			TextView customerAddressesPhone = (TextView) rowView.findViewById(R.id.addresses_phone);
			customerAddressesPhone.setTypeface(tf);
			// Formatted as "Tel.: (11) 55551234".
			customerAddressesPhone.setText("Tel.: (" + address.getPhoneAreaCode() + ") " + address.getPhone());
			
			TextView customerAddressesStateCep = (TextView) rowView.findViewById(R.id.addresses_state_cep);
			customerAddressesStateCep.setTypeface(tf);
			// Formatted as "City, ST - zipcode".
			customerAddressesStateCep.setText(address.getCity() + ", " + address.getState() + " - " + address.getZipcode());
			
			return rowView;
		}
	}
	
	private class CustomerDAOTask extends AsyncTask<String, Void, ArrayList<Address>> {
		@Override
		protected ArrayList<Address> doInBackground(String... params) {
			customerDAO = new CustomerDAO(shoppingSession);
			return customerDAO.getAddresses();
		}
		
		@Override
		protected void onPostExecute(ArrayList<Address> customerAddresses) {
			// On success the list is replaced as a whole and shown in place of the progress bar.
			// On null the error message is shown and the progress bar stays.
			if (customerAddresses != null) {
				listAdapter.clear();
				
				for (Address address : customerAddresses) {
					listAdapter.add(address);
				}
				
				progressBar.setVisibility(View.GONE);			
				mainList.setVisibility(View.VISIBLE);
			} else {
				Utils.showMessage(CustomerAddressesActivity.this, customerDAO.getErrorMsg());
			}
		}
	}
}
