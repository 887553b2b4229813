/*
 * Shows the user's extra-money credits, loaded in the background, and lets them select the
 * available ones to build a running total, which they can then send for redemption. onCreate hides
 * the list, the redeem button and the footer, then starts CreditListDAOTask, whose onPostExecute
 * fills the adapter and calls showEmptyList to reveal either the list or the empty message. Each
 * row's check button carries its Credit as a tag. itemSelected toggles that button and keeps
 * selectedCreditItensArray and totalCredit in step, and getView reads the same list to redraw
 * check states. doResgatar asks for confirmation before ResgatarDAOTask sends the selection, and
 * orderMoreDetail loads the row's order and opens it through the shared session.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Credit;
import br.com.lordeto.mcommerce_onofre.shopping.CreditDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Order;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

public class ExtraBucksCreditActivity extends BaseActivity 
{
	/**
	 * Backs the list view and is filled only in CreditListDAOTask.onPostExecute, which clears it
	 * first.
	 */
	private ArrayAdapter<Credit> creditArrayAdapter;
	private ArrayList<Credit> creditItensArray = new ArrayList<Credit>();
	/**
	 * Credits the user has checked. It is the payload of the redeem request and the source of
	 * truth for check marks in getView. Entries are added on select and removed on deselect, so it
	 * always matches totalCredit.
	 */
	private ArrayList<Credit> selectedCreditItensArray = new ArrayList<Credit>();
	private CreditListDAOTask creditListDAOTask;
	/**
	 * Row currently being bound; getView overwrites it on every call.
	 */
	private Credit creditItem;
	private ListView creditListView;
	private RelativeLayout mainRelativeLayout;
	/**
	 * Sum of the selected credit values, kept to cents by updateTotal. It starts at 0, and
	 * doResgatar refuses to proceed unless it is above 0.
	 */
	private float totalCredit;
	/**
	 * The application object, which GetOrderDAOTask also uses when it is constructed, so it must
	 * be set in onCreate before any task runs.
	 */
	ShoppingSession shoppingSession;
	ProgressBar progressBar;
	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.extra_bucks_credit);
		
		// The application context is the ShoppingSession, so the cast gives access to shared
		// session state.
		shoppingSession = (ShoppingSession)getApplicationContext();
        
		// update bar top
        ((TextView)findViewById(R.id.title)).setText("  Dinheiro Extra");
		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_extra_bucks);

		// draw help button for this bar
		ImageButton btRight = (ImageButton)findViewById(R.id.btRight); 
		btRight.setImageResource(R.drawable.bt_list_help_vermelho);
		btRight.setScaleType(ImageView.ScaleType.CENTER);
		btRight.setVisibility(View.VISIBLE);

		// on help button clicked
		btRight.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent(ExtraBucksCreditActivity.this, ExtraBucksCreditHelpActivity.class);  
				startActivity(i);				
			}
		});
		
		// create array adapter and set it to list view
		creditArrayAdapter = new CreditArrayAdapter(this);
		creditListView = (ListView)findViewById(R.id.creditListView1);
		creditListView.setAdapter(creditArrayAdapter);

		// progress bar
		progressBar = (ProgressBar)findViewById(R.id.progressBar);

		// list layout
		mainRelativeLayout = (RelativeLayout)findViewById(R.id.centraliza);
		// Stays hidden until the load finishes, when showEmptyList decides what becomes visible.
		mainRelativeLayout.setVisibility(View.GONE);

		// hide resgatar button
		Button btResgatar = (Button)findViewById(R.id.btResgatar);
		btResgatar.setVisibility(View.GONE);
		
		// hide total layout
		RelativeLayout totalRelativeLayout = (RelativeLayout)findViewById(R.id.rodape);
		totalRelativeLayout.setVisibility(View.GONE);
        
        // executes credit list DAO task
		creditListDAOTask =  new CreditListDAOTask();
		// doInBackground runs off the main thread; onPostExecute then updates the views back on
		// the UI thread.
		creditListDAOTask.execute();
	}

	/**
	 * Called after the adapter is refilled. A count above zero reveals the list, the redeem button
	 * and the footer total; otherwise only the empty-list message is shown.
	 */
	public void showEmptyList()
	{
		TextView emptyList = (TextView)findViewById(R.id.emptyList);
		mainRelativeLayout = (RelativeLayout)findViewById(R.id.centraliza);

		if (creditArrayAdapter.getCount() > 0)
		{
			mainRelativeLayout.setVisibility(View.VISIBLE);
			emptyList.setVisibility(View.GONE);

			// show resgatar button
			Button btResgatar = (Button)findViewById(R.id.btResgatar);
			btResgatar.setVisibility(View.VISIBLE);

			// show total layout
			RelativeLayout totalRelativeLayout = (RelativeLayout)findViewById(R.id.rodape);
			totalRelativeLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			// In this branch the redeem button and the footer keep the hidden state set in
			// onCreate.
			mainRelativeLayout.setVisibility(View.GONE);
			emptyList.setVisibility(View.VISIBLE);
		}
	}

	// when this activity is destroyed, kill pending task
	public void onDestroy()
	{
		super.onDestroy();

		// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so a cancelled
		// load never fills the list of a destroyed screen or shows an error.
		if (creditListDAOTask.getStatus() == AsyncTask.Status.PENDING || creditListDAOTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			creditListDAOTask.cancel(true);
		}
	}
	
	// update total
	private void updateTotal(float val)
	{
		// Adds a signed amount: positive on select, negative on deselect. Select 10.00 then 5.50
		// gives 15.50; deselecting the 10.00 leaves 5.50. Rounding to cents keeps float error from
		// leaving a total above zero once everything is deselected.
		totalCredit = Math.round((totalCredit + val) * 100) / 100f;
		
		TextView totalView = (TextView)findViewById(R.id.rodape_valor);
		totalView.setText("Total: " + String.format("R$ %.2f", totalCredit));
	}
	
	/**
	 * Reached only from the "Sim" button of the confirmation dialog. A new task is created each
	 * time because an AsyncTask instance can be executed only once.
	 */
	public void doResgatarConfirmed()
	{
    	new ResgatarDAOTask().execute();		
	}
	
	/**
	 * The clicked view's tag is the Credit set on the row layout in getView. An Order carrying
	 * only that credit's order number is built as the argument for GetOrderDAOTask.
	 */
	public void orderMoreDetail(View v)
	{
		Credit credit = (Credit)v.getTag();
	
		Order currentOrder = new Order();
		
		currentOrder.setOrderNum(credit.getOrderId());
		
		new GetOrderDAOTask().execute(currentOrder);
	}
	
	/**
	 * Requires at least one selected credit (a total above 0). "Sim" continues to
	 * doResgatarConfirmed and "Não" just closes the dialog.
	 */
	public void doResgatar(View v)
	{
		if (totalCredit > 0)
		{
			// AlertDialog
			AlertDialog ad = new AlertDialog.Builder(this).create();
	        // Not cancelable, so back cannot dismiss it; the user must pick one of the two
	        // buttons.
	        ad.setCancelable(false);
	        ad.setMessage("Ao clicar em Sim, seus créditos serão debitados e um cupom será enviado para  o e-mail cadastrado. Caso ocorra um erro nesta etapa, não tente solicitar o resgate novamente. Entre em contato através do email: sac@loja.example");
	        ad.setButton(AlertDialog.BUTTON_NEUTRAL, "Sim", new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	doResgatarConfirmed();
	            }
	        });
	        ad.setButton(AlertDialog.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener()
	        {
	            public void onClick(DialogInterface dialog, int which)
	            {
	            	dialog.dismiss();
	            }
	        });
	        ad.show();
		}
		else
			Utils.showMessage(this, "Favor selecionar ao menos um crédito!");
	}
	
	/**
	 * The button's selected state decides the direction. Suppose an available credit of 10.00 is
	 * tapped: it becomes selected, the total rises by 10.00 and the credit joins the selected
	 * list. Tapping it again reverses all three steps.
	 */
	public void itemSelected(View v)
	{
		ImageButton checkedButton = (ImageButton)v;
		
		Credit credit = (Credit)v.getTag();
		
		if (checkedButton.isSelected())
		{
			checkedButton.setSelected(false);
			updateTotal(-1*credit.getCreditVal());
			
			selectedCreditItensArray.remove(credit);
		}
		else
		{
			if (credit != null)
			{
				// Only status "D", shown as "Disponível" in getView, can be selected; taps on any
				// other status change nothing.
				if (credit.getCreditStatus().equalsIgnoreCase("D"))
				{
					checkedButton.setSelected(true);
					updateTotal(credit.getCreditVal());
					
					selectedCreditItensArray.add(credit);
				}
			}
		}
	}
	
	/**
	 * Builds one row per Credit from extra_bucks_credit_row, reusing recycled row views when the
	 * list offers them.
	 */
	private class CreditArrayAdapter extends ArrayAdapter<Credit>
	{
		private final Context context;

		public CreditArrayAdapter(Context context)
		{
			// This layout id is never used for rows, because the overridden getView inflates the
			// row layout itself.
			super(context, R.layout.extra_bucks_credit);
			this.context = context;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			TextView textView;
			ImageButton checkedButton;
			
			if (rowView == null)				
			{
				LayoutInflater inflater = LayoutInflater.from(context);
				// attachToRoot is false because the ListView adds the returned row itself.
				rowView = inflater.inflate(R.layout.extra_bucks_credit_row, parent, false);
			}

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");

			creditItem = getItem(position);
			
			// OrderList item layout
			 RelativeLayout relativeOrder = (RelativeLayout)rowView.findViewById(R.id.rPedido);
			 // Tagging the row layout with its Credit lets orderMoreDetail recover the credit from
			 // the clicked view.
			 relativeOrder.setTag(creditItem);

			// item Nr
			textView = (TextView)rowView.findViewById(R.id.numero_pedido);
	        textView.setTypeface(tf);
	        textView.setText(creditItem.getOrderId());

			// status
			textView = (TextView)rowView.findViewById(R.id.status_pedido);
	        textView.setTypeface(tf);
	        textView.setText(creditItem.getOrderStatus());

			// data
			textView = (TextView)rowView.findViewById(R.id.data);
	        textView.setTypeface(tf);
	        textView.setText(creditItem.getOrderDate());

			// credit value
			textView = (TextView)rowView.findViewById(R.id.dinheiro_extra_valor);
	        textView.setTypeface(tf);
	        textView.setText(String.format("R$ %.2f", creditItem.getCreditVal()));

	        // credit status
	        textView = (TextView)rowView.findViewById(R.id.dinheiro_extra_status_v);

	        // "D" shows as available in green, while "I" and "U" show as unavailable and used in
	        // red.
	        if (creditItem.getCreditStatus().equalsIgnoreCase("D"))
	        {
	        	textView.setText("Disponível");
	        	textView.setTextColor(Color.parseColor("#00FF00"));
	        }
	        else if (creditItem.getCreditStatus().equalsIgnoreCase("I"))
	        {
	        	textView.setText("Indisponível");
	        	textView.setTextColor(Color.parseColor("#FF0000"));
	        }
	        else if (creditItem.getCreditStatus().equalsIgnoreCase("U"))
	        {
	        	textView.setText("Utilizado");
	        	textView.setTextColor(Color.parseColor("#FF0000"));
	        }

	        // mark (required tag)
	        checkedButton = (ImageButton)rowView.findViewById(R.id.btCheckMark);
			// This tag is what itemSelected reads to learn which credit was toggled.
			checkedButton.setTag(creditItem);			
	        
	        // Recycled rows keep their old selected state, so it is reset from the selected list
	        // on every bind. Without this, scrolling would show check marks on the wrong credits.
	        if (selectedCreditItensArray.contains(creditItem))	        	
	        {
	        	checkedButton.setSelected(true);
	        }
	        else
	        {
	        	checkedButton.setSelected(false);
	        }	        

			return rowView;
		}
	}
	
	/**
	 * Loads the credit list through a CreditDAO. A null result means failure, and the error text
	 * then comes from the same DAO instance.
	 */
	private class CreditListDAOTask extends AsyncTask<String, Void, ArrayList<Credit> >
	{
		private CreditDAO creditDAO;

		protected ArrayList<Credit> doInBackground(String... params)
		{
			ShoppingSession shoppingSession = (ShoppingSession)getApplicationContext();
		    creditDAO = new CreditDAO(shoppingSession);
			return creditDAO.getCredits();
		}

		@Override
		protected void onPostExecute(ArrayList<Credit> creditListItens)
		{
			// On success the list, the progress bar and the visibility of the empty message are
			// all updated.
			if (creditListItens != null)
			{
				creditArrayAdapter.clear(); // if return to this activity show credit list again
				
				for (Credit creditListItem : creditListItens)
				{
					creditArrayAdapter.add(creditListItem);
					Log.v("DEBUG","adicionou item");
				}

				showEmptyList();

				progressBar.setVisibility(View.GONE);
				creditListView.setVisibility(View.VISIBLE);
			}
			else
			{
				Utils.showMessage(ExtraBucksCreditActivity.this, creditDAO.getErrorMsg(), ExtraBucksCreditActivity.this);
			}
		} 
	}
	
	/**
	 * Sends the selected credits for redemption. onPreExecute opens a blocking progress dialog on
	 * the UI thread before the request starts, and onPostExecute closes it before reporting.
	 */
	private class ResgatarDAOTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progressDialog = null;
		private CreditDAO creditDAO;

		@Override
		protected String doInBackground(String... params)
		{
		    ShoppingSession shoppingSession = (ShoppingSession)getApplicationContext();
		    creditDAO = new CreditDAO(shoppingSession);
			// Reads selectedCreditItensArray on the background thread, so the selection should not
			// change while the dialog is up.
			return creditDAO.doResgatar(selectedCreditItensArray);
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ExtraBucksCreditActivity.this, "", "Processando", true);
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.cancel();
			
			// Success only when the DAO returns "OK", in any letter case. A null or any other
			// reply shows the DAO's error message.
			if (result != null && result.equalsIgnoreCase("OK"))
			{
				Utils.showMessage(ExtraBucksCreditActivity.this, "Resgate efetuado com sucesso. Você receberá um email com o cupom deste resgate.", ExtraBucksCreditActivity.this);
			}
			else
			{
				Utils.showMessage(ExtraBucksCreditActivity.this, creditDAO.getErrorMsg(), ExtraBucksCreditActivity.this);
			}
	 	}
	}
	
	/**
	 * Fetches the full order by number and opens it. The OrderDAO is created when the task is
	 * constructed on the UI thread, using the session field set in onCreate.
	 */
	private class GetOrderDAOTask extends AsyncTask<Order, Void, Order >
	{
		private ProgressDialog progressDialog = null;
		private OrderDAO orderDAO = new OrderDAO(shoppingSession);
		
		protected Order doInBackground(Order... order)
		{
			// Only the order number of the passed Order is used.
			return orderDAO.getOrder(order[0].getOrderNum());
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ExtraBucksCreditActivity.this, "", "Processando", true);
		}

		@Override
		protected void onPostExecute(Order result)
		{
			progressDialog.cancel();
			
			if (result != null)
			{
				// The fetched order reaches the next screen through the shared session; the Intent
				// carries only the "caller" extra.
				shoppingSession.setCurrentOrder(result);
	
	            Intent i = new Intent(ExtraBucksCreditActivity.this, OrderEndedActivity.class);
	            i.putExtra("caller", "E");
	            startActivity(i);
			}
			else
			{
				Utils.showMessage(ExtraBucksCreditActivity.this, orderDAO.getErrorMsg());
			}
	 	} 
	}
}
