/*
 * Renders the session's current order, which must be set before this screen starts. It shows
 * number, date, status and payment type, the money values as R$ with two decimals, and one plain
 * text line per item. The delivery address block appears only when the order has an address. The
 * greeting and customer name show only for a new order, which also needs a logged-in customer in
 * the session.
 */
package br.com.lordeto.mcommerce_onofre;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.shopping.Order;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

/**
 * Shows the session's current order. Extra "caller": "N" for an order just placed (greeting),
 * anything else for an order looked up.
 */
public class OrderEndedActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_ended);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_carrinho);
		((TextView)findViewById(R.id.title)).setText("Pedido");

		ShoppingSession shoppingSession = (ShoppingSession)getApplicationContext();
		Order order = shoppingSession.getCurrentOrder();
		// Comparing from the literal's side makes a missing extra read as not new instead of
		// throwing.
		boolean newOrder = "N".equals(getIntent().getStringExtra("caller"));

		findViewById(R.id.prezado_cliente).setVisibility(newOrder ? View.VISIBLE : View.GONE);
		findViewById(R.id.info_pedido).setVisibility(newOrder ? View.VISIBLE : View.GONE);
		if (newOrder)
			((TextView)findViewById(R.id.nome_cliente)).setText(shoppingSession.getCustomer().getLoginName());

		setValue(R.id.numero_pedido_value, order.getOrderNum());
		setValue(R.id.data_compra_value, order.getOrderDate());
		setValue(R.id.status_value, order.getOrderStatus());
		setValue(R.id.forma_pagamento_value, order.getOrderPaymentType());
		setValue(R.id.entrega_value, String.format("R$ %.2f", order.getOrderFreigth()));
		setValue(R.id.desconto_value, String.format("R$ %.2f", order.getOrderDiscount()));
		setValue(R.id.total_value, String.format("R$ %.2f", order.getOrderTotal()));

		LinearLayout itens = (LinearLayout)findViewById(R.id.mainListView);
		// For example, quantity 2 and price 12.5 give "2 x <description>  R$ 12.50" when the
		// default locale uses a point as decimal separator.
		for (Order.OrderItem orderItem : order.getOrderItens())
		{
			TextView item = new TextView(this);
			item.setTextColor(Color.BLACK);
			item.setPadding(0, 4, 0, 4);
			item.setText(orderItem.getOrderItemProductQtd() + " x " + orderItem.getOrderItemProductShortDescription()
					+ String.format("  R$ %.2f", orderItem.getOrderItemProductPrice()));
			itens.addView(item);
		}

		// The address block reuses ShippingAddressActivity.showAddress, so this layout must
		// contain the same label ids.
		findViewById(R.id.addressViewGroup).setVisibility(order.getAddress() != null ? View.VISIBLE : View.GONE);
		if (order.getAddress() != null)
			ShippingAddressActivity.showAddress(this, order.getAddress());
	}

	/**
	 * Every value view gets the bundled Helvetica font; the asset is loaded again on each call.
	 */
	private void setValue(int id, String value)
	{
		TextView textView = (TextView)findViewById(id);
		textView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf"));
		textView.setText(value);
	}
}
