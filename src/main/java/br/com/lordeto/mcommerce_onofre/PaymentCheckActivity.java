/*
 * Final step for a check payment. onCreate builds the nota fiscal form and starts
 * PaymentCheckTask, which asks the server whether a 30-day check is allowed. Only after that does
 * it build the check form, so form stays null until the task has succeeded. finalizarPedido
 * validates the form and copies bank, agency, check number and term into a PaymentMethodCheck. It
 * stores that in the session with the nota fiscal choice, then places the order through
 * OrderDAO.newOrder.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Form;
import br.com.lordeto.mcommerce_onofre.shopping.FormField;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.PaymentDAO;
import br.com.lordeto.mcommerce_onofre.shopping.PaymentMethod;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

/**
 * Check payment screen. The server tells whether a 30-day check is allowed; the form is then
 * check30 (with the term choice, request 1 to FormChoiceActivity) or check.
 */
public class PaymentCheckActivity extends BaseActivity
{
	ShoppingSession shoppingSession;
	/**
	 * Null until PaymentCheckTask succeeds; the centraliza part of the layout is made visible at
	 * the same moment.
	 */
	private Form form;
	private Form formNotaFiscal;
	private PaymentCheckTask paymentCheckTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_check);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_azul);
		((TextView)findViewById(R.id.title)).setText("Pagamento");

		// The forms stay hidden until the 30-day option has loaded.
		findViewById(R.id.centraliza).setVisibility(View.INVISIBLE);

		shoppingSession = (ShoppingSession)getApplicationContext();

		formNotaFiscal = new Form();
		formNotaFiscal.initWithFile(this, "nota_fiscal", "layoutFormNotaFiscal");

		TextView paymentCheckTotal = (TextView)findViewById(R.id.total_pedido_value);
		paymentCheckTotal.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf"));
		paymentCheckTotal.setText(String.format("R$ %.2f", shoppingSession.getShoppingCart().getTotal()));

		paymentCheckTask = new PaymentCheckTask();
		paymentCheckTask.execute();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A load that is still pending or running is cancelled, so its onPostExecute does not
		// touch a destroyed screen.
		if (paymentCheckTask.getStatus() == AsyncTask.Status.PENDING
			|| paymentCheckTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			paymentCheckTask.cancel(true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1 && resultCode == RESULT_OK)
		{
			// The choice screen returns which form field (position) and which choice index were
			// picked, and the form records the pick. A missing extra arrives as -1.
			form.choiceSelected(data.getIntExtra("position", -1), data.getIntExtra("choiceIndex", -1));
		}
	}

	private class PaymentCheckTask extends AsyncTask<String, Void, Integer>
	{
		private PaymentDAO paymentDAO = new PaymentDAO(shoppingSession);

		@Override
		protected Integer doInBackground(String... params)
		{
			return paymentDAO.getCheck30Days();
		}

		@Override
		protected void onPostExecute(Integer check30Days)
		{
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			// Any positive count selects the check30 form with its term field. Zero or a negative
			// value selects the plain check form, and null is a failed call.
			if (check30Days != null)
			{
				form = new Form();
				form.initWithFile(PaymentCheckActivity.this, check30Days > 0 ? "check30" : "check", "layoutForm");
				findViewById(R.id.centraliza).setVisibility(View.VISIBLE);
			}
			else
			{
				Utils.showMessage(PaymentCheckActivity.this, paymentDAO.getErrorMsg(), PaymentCheckActivity.this);
			}
		}
	}

	public void finalizarPedido(View v)
	{
		// Field indexes follow the check forms: 0 bank, 1 agency, 2 check number and, in check30
		// only, 3 the term (keys "N" / "S").
		if (form.validate())
		{
			PaymentMethod.PaymentMethodCheck paymentMethodCheck = new PaymentMethod().new PaymentMethodCheck();
			paymentMethodCheck.setPaymentMethodCheckBankNumber(form.getFields().get(0).getFieldEditView().getText().toString());
			paymentMethodCheck.setPaymentMethodCheckBankAgencia(form.getFields().get(1).getFieldEditView().getText().toString());
			paymentMethodCheck.setPaymentMethodCheckNumber(form.getFields().get(2).getFieldEditView().getText().toString());
			// "N" is the default for the plain check form, which has no fourth field. In check30
			// the value is the choice key at the term field's selected index.
			String check30Days = "N";
			if (form.getFields().size() > 3)
			{
				FormField term = form.getFields().get(3);
				check30Days = term.getChoiceKeys().get(term.getChoiceSelectedIndex());
			}
			paymentMethodCheck.setPaymentMethodCheck30days(check30Days);

			shoppingSession.setPaymentMethodCheck(paymentMethodCheck);
			// Same nota fiscal field 1 as on the boleto screen.
			shoppingSession.setPaymentNfp(formNotaFiscal.getFields().get(1).getFieldSelected());
			new OrderDAO(shoppingSession).newOrder(this);
		}
		else
		{
			Utils.showMessage(this, "Favor preencher os campos marcados em vermelho!");
		}
	}
}
