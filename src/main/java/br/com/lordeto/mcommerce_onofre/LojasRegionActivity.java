/*
 * Lists store regions and opens LojasActivity for the tapped region, passing its id as the
 * "regionId" extra. LojasDAOTask loads the regions off the main thread and adds them to an adapter
 * that starts empty. On success the progress bar is hidden and the list shown. A null result shows
 * a connection-error dialog that cannot be cancelled. onDestroy cancels the task only while it is
 * pending or running.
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

import br.com.lordeto.mcommerce_onofre.shopping.LojaRegion;
import br.com.lordeto.mcommerce_onofre.shopping.LojasDAO;

import java.util.ArrayList;

public class LojasRegionActivity extends BaseActivity {
	private ArrayAdapter<LojaRegion> lojasRegionAdapter;  
	private ListView mainListView ; 
	private LojasDAOTask lojasDAOTask;
	ProgressBar progressBar;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.lojas_region);
		  
		  TextView tvTitle = (TextView)findViewById(R.id.title);
		  tvTitle.setText("Nossas Lojas");
		  mainListView = (ListView) findViewById( R.id.mainListView );
	      lojasRegionAdapter = new LojasRegionArrayAdapter(this);
	      mainListView.setAdapter( lojasRegionAdapter );
	      progressBar = (ProgressBar)findViewById(R.id.progressBar);
	       
	      mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    			Intent i = new Intent(LojasRegionActivity.this, LojasActivity.class);
					// The region id is the only data passed on, and LojasActivity reads it back
					// under the same "regionId" key.
					i.putExtra("regionId", lojasRegionAdapter.getItem(position).getRegionId());
	    		    startActivity(i); 
	    	  }
	    	});
	      
	      // The regions load once, from onCreate. Only onDestroy cancels it.
	      lojasDAOTask = new LojasDAOTask();
	      lojasDAOTask.execute();
	  }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
        // Cancelling only a pending or running task means onPostExecute will not touch the views
        // of a destroyed screen, while a finished task is left alone.
        if(	lojasDAOTask.getStatus() == AsyncTask.Status.PENDING || 
        		lojasDAOTask.getStatus() == AsyncTask.Status.RUNNING ){
        	lojasDAOTask.cancel(true);
        }
	}
	
	private class LojasRegionArrayAdapter extends ArrayAdapter<LojaRegion>{
		private final Context context;
		
		public LojasRegionArrayAdapter(Context context) {
            super(context, R.layout.lojas_region_row);
            this.context = context;
        }
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View rowView = convertView;
            
            // A new row is inflated only when no recycled view is supplied; the description is set
            // on every call.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.lojas_region_row, parent, false);
            }
            
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
            
            LojaRegion lojaRegion = this.getItem(position);
            
            TextView mTitle = (TextView)rowView.findViewById(R.id.lojasRegionDesc);
            mTitle.setTypeface(tf);
            mTitle.setText(lojaRegion.getRegionDesc());
            
            return rowView;
        }
	}
	
	private class LojasDAOTask extends AsyncTask<String, Void, ArrayList<LojaRegion>>{
		
		@Override
		protected ArrayList<LojaRegion> doInBackground(String... params) {
			LojasDAO lojasDAO = new LojasDAO();
			// getRegions takes no argument, so the region list does not depend on anything from
			// the intent.
			return lojasDAO.getRegions();
		}
		
		@Override
		protected void onPostExecute(ArrayList<LojaRegion> lojas) {
			// Null marks a failed load; an empty list is treated as success and shows no rows.
			if(lojas!= null){
				for(LojaRegion lojaRegion:lojas){
					lojasRegionAdapter.add(lojaRegion);
				}  
				progressBar.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);
			}
			else{
				AlertDialog ad = new AlertDialog.Builder(LojasRegionActivity.this).create(); 
				ad.setCancelable(false); // This blocks the 'BACK' button 
				ad.setMessage("Erro de conex\u00e3o"); 
				ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() { 
				    @Override 
				    public void onClick(DialogInterface dialog, int which) { 
				        // After dismissal the progress bar stays visible and nothing is loaded
				        // again.
				        dialog.dismiss();
				    } 
				}); 
				ad.show();
			}
		}
		
	}
}
