/*
 * Lists the payment methods for the order and opens the screen for the one the user taps. onCreate
 * sets up an empty list under a progress bar and starts PaymentDAOTask, which fetches the methods
 * off the main thread. It then adds them to PaymentArrayAdapter, or shows a message if the fetch
 * returns null or an empty list. A tap stores the method in the shared ShoppingSession and starts
 * the activity that matches the method's id: "1" opens boleto, "2" credit card, "3" check and "4"
 * money.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.PaymentDAO;
import br.com.lordeto.mcommerce_onofre.shopping.PaymentMethod;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

public class PaymentMethodActivity extends BaseActivity
{
	private ListView				mainListView;
	private ArrayAdapter<PaymentMethod>		listAdapter;	
	private ProgressBar				progressBar;
	private ShoppingSession			shoppingSession;
	private PaymentDAOTask	paymentDAOTask;
	/**
	 * Set on the background thread and read in onPostExecute to get the error message when the
	 * fetch returns null.
	 */
	PaymentDAO	paymentDAO;
	
  
    @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.payment_method);
       
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("Formas de Pagamento");
		
		shoppingSession = (ShoppingSession)getApplicationContext();
		
		this.progressBar = (ProgressBar)findViewById(R.id.progressBar);
       	this.progressBar.setVisibility(View.VISIBLE);
       	
		mainListView = (ListView) findViewById( R.id.mainListView );  

		listAdapter = new PaymentArrayAdapter(this);  

		mainListView.setAdapter(listAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				PaymentMethod paymentMethod = listAdapter.getItem(position);

				// The method is stored before navigation so that the next screen can read it from
				// the session. An id outside "1" to "4" is still stored, but no screen is opened.
				shoppingSession.setPaymentMethod(paymentMethod);
				
				if (paymentMethod.getPaymentMethodId().equals("1"))
				{
					startActivity(new Intent(PaymentMethodActivity.this, PaymentBoletoActivity.class));
				}
				else if (paymentMethod.getPaymentMethodId().equals("2"))
				{
					startActivity(new Intent(PaymentMethodActivity.this, PaymentCreditCardActivity.class));
				}
				else if (paymentMethod.getPaymentMethodId().equals("3"))
				{
					startActivity(new Intent(PaymentMethodActivity.this, PaymentCheckActivity.class));
				}
				else if (paymentMethod.getPaymentMethodId().equals("4"))
				{
					startActivity(new Intent(PaymentMethodActivity.this, PaymentMoneyActivity.class));
				}
			}
			
		});
		
		this.paymentDAOTask = new PaymentDAOTask();
		this.paymentDAOTask.execute();
    }

    @Override
    public void onDestroy()
    {
       super.onDestroy();
       // Cancelling a pending or running load means onPostExecute never runs on the destroyed
       // screen.
       if (paymentDAOTask.getStatus()==AsyncTask.Status.PENDING 
    		|| paymentDAOTask.getStatus()==AsyncTask.Status.RUNNING)
       {
    	   paymentDAOTask.cancel(true);
       }
	}

	private class PaymentDAOTask extends AsyncTask<String, Void, ArrayList<PaymentMethod>>
    {
           @Override
           protected ArrayList<PaymentMethod> doInBackground(String... params)
           {
        	   paymentDAO = new PaymentDAO(shoppingSession);
        	   // A null return marks a failed fetch; onPostExecute tells this apart from an empty
        	   // list.
        	   return paymentDAO.getPaymentMethods();
           }
          
           @Override
           protected void onPostExecute(ArrayList<PaymentMethod> paymentMethods)
           {
               progressBar.setVisibility(View.GONE);
               
            	if (paymentMethods != null)
            	{
            		// An empty list is treated as an error, the same as a failed fetch, but it
            		// shows a fixed message.
            		if (paymentMethods.size() > 0)
        			{
	                	for (PaymentMethod paymentMethod : paymentMethods)
	                	{
	                    	// Each add notifies the ListView, so rows appear as they are added.
	                    	listAdapter.add(paymentMethod);
	                    	progressBar.setVisibility(View.GONE);
	                	}
        			}
            		else
            		{
 						Utils.showMessage(PaymentMethodActivity.this, "Erro nos meios de pagamento!", PaymentMethodActivity.this);
            		}
            	}
            	else
            	{
               	 	Utils.showMessage(PaymentMethodActivity.this, paymentDAO.getErrorMsg(), PaymentMethodActivity.this);
            	}
           } 
    }
	
	/**
	 * Draws each payment method as a payment_method_row showing its description in the bundled
	 * font.
	 */
	private class PaymentArrayAdapter extends ArrayAdapter<PaymentMethod>
	{
		private final Context context;

		public PaymentArrayAdapter(Context context)
		{
			super(context, R.layout.payment_method_row);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View rowView = convertView;
			// A recycled row is reused; otherwise a new one is inflated with attachToRoot false,
			// because the ListView adds the row itself.
			if (rowView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(R.layout.payment_method_row, parent, false);
			}
			
		    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");

			TextView description = (TextView)rowView.findViewById(R.id.description);
			description.setTypeface(tf);

			PaymentMethod paymentMethod = getItem(position);

			description.setText(paymentMethod.getPaymentMethodDescription());

			return rowView;
		}
	}
}
