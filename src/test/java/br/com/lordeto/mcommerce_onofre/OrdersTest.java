/*
 * Walks the customer area reached from the Mais screen. It covers the orders list with its boleto
 * resend, the detail of a cash order, and the shopping list from adding a product through
 * changing, removing and moving items into the cart. open reaches a Central do Cliente entry and
 * logs in only when the session has no customer. Shopping-list results are read from the screen
 * and again through ShoppingListDAO, so changes are known to be stored and not only shown.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.junit.Test;

import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingList;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingListDAO;

import static br.com.lordeto.mcommerce_onofre.CheckoutTest.*;
import static org.junit.Assert.assertEquals;

/** My orders and the shopping list. */
public class OrdersTest extends AppTest {

	@Test
	public void myOrders() throws Exception {
		MyOrdersActivity orders = open(1, MyOrdersActivity.class);
		ListView list = orders.findViewById(R.id.mainListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// The list is expected in this order: the boleto order 5003 first and a cash order second.
		View boleto = row(list, 0), cash = row(list, 1);
		assertEquals("5003", text(boleto, R.id.orderNumber));
		// Only a boleto order offers the resend button.
		assertEquals(View.GONE, cash.findViewById(R.id.sendBoleto).getVisibility());
		boleto.findViewById(R.id.sendBoleto).performClick();
		assertEquals("O boleto foi reenviado para o seu e-mail.", waitForMessage());

		cash.performClick();
		settle();
		OrderEndedActivity detail = follow(orders, OrderEndedActivity.class);
		assertEquals("5002", text(detail, R.id.numero_pedido_value));
		assertEquals("Dinheiro", text(detail, R.id.forma_pagamento_value));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.mainListView)).getChildCount());
		// Two units at 49.90 plus 12.90 and 7.90 give an expected total of 120.60, as money
		// formats it.
		assertEquals(money(2 * 49.9 + 12.9 + 7.9), text(detail, R.id.total_value));
		assertEquals(View.GONE, detail.findViewById(R.id.prezado_cliente).getVisibility());
	}

	@Test
	public void shoppingList() throws Exception {
		Product tylenol = new Product();
		tylenol.setProductId("1005");
		session.setCurrentProduct(tylenol);
		ProductDetailActivity product = start(ProductDetailActivity.class);
		waitFor(() -> product.findViewById(R.id.productDetailScrollView).getVisibility() == View.VISIBLE);
		product.findViewById(R.id.layout_addToList).performClick();
		// Adding to the list needs a login, so the success message only shows after it.
		login(product);
		assertEquals("Produto adicionado com sucesso!", waitForMessage());

		ShoppingListActivity shopping = open(2, ShoppingListActivity.class);
		ListView list = shopping.findViewById(R.id.shoppingListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Rows are found by product id and not by a fixed index, so the checks do not depend on
		// list order after an edit.
		row(list, position(list, "1005")).findViewById(R.id.product_qtd).performClick();
		pick(shopping, "4");
		settle();
		View row = row(list, position(list, "1005"));
		assertEquals("4", text(row, R.id.product_qtd));
		// Four units at 19.90 give 79.60.
		assertEquals(money(4 * 19.9), text(row, R.id.totalPrice));
		row(list, position(list, "1015")).findViewById(R.id.btRemoveItem).performClick();
		settle();
		assertEquals(2, list.getAdapter().getCount());
		Customer c = session.getCustomer();
		// Read back with the session's login, so both the quantity change and the removal are
		// checked as stored.
		ArrayList<ShoppingList.ShoppingListItem> stored = new ShoppingListDAO().getShoppingListItens(c.getLoginId(), c.getLoginToken(), null);
		assertEquals(2, stored.size());
		assertEquals(4, stored.stream().filter(i -> i.getProduct().getProductId().equals("1005")).findFirst().get().getQuantity());

		// Only 1005 is checked, so the cart gets that one line with its four units.
		row(list, position(list, "1005")).findViewById(R.id.btCheckMark).performClick();
		shopping.findViewById(R.id.btAdicionarAoCarrinho).performClick();
		follow(shopping, CartActivity.class);
		assertEquals(1, session.getShoppingCart().getCartItens().size());
		assertEquals("1005", session.getShoppingCart().getCartItens().get(0).getProduct().getProductId());
		assertEquals(4, (int) session.getShoppingCart().getQtdItens());
	}

	/** Mais -> Central do Cliente (login first when needed) -> the item at the position. */
	private <T extends Activity> T open(int item, Class<T> screen) throws Exception {
		MoreInfoActivity more = start(MoreInfoActivity.class);
		// Position 1 of the Mais list leads to Central do Cliente.
		click(more.findViewById(R.id.moreInfoListView), 1);
		if (session.getCustomer() == null)
			login(more);
		CentralDoClienteActivity central = follow(more, CentralDoClienteActivity.class);
		click(central.findViewById(R.id.centralClienteListView), item);
		return followAndComeBack(central, screen);
	}

	private static int position(ListView list, String productId) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((ShoppingList.ShoppingListItem) list.getAdapter().getItem(i)).getProduct().getProductId().equals(productId))
				return i;
		// Returns -1 when no row holds the product.
		return -1;
	}
}
