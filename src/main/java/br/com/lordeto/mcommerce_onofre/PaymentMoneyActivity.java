/*
 * Runs the cash payment screen. It shows the cart total, an amount field and the second
 * (nota_fiscal) form. The field's watcher rewrites what the user types as a fixed two-decimal
 * amount that shifts by one digit for each key press. finalizarPedido converts the amount to a dot
 * decimal and refuses an empty field or an amount below the cart total. Otherwise it stores the
 * money payment and the invoice choice in ShoppingSession and starts the order through OrderDAO.
 */
package br.com.lordeto.mcommerce_onofre;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.PaymentMethod;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PaymentMoneyActivity extends BaseActivity
{
	ShoppingSession shoppingSession;
	Form formNotaFiscal;
	
    @Override
   public void onCreate(Bundle savedInstanceState)
   {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.payment_money);
       
			ImageButton img = (ImageButton) findViewById(R.id.top_img);
			img.setImageResource(R.drawable.nav_top_azul);
			
			TextView title = (TextView)findViewById(R.id.title);
			title.setText("Pagamento");
	    
			shoppingSession = (ShoppingSession)getApplicationContext();
			
			formNotaFiscal = new Form();
			formNotaFiscal.initWithFile(this, "nota_fiscal", "layoutFormNotaFiscal");

			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");

			TextView paymentMoneyTotal = (TextView)findViewById(R.id.total_pedido_value);
			paymentMoneyTotal.setTypeface(tf);
			paymentMoneyTotal.setText(String.format("R$ %.2f", shoppingSession.getShoppingCart().getTotal()));
			
			EditText edit = (EditText)findViewById(R.id.editValorDinheiro);
			// The cursor is placed at the end so that typed digits are appended.
			edit.setSelection(edit.getText().length());
			InputFilter[] filterArray = new InputFilter[1];
			// Caps the field at six characters, for example "999,99".
			filterArray[0] = new InputFilter.LengthFilter(6);
			edit.setFilters(filterArray);
			edit.addTextChangedListener(new TextWatcher() {
			    // The "0.000" pattern gives three decimals, which the truncation step below cuts
			    // to two.
			    private DecimalFormat dec = new DecimalFormat("0.000", new DecimalFormatSymbols(new Locale("pt", "BR")));

			    private String origText = null;

			    @Override
			    public void afterTextChanged(Editable s) {}

			    @Override
			    public void beforeTextChanged(CharSequence s, int start,  
			        int count, int after) 
			    {
			        // A snapshot taken before each edit; onTextChanged works out the new value
			        // from it rather than from the edited text.
			        origText = s.toString();   
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start,
			        int before, int count) 
			    {
			        // The watcher acts only when the new text is digits, a comma and digits. Any
			        // other text, such as text with no comma, is left as typed.
			        if (s.toString().matches("^\\d+,\\d+$"))
			        {
			            EditText edit = 
			            	(EditText)findViewById(R.id.editValorDinheiro);
			            // The watcher is detached while setText runs so that its own change does
			            // not call it again, and it is attached again afterwards.
			            edit.removeTextChangedListener(this);

			            Float finalVal;
			            // A positive count means characters were inserted. The old value moves one
			            // decimal place left and the new digit becomes the last cent: "1,23" plus
			            // 4 gives 12.3 + 0.04 = 12.34, which is formatted as "12,340" and cut to
			            // "12,34".
			            if (count>0)
			            {
			                String enteredText = 
			                	edit.getText().toString().substring(
			                		start, start+count);
			                String valText = origText.replace(",", ".");
			                Float origVal = Float.parseFloat(valText);
			                Float enteredVal = 
			                		Float.valueOf(enteredText.toString());
			                enteredVal=enteredVal/100;
			                finalVal = origVal*10+enteredVal;
			            }
			            else
			            {
			                // A deletion shifts the value one place right: "12,34" becomes 1.234,
			                // which is formatted as "1,234" and cut to "1,23".
			                String valText = origText.replace(",", ".");
			                Float origVal = Float.parseFloat(valText);
			                finalVal = origVal/10;
			            }
			            // The value is formatted with three decimals and the last digit is cut
			            // off, so the second decimal is truncated rather than rounded.
			            // DecimalFormat uses the Brazilian decimal comma whatever the device's locale.
			            String formatedTmp = dec.format(finalVal);
			            String formated = formatedTmp.substring(0, 
			            		formatedTmp.length()-1);
			            edit.setText(formated);
			            edit.addTextChangedListener(this);
			            origText = formated;
	                    // The cursor is moved back to the end because setText moves it.
	                    edit.setSelection(edit.getText().length());
			        }
			    }
			});
	}

    public void finalizarPedido (View v)
    {
    	PaymentMethod paymentMethod = new PaymentMethod();
    	// PaymentMethodMoney is an inner class, so it needs an outer PaymentMethod instance to be
    	// created.
    	PaymentMethod.PaymentMethodMoney paymentMethodMoney = paymentMethod.new PaymentMethodMoney();

    	
    	EditText editValorDinheiro = (EditText)findViewById(R.id.editValorDinheiro); 
    	// An empty field gets the same "below the total" message as a short amount.
    	if (editValorDinheiro != null && !editValorDinheiro.getText().toString().equals(""))
        {
    		// The comma becomes a dot so that Float.valueOf can parse it, and that dot form is the
    		// string stored, so "50,00" is saved as "50.00".
    		String valorFinalStr = editValorDinheiro.getText().toString().replace(",", ".");
    		paymentMethodMoney.setPaymentMethodMoneyVal(valorFinalStr);
    		
    		float editValue = Float.valueOf(valorFinalStr);
    		// Compared in cents: the total's float sum may lie a little above the amount it shows.
    		if (Math.round(editValue * 100) < Math.round(shoppingSession.getShoppingCart().getTotal() * 100))
    		{
    			Utils.showMessage(this, "Valor informado é menor que o total da compra!");
    		}
    		else
    		{
    			shoppingSession.setPaymentMethodMoney(paymentMethodMoney);
    			// The choice in field 1 of the second form is stored with the payment before the
    			// order is placed.
    			shoppingSession.setPaymentNfp(formNotaFiscal.getFields().get(1).getFieldSelected());
    			
    			OrderDAO orderDAO = new OrderDAO(shoppingSession);
    			orderDAO.newOrder(this);
    		}
        }
    	else
		{
			Utils.showMessage(this, "Valor informado é menor que o total da compra!");
		}
    }
}
