/*
 * Shows a fixed menu of eight labels and sends each tapped position to a screen, a web page or an
 * e-mail chooser. The click handler checks positions 0 to 7, which only line up with the labels
 * because of the order of the add calls at the end of onCreate. The customer center needs a
 * customer in the ShoppingSession. Without one, LoginActivity is started with request code 1, and
 * onActivityResult opens the customer center when login returns RESULT_OK and the session then
 * holds a customer.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class MoreInfoActivity extends BaseActivity {
	private ArrayAdapter<String> moreInfoAdapter;  
	private ListView moreInfoListView; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  setContentView(R.layout.more_info);
		  
		  TextView tvTitle = (TextView)findViewById(R.id.title);
		  tvTitle.setText("Mais Op\u00e7\u00f5es");
		  moreInfoListView = (ListView) findViewById( R.id.moreInfoListView );
		  moreInfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	  @Override
	    	  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    		  
	    		  // Each position matches the label added at that index below, so reordering the
	    		  // add calls without changing these checks sends taps to the wrong target.
	    		  if(position == 0){
	    			  Intent i = new Intent(MoreInfoActivity.this, LojasRegionActivity.class);
	    	    	  startActivity(i);
	    		  }
	    		  
	    		  if(position == 1){//Central do Cliente
	    			  ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();
		    		  Customer customer = shoppingSession.getCustomer();
		    		  // A null customer means no one is logged in, so login runs first and
		    		  // onActivityResult continues the flow under request code 1.
		    		  if (customer == null) {
		    		      Intent i = new Intent(MoreInfoActivity.this, LoginActivity.class);
		    		      startActivityForResult(i, 1);
		    		  }
		    		  else{
		    			  Intent i = new Intent(MoreInfoActivity.this, CentralDoClienteActivity.class);
			    		  startActivity(i);
		    		  }
	    	    	  
	    		  }
	    		  
	    		  if(position == 2){//Fale Conosco
	    			    // The ACTION_SEND intent has type text/html, the recipient in EXTRA_EMAIL
	    			    // and empty subject, body and CC.
	    			    Intent intent = new Intent(android.content.Intent.ACTION_SEND);

	    			    String[] recipients={"sac@farmacia.example"};
	    			    intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	    			    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	    			    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
	    			    intent.putExtra(android.content.Intent.EXTRA_CC, "");
	    			    intent.setType("text/html");
	    			   
	    			    // createChooser lets the user pick the e-mail app instead of relying on a
	    			    // default.
	    			    startActivity(Intent.createChooser(intent, "Enviar Email"));
	    			    // The menu finishes right after launching the chooser, so leaving the
	    			    // e-mail app returns to the screen below this one.
	    			    MoreInfoActivity.this.finish();
	    		  }
	    		  
	    		  if(position == 3){//Fale com o Farmacêutico
	    			    // This builds the same intent as position 2, with the same recipient and
	    			    // empty fields.
	    			    Intent intent = new Intent(android.content.Intent.ACTION_SEND);

	    			    String[] recipients={"sac@farmacia.example"};
	    			    intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	    			    intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	    			    intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
	    			    intent.putExtra(android.content.Intent.EXTRA_CC, "");
	    			    intent.setType("text/html");
	    			   
	    			    startActivity(Intent.createChooser(intent, "Enviar Email"));
	    			    MoreInfoActivity.this.finish();
	    		  }
	    		  
	    		  if(position == 4){//Facebook
	    			  Intent i = new Intent(MoreInfoActivity.this, WebViewActivity.class);
	    			  // The URL travels under an extra key that names the page, and
	    			  // WebViewActivity receives one of two different keys depending on the entry.
	    			  i.putExtra("Facebook", "http://www.facebook.com/PaginaExemploLoja");
	    			  startActivity(i);
	    		  }
	    		  
	    		  if(position == 5){//Twitter
	    			  Intent i = new Intent(MoreInfoActivity.this, WebViewActivity.class);
	    			  i.putExtra("Twitter", "https://twitter.com/exemploloja");
	    			  startActivity(i);
	    		  }
	    		  
	    		  if(position == 6){//Quem Somos
	    			  Intent i = new Intent(MoreInfoActivity.this, WhoWeAreActivity.class);
	    	    	  startActivity(i);
	    		  }
	    		  
	    		  if(position == 7){//Sobre
	    			  Intent i = new Intent(MoreInfoActivity.this, AboutActivity.class);
	    	    	  startActivity(i);
	    		  }
	    	  }
	    	});
	       
	      moreInfoAdapter = new MoreInfoArrayAdapter(this);
	      moreInfoListView.setAdapter( moreInfoAdapter );
	      
	      // These eight adds set the positions 0 to 7 that the click handler matches.
	      moreInfoAdapter.add("Nossas Lojas");
	      moreInfoAdapter.add("Central do Cliente");
	      moreInfoAdapter.add("Fale Conosco");
	      moreInfoAdapter.add("Fale com o Farmacêutico");
	      moreInfoAdapter.add("Facebook");
	      moreInfoAdapter.add("Twitter");
	      moreInfoAdapter.add("Quem Somos");
	      moreInfoAdapter.add("Sobre");
	  }
	
	   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		   super.onActivityResult(requestCode, resultCode, data);

		   // Only a successful return from request 1 continues, and the customer is read again
		   // from the session; if it is still null, nothing opens.
		   if(resultCode == RESULT_OK && requestCode == 1){
			   ShoppingSession shoppingSession = (ShoppingSession)getApplicationContext();
	    	   Customer customer = shoppingSession.getCustomer();//pega os dados do cliente da session
	       
	    	   if(customer != null){
	    		   Intent intent = new Intent(this, CentralDoClienteActivity.class);
				   startActivity(intent);
	    		   
	    	   }
		   }
	   }
	
	private class MoreInfoArrayAdapter extends ArrayAdapter<String> {
		private final Context context;
		
		public MoreInfoArrayAdapter(Context context) {
            // The adapter starts empty and gets its labels from the add calls in onCreate.
            super(context, R.layout.more_info_row);
            this.context = context;
        }
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	View rowView = convertView;
            
            // A recycled convertView already holds the row layout, so inflating happens only when
            // none is given.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                rowView = inflater.inflate(R.layout.more_info_row, parent, false);
            }
            
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
            // Each item is the menu label text itself, drawn with the font loaded from assets on
            // every call.
            String title = this.getItem(position);
            TextView mTitle = (TextView)rowView.findViewById(R.id.description);
            mTitle.setTypeface(tf);
            mTitle.setText(title);
            
            return rowView;
        }
	}
}
