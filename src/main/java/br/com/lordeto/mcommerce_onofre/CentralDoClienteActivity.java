/*
 * Shows a fixed six-entry customer menu whose row positions decide what a tap does. Positions 0 to
 * 4 open other screens. Position 5 asks for confirmation and then runs LogoutDAOTask. That task
 * shows a progress dialog, calls the customer DAO's logout off the UI thread, and then either
 * closes this screen or shows the DAO's error. The customerDAO field is shared between the task's
 * background and UI-thread steps.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class CentralDoClienteActivity extends BaseActivity{

	private ListView centralClienteListView;
	private ArrayAdapter<String> centralClienteAdapter;
	private CustomerDAO customerDAO;
	ShoppingSession shoppingSession = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate( savedInstanceState );
		shoppingSession = (ShoppingSession) getApplicationContext();
		setContentView( R.layout.central_cliente );
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Central do Cliente");
		
		centralClienteListView = (ListView) findViewById(R.id.centralClienteListView);
		centralClienteAdapter = new centralClienteArrayAdapter(this);
		centralClienteListView.setAdapter( centralClienteAdapter );
		// The order of these adds fixes the positions that the click listener and getView's
		// position 4 check rely on; reordering needs all three changed together.
		centralClienteAdapter.add("Dados Pessoais");
		centralClienteAdapter.add("Meus Pedidos");
		centralClienteAdapter.add("Lista de Compras");
		centralClienteAdapter.add("Endereços Cadastrados");
		centralClienteAdapter.add("Programa de Relacionamento");
		centralClienteAdapter.add("Logout");
		centralClienteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			  @Override
			  public void onItemClick(AdapterView<?> parent,
			    View view, int position, long id) {
				  // i stays null for Logout, which opens a dialog instead, so only positions 0 to
				  // 4 start an activity.
				  Intent i = null;
				  if(position == 0){
					  i = new Intent(CentralDoClienteActivity.this, CreateCustomerActivity.class);
				  } else if(position == 1){
					  i = new Intent(CentralDoClienteActivity.this, MyOrdersActivity.class);
				  } else if(position == 2){
					  i = new Intent(CentralDoClienteActivity.this, ShoppingListActivity.class);
				  } else if(position == 3){
					  i = new Intent(CentralDoClienteActivity.this, CustomerAddressesActivity.class);
				  } else if(position == 4){
					  i = new Intent(CentralDoClienteActivity.this, ExtraBucksActivity.class);
				  } else if(position == 5){
					  AlertDialog.Builder ad = new AlertDialog.Builder(CentralDoClienteActivity.this);
						// Not cancelable, so only Sim or Não closes the dialog.
						ad.setCancelable(false);
					  	ad.setMessage("Realmente deseja fazer logout?");
					  	ad.setPositiveButton("Sim",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// A fresh task is created for each confirmation because an
								// AsyncTask instance can be executed only once.
								new LogoutDAOTask().execute();
							}
						  });
						ad.setNegativeButton("Não",new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
					  	ad.show();
				  }
				  if(i!=null){
					  startActivity(i);
				  }
			  }
		});
		
	}
	
	private class centralClienteArrayAdapter extends ArrayAdapter<String>{
		private final Context context;
		public centralClienteArrayAdapter(Context context) {
			super(context, R.layout.central_cliente_row);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView = convertView;
			
			if ( rowView == null ) {
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.central_cliente_row, parent, false);
			}
			
			// Row 4, "Programa de Relacionamento", gets its own background image; a recycled row
			// gets the usual one back.
			ImageView cellBackground = (ImageView) rowView.findViewById(R.id.cell_background);
			// Both branches set the image because a recycled row may have been row 4 before.
			if (position == 4) {
				cellBackground.setImageResource(R.drawable.bg_linha_table_mais_vermelha);
			} else {
				cellBackground.setImageResource(R.drawable.bg_linha_table_mais);
			}
			
			// The font is loaded from assets on every getView call, for each row shown.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
			String title = getItem( position );	
			TextView description = (TextView) rowView.findViewById( R.id.description );
			description.setTypeface(tf);
			description.setText( title );		
			
			return rowView;
		}
	}
	
	private class LogoutDAOTask extends
	AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog = null;
		
		@Override
		protected String doInBackground(String... params) {
			
			// The DAO is kept in the field so onPostExecute can read its error message after a
			// failed logout.
			customerDAO = new CustomerDAO(shoppingSession);
			return customerDAO.logout();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown on the UI thread before doInBackground starts; the true argument makes it
			// indeterminate.
			progressDialog = ProgressDialog.show(CentralDoClienteActivity.this, "",
					"Processando", true);
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.cancel();
			// A non-null logout result counts as success and closes this menu; null shows the
			// DAO's error and the menu stays open.
			if (result != null) {
				finish();
			} else {
				Utils.showMessage(CentralDoClienteActivity.this, customerDAO.getErrorMsg());
			}
		}
	}
	
}
