/*
 * Lists the user's redeemed coupons. onCreate shows the progress bar, hides the scroll view and
 * starts CupomDAOTask, which fetches the coupons through a CupomDAO off the main thread. Back on
 * the UI thread, it inflates one row per coupon with addView into the mainListView layout.
 * Afterwards the progress bar is hidden and either the scroll view or the empty message appears; a
 * null result shows the DAO's error message instead. showRegulamento opens the rules document in
 * ExtraBucksRegrasActivity.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Cupom;
import br.com.lordeto.mcommerce_onofre.shopping.CupomDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

public class ExtraBucksCupomActivity extends BaseActivity
{
	ShoppingSession shoppingSession;
	/**
	 * Kept as a field so onPostExecute can read the error message from the same instance that made
	 * the request.
	 */
	CupomDAO cupomDAO;
	private ProgressBar progressBar;
	private ScrollView scrollView1;
	private CupomDAOTask cupomDAOTask; 

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.extra_bucks_cupom);
       
		// update bar top
        ((TextView)findViewById(R.id.title)).setText("  Dinheiro Extra");
		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_extra_bucks);

		shoppingSession =  (ShoppingSession)getApplicationContext();
        
        // progess bar         
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        scrollView1 = (ScrollView)findViewById(R.id.scrollView1);
        scrollView1.setVisibility(View.GONE);
        
        // executes DAO task
        cupomDAOTask = new CupomDAOTask();
        cupomDAOTask.execute();
	}

	// when this activity is destroyed, kill pending task
	public void onDestroy()
	{
		super.onDestroy();

		// A task cancelled with cancel(true) never reaches onPostExecute, so no rows are added
		// after the screen is destroyed.
		if (cupomDAOTask.getStatus() == AsyncTask.Status.PENDING || cupomDAOTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			cupomDAOTask.cancel(true);
		}
	}

	// add a view to layout
	public void addView(Cupom currentCupom, LinearLayout parent)
	{
	    // Inflated without attaching and added at the end, so each row joins the parent exactly
	    // once, with its fields already filled.
	    View rowView = LayoutInflater.from(this).inflate(R.layout.extra_bucks_cupom_row, parent, false);

	    Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");

		TextView textView;
        
        // date
        textView = (TextView)rowView.findViewById(R.id.dtaResgate_row);
        textView.setTypeface(tf);
        textView.setText(currentCupom.getCupomDate());

        // status
        textView = (TextView)rowView.findViewById(R.id.eb_status_row);
        textView.setTypeface(tf);
        textView.setText(currentCupom.getCupomStatus());

        // value
        textView = (TextView)rowView.findViewById(R.id.valorCupom_row);
        textView.setTypeface(tf);
        textView.setText(String.format("R$ %.2f", currentCupom.getCupomVal()));
        
        // validate
        textView = (TextView)rowView.findViewById(R.id.eb_validade_row);
        textView.setTypeface(tf);
        // The validity period spans three lines: start date, the word "a", end date.
        textView.setText(currentCupom.getCupomValidDateStart() + "\n" + "a\n" + currentCupom.getCupomValidDateEnd());
        
        parent.addView(rowView); 	
	}
	
	public void showRegulamento(View v)
	{
		Intent i = new Intent(this, ExtraBucksRegrasActivity.class);
		i.putExtra("regras", "http://www.loja.example/backoffice/uploads/ExtraBucks/regulamento_dinheiro_extra.pdf");
		startActivity(i); 
	}

	/**
	 * The coupon request runs in doInBackground, and all view changes happen in onPostExecute on
	 * the UI thread.
	 */
	private class CupomDAOTask extends AsyncTask<String, Void, ArrayList<Cupom> >
	{
		@Override
		protected ArrayList<Cupom> doInBackground(String... params)
		{
			cupomDAO = new CupomDAO(shoppingSession);
			return cupomDAO.getCupons();
		}

		@Override
		protected void onPostExecute(ArrayList<Cupom> myCupons)
		{
			// Null means the request failed; an empty but non-null list is a success with nothing
			// to show.
			if (myCupons != null)
			{
				LinearLayout mainLinearLayout = (LinearLayout)findViewById(R.id.mainListView);

				for (Cupom cupom : myCupons)
				{
					addView(cupom, mainLinearLayout);
				}
				
				progressBar.setVisibility(View.GONE); 

		        // With no coupons, the scroll view stays hidden and the empty-list message is
		        // shown in its place.
		        if (myCupons.isEmpty())
		        {
		        	scrollView1.setVisibility(View.GONE);
		        	TextView emptyList = (TextView)findViewById(R.id.emptyList);
		        	emptyList.setVisibility(View.VISIBLE);
		        }
		        else
		        {
					scrollView1.setVisibility(View.VISIBLE); 
		        }
			}
			else
			{
				// On failure the scroll view keeps the hidden state set in onCreate.
				progressBar.setVisibility(View.GONE);
				Utils.showMessage(ExtraBucksCupomActivity.this, cupomDAO.getErrorMsg());
			}
		}
	}
}
