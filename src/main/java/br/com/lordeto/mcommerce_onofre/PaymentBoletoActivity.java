/*
 * Final step for a boleto payment. It shows the cart total and the nota fiscal form built from the
 * "nota_fiscal" file. On confirmation it copies the form's choice into the session and hands order
 * creation to OrderDAO.newOrder with this activity.
 */
package br.com.lordeto.mcommerce_onofre;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

/**
 * Boleto payment screen: shows the total and the boleto instructions, then places the order.
 */
public class PaymentBoletoActivity extends BaseActivity
{
	ShoppingSession shoppingSession;
	/**
	 * Form read from the nota_fiscal file into the layoutFormNotaFiscal container; its field 1 is
	 * read when the order is placed.
	 */
	Form formNotaFiscal;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_boleto);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_azul);
		((TextView)findViewById(R.id.title)).setText("Pagamento");

		shoppingSession = (ShoppingSession)getApplicationContext();

		formNotaFiscal = new Form();
		formNotaFiscal.initWithFile(this, "nota_fiscal", "layoutFormNotaFiscal");

		TextView paymentBoletoTotal = (TextView)findViewById(R.id.total_pedido_value);
		paymentBoletoTotal.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf"));
		paymentBoletoTotal.setText(String.format("R$ %.2f", shoppingSession.getShoppingCart().getTotal()));
	}

	public void finalizarPedido(View v)
	{
		// Field 1 of the nota_fiscal form holds the nota fiscal paulista selection.
		shoppingSession.setPaymentNfp(formNotaFiscal.getFields().get(1).getFieldSelected());
		new OrderDAO(shoppingSession).newOrder(this);
	}
}
