/*
 * Runs the credit-card payment screen. onCreate hides the form behind a progress bar, builds the
 * card form and the second (nota_fiscal) form, shows the cart total and starts PaymentDAOTask. The
 * task fetches the accepted cards in the background, keeps them in ccTypes and fills form field 0
 * with card types and field 5 with one list of installment descriptions per card. finalizarPedido
 * maps the form's chosen indexes back into ccTypes to get the card and payment ids, stores the
 * card in the shared ShoppingSession and starts the order through OrderDAO. Choices made in other
 * screens come back through onActivityResult and are handed to the form.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CreditCard;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.PaymentDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;

public class PaymentCreditCardActivity extends BaseActivity
{
	/**
	 * Replaced by the background task's result. finalizarPedido indexes it with field 0's selected
	 * index, so its order must match the order in which the card types were listed.
	 */
	private ArrayList<CreditCard>	ccTypes = new ArrayList<CreditCard>();
	private ProgressBar				progressBar;
	private ShoppingSession			shoppingSession;
	private RelativeLayout			relativeLayout;
	private PaymentDAOTask			paymentDAOTask;
	private PaymentDAO				paymentDAO;
	private Form form;
	private Form formNotaFiscal;
	
    @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.payment_credit_card);
       
		ImageButton img = (ImageButton) findViewById(R.id.top_img);
		img.setImageResource(R.drawable.nav_top_azul);
		
		relativeLayout = (RelativeLayout)findViewById(R.id.centraliza);
		relativeLayout.setVisibility(View.INVISIBLE);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
       	progressBar.setVisibility(View.VISIBLE);
	
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("Pagamento");
		
		// The application object is the ShoppingSession shared across screens; the cart total, the
		// chosen card and the invoice choice are read from it or written to it.
		shoppingSession = (ShoppingSession)getApplicationContext();
		
		form = new Form();
		// The indexes used later, 0 to 5 on this form and 1 on the second form, refer to these
		// forms' fields in order.
		form.initWithFile(this, "credit_card", "layoutForm");
		
		formNotaFiscal = new Form();
		formNotaFiscal.initWithFile(this, "nota_fiscal", "layoutFormNotaFiscal");

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
		
		TextView paymentCreditCardTotal = (TextView)findViewById(R.id.total_pedido_value);
		paymentCreditCardTotal.setTypeface(tf);
		// %.2f follows the device's default locale, so 12.5 shows as "R$ 12,50" under a Brazilian
		// locale and as "R$ 12.50" under an English one.
		paymentCreditCardTotal.setText(String.format("R$ %.2f", shoppingSession.getShoppingCart().getTotal()));
		
		paymentDAOTask = new PaymentDAOTask();
		// doInBackground runs off the main thread; onPostExecute then runs on the UI thread, where
		// it is allowed to touch the views.
		paymentDAOTask.execute();
	}

    @Override
    public void onDestroy()
    {
       super.onDestroy();
       // Only a load that is still pending or running is cancelled. After cancel, AsyncTask does
       // not call onPostExecute, so a destroyed screen's form is not touched.
       if (paymentDAOTask.getStatus()==AsyncTask.Status.PENDING 
    		|| paymentDAOTask.getStatus()==AsyncTask.Status.RUNNING)
       {
    	   paymentDAOTask.cancel(true);
       }
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Request 1 returns a choice index from a list screen and request 2 returns picker text;
    	// each is passed on with its field position. If an extra is missing, -1 is used. Cancelled
    	// results and other request codes are ignored.
    	if (requestCode == 1 && resultCode == RESULT_OK)
    	{
    		form.choiceSelected(data.getIntExtra("position", -1), 
    							data.getIntExtra("choiceIndex", -1));
    	}
    	else if (requestCode == 2 && resultCode == RESULT_OK)
    	{
    		form.pickerSelected(data.getIntExtra("position", -1),
    							data.getStringExtra("choiceSelected"));
    	}
    }
    
    private class PaymentDAOTask extends AsyncTask<String, Void, ArrayList<CreditCard>>
    {
          @Override
          protected ArrayList<CreditCard> doInBackground(String... params)
          {
             	// paymentDAO is kept in a field so that onPostExecute can read its error message
             	// when the list comes back null.
             	paymentDAO = new PaymentDAO(shoppingSession);
             	ccTypes = paymentDAO.getCcList();
             	return ccTypes;
          }
          
          @Override
          protected void onPostExecute(ArrayList<CreditCard> result)
          {
        	  // The form is revealed and the progress bar removed whether or not the load
        	  // succeeded.
        	  relativeLayout.setVisibility(View.VISIBLE);
              progressBar.setVisibility(View.GONE);
              
        	  if (result != null)
        	  {
        		  // Card types are listed in the same order as result, so field 0's selected index
        		  // points straight into ccTypes.
        		  ArrayList<String> ccTypeArray = new ArrayList<String>();
        		  for (CreditCard ccType : result)
        		  {
        			  ccTypeArray.add(ccType.getType());
        		  }
        		  
        		  form.getFields().get(0).setChoiceValues(ccTypeArray);
        		  
        		  // One dependent list is added per card, in card order, so that field 5's options
        		  // follow the card chosen in field 0.
        		  for (CreditCard ccType : result)
        		  {
        			  ArrayList<String> dependentArray = new ArrayList<String>();
        			  for (CreditCard.CreditCardPayment payment : ccType.getPayments())
        			  {
        				  // A payment with description "D" and value 10.5 becomes "D de R$ 10,50"
        				  // under a Brazilian locale.
        				  String paymentDescription = payment.getPaymentDescription() + 
        						  		" de " + String.format("R$ %.2f", payment.getPaymentValue());
        				  
        				  dependentArray.add(paymentDescription);
        			  }
        			  form.getFields().get(5).addDependentValues(dependentArray);
        		  }
        	  }
        	  else
           	  {
           		 // A null result is the failure signal; the message comes from the DAO that made
           		 // the request.
           		 Utils.showMessage(PaymentCreditCardActivity.this, paymentDAO.getErrorMsg());
           	  }
          } 
    }
    
	public void finalizarPedido (View v)
	{
		
		if (form.validate()) 
		{ 
			CreditCard creditCard = new CreditCard();
			
			Integer creditCardIndex = form.getFields().get(0).getChoiceSelectedIndex();
			// The selected index of field 0 is turned into the card id through ccTypes.
			String creditCardId = ccTypes.get(creditCardIndex).getCreditCardId();
			creditCard.setCreditCardId(creditCardId);
			
			creditCard.setOwner(form.getFields().get(1).getFieldEditView().getText().toString());
			
			creditCard.setNumber(form.getFields().get(2).getFieldEditView().getText().toString());
			
			String expDateStr = form.getFields().get(3).getChoiceSelected();
			// The expiry choice is split at "/": the first part is the month and the second is the
			// year, and both are parsed as integers, so "07" becomes 7.
			String[] expDate = expDateStr.split("/");
			creditCard.setExpMonth(Integer.valueOf(expDate[0]));
			creditCard.setExpYear(Integer.valueOf(expDate[1]));
			
			String codSecStr = form.getFields().get(4).getFieldEditView().getText().toString();
			creditCard.setCodSec(Integer.valueOf(codSecStr));

			
			Integer creditPaymentIndex = form.getFields().get(5).getChoiceSelectedIndex();
			// The payment index is looked up within the chosen card's own payments. This matches
			// field 5's dependent lists, which were built per card.
			String creditPaymentId = ccTypes.get(creditCardIndex).getPayments().get(creditPaymentIndex).getPaymentId();
			creditCard.setCreditPaymentId(creditPaymentId);
			
			shoppingSession.setCreditCard(creditCard);
			
			// The choice in field 1 of the second form is stored in the session together with the
			// card.
			shoppingSession.setPaymentNfp(formNotaFiscal.getFields().get(1).getFieldSelected());
			
			OrderDAO orderDAO = new OrderDAO(shoppingSession);
			orderDAO.newOrder(this);
		}
		else
		{
			Utils.showMessage(this, "Favor preencher os campos marcados em vermelho!");
		} 
	}
}
