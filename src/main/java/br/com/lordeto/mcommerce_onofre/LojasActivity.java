/*
 * Lists the stores of one region, whose id arrives as the "regionId" intent extra, and opens a map
 * screen for the tapped store. LojasDAOTask fetches the list off the main thread and fills the
 * adapter in onPostExecute. The list is shown and the progress bar hidden only when the fetch
 * succeeds. On failure a dialog that cannot be cancelled reports a connection error and the list
 * stays hidden. The chosen store is passed on through the shared ShoppingSession, not through the
 * intent.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.shopping.Loja;
import br.com.lordeto.mcommerce_onofre.shopping.LojasDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

public class LojasActivity extends BaseActivity {
	private ArrayAdapter<Loja> lojasAdapter;  
	private ListView mainListView ;  
	private ProgressBar progressBar;
	private LojasDAOTask lojasDAOTask;
	private String regionId;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.lojas);

		  TextView tvTitle = (TextView)findViewById(R.id.title);
		  tvTitle.setText("Nossas Lojas");
		  mainListView = (ListView) findViewById( R.id.mainListView );
	      lojasAdapter = new LojasArrayAdapter(this);
	      mainListView.setAdapter( lojasAdapter );
	      mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	  			ShoppingSession shoppingSession = (ShoppingSession)getApplicationContext();
	    		// The tapped Loja becomes the session's current store before StoreMapActivity
	    		// starts, since the intent carries no extras.
	    		shoppingSession.setCurrentStore(lojasAdapter.getItem(position));
	    	    Intent i = new Intent(LojasActivity.this, StoreMapActivity.class);
	    	    startActivity(i); 
	    	  }
	    	});
	      progressBar = (ProgressBar)findViewById(R.id.progressBar);
	      lojasDAOTask = new LojasDAOTask();
	      // The load runs once, from onCreate, and is cancelled only when the screen is destroyed.
	      lojasDAOTask.execute();
	  }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
        // Only a pending or running task is cancelled. After cancel(true), onPostExecute is
        // skipped, so the destroyed screen's views are not touched.
        if(	lojasDAOTask.getStatus() == AsyncTask.Status.PENDING || 
        	lojasDAOTask.getStatus() == AsyncTask.Status.RUNNING ){
        	lojasDAOTask.cancel(true);
        }
	}
	
	private class LojasArrayAdapter extends ArrayAdapter<Loja>{
		private final Context context;
		
		public LojasArrayAdapter(Context context) {
            // The adapter starts empty; rows are added only when LojasDAOTask finishes.
            super(context, R.layout.lojas_row);
            this.context = context;
        }
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View rowView = convertView;
            
            // A recycled convertView already has the row layout, so it is inflated only when none
            // is given, and every field below is reset each time.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.lojas_row, parent, false);
            }
            
            // The font is loaded from the app's assets for every row that is drawn.
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
            Loja loja = this.getItem(position);
            
            TextView mTitle = (TextView)rowView.findViewById(R.id.lojas_desc);
            mTitle.setTypeface(tf);
            mTitle.setText(loja.getDescription());
            
            
            mTitle = (TextView)rowView.findViewById(R.id.lojas_district);
            mTitle.setTypeface(tf);
            mTitle.setText(loja.getAddress());
            
            mTitle = (TextView)rowView.findViewById(R.id.lojas_address);
            mTitle.setTypeface(tf);
            mTitle.setText(loja.getAddress());
            
            mTitle = (TextView)rowView.findViewById(R.id.lojas_phone);
            mTitle.setTypeface(tf);
            mTitle.setText(loja.getPhone());
            
            return rowView;
        }
	}
	
	private class LojasDAOTask extends AsyncTask<String, Void, ArrayList<Loja>>{
		
		@Override
		protected ArrayList<Loja> doInBackground(String... params) {
			LojasDAO lojasDAO = new LojasDAO();
			// The region id is read from the starting intent at call time; if the extra is
			// missing, getLojas receives null.
			return lojasDAO.getLojas(getIntent().getStringExtra("regionId"));
		}
		
		@Override
		protected void onPostExecute(ArrayList<Loja> lojas) {
			// A null list marks a failed fetch, while an empty list still counts as success and
			// shows an empty list.
			if(lojas!= null){
				for(Loja loja:lojas){
					lojasAdapter.add(loja);
				}
				progressBar.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			}
			else{
				AlertDialog ad = new AlertDialog.Builder(LojasActivity.this).create(); 
				ad.setCancelable(false); // This blocks the 'BACK' button 
				ad.setMessage("Erro de conex\u00e3o"); 
				ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() { 
				    @Override 
				    public void onClick(DialogInterface dialog, int which) { 
				        // Dismissing leaves the progress bar on screen and does not retry the
				        // load.
				        dialog.dismiss();
				    } 
				}); 
				ad.show();
			}
		}
		
	}
}
