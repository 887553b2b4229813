/*
 * Drives checkout end to end through the screens, hosted by Robolectric. A cart is built in the
 * shared session and checked, then the customer logs in, picks a delivery option and pays by
 * check, card, cash or boleto; each step's result is read from the next screen, the session or
 * OrderDAO. Screens pass results to each other only when the test hands them over with
 * returnResult, so each result must go back to its caller before the caller's next button is
 * pressed. The static helpers here find and click rows, fill form fields and format money, and
 * other test classes reuse them.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.Order;
import br.com.lordeto.mcommerce_onofre.shopping.OrderDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Product;

import static br.com.lordeto.mcommerce_onofre.CustomerTest.label;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Checkout, and the payment, coupon and CEP rules it rests on. Helpers shared with CartTest and OrdersTest. */
public class CheckoutTest extends AppTest {

	@Test
	public void checkout() throws Exception {
		// One unit of product 1001 for CEP 01310100 with no coupon. cart() waits for its progress
		// dialog to close, so the checkout button acts on the checked cart.
		CartActivity cart = cart("01310100", null, "1001");
		cart.findViewById(R.id.btCheckout).performClick();
		// Checkout starts LoginActivity for a result, and login() sends that result back, which is
		// what moves the cart on to the shipping screen.
		login(cart);
		ShippingAddressActivity shipping = follow(cart, ShippingAddressActivity.class);
		ListView options = shipping.findViewById(R.id.mainListView);
		// The delivery options load in the background, and three rows are expected for this CEP
		// before any of them is clicked.
		waitFor(() -> options.getAdapter().getCount() == 3);
		assertEquals("Casa", text(shipping, R.id.labelDescription));

		click(options, 2); // scheduled delivery: date and period from the picker
		PickerActivity picker = follow(shipping, PickerActivity.class);
		picker.findViewById(R.id.btDone).performClick();
		// The shipping screen only gets the picker's choice once its result is handed back; the
		// assertion then reads the chosen period from the session.
		returnResult(picker, shipping);
		assertEquals("1", session.getShippingSelected().getSelectedPeriod());

		PaymentMethodActivity methods = follow(shipping, PaymentMethodActivity.class);
		ListView kinds = methods.findViewById(R.id.mainListView);
		waitFor(() -> kinds.getAdapter().getCount() == 4);
		click(kinds, 2);
		// Row 2 of the payment kinds opens the check form.
		PaymentCheckActivity check = followAndComeBack(methods, PaymentCheckActivity.class);
		LinearLayout form = check.findViewById(R.id.layoutForm);
		// The form builds its fields from the server's answer, so the test waits for the field
		// count instead of reading it at once.
		waitFor(() -> form.getChildCount() == 4); // the server allows 30-day checks
		edit(form, 0, "341");
		edit(form, 1, "1234");
		edit(form, 2, "000123");
		// Field 3 is a choice row: tapping it opens FormChoiceActivity for the term, and item 1 is
		// handed back before the purchase is finished.
		form.getChildAt(3).performClick();
		FormChoiceActivity term = follow(check, FormChoiceActivity.class);
		click(term.findViewById(R.id.formListView), 1);
		returnResult(term, check);
		check.findViewById(R.id.btFinalizarCompra).performClick();
		// Finishing the purchase shows a progress dialog, and settle() waits for it to close
		// before the ended screen is followed.
		settle();

		OrderEndedActivity ended = follow(check, OrderEndedActivity.class);
		String total = text(ended, R.id.total_value);
		// money() formats the expected total from the three amounts added as doubles (about
		// 26.40), so it matches only if the app rounds to the same two decimals.
		assertEquals(money(13.5 + 7.9 + 5), total);
		assertEquals("Maria", text(ended, R.id.nome_cliente));
		assertEquals(0, session.getShoppingCart().getCartItens().size());
		// The order number shown on the ended screen is looked up in storage, which checks that
		// the stored total and payment type agree with what was shown.
		Order stored = new OrderDAO(session).getOrder(text(ended, R.id.numero_pedido_value));
		assertEquals(total, money(stored.getOrderTotal()));
		assertEquals("Cheque", stored.getOrderPaymentType());
	}

	@Test
	public void moneyAmountAndCardForm() throws Exception {
		// Normal delivery of product 1001; the installment comment below gives its total as 21.40.
		PaymentMethodActivity methods = payment(null, "1001");
		ListView kinds = methods.findViewById(R.id.mainListView);
		click(kinds, 3);
		PaymentMoneyActivity money = follow(methods, PaymentMoneyActivity.class);
		((EditText) money.findViewById(R.id.editValorDinheiro)).append("5");
		money.findViewById(R.id.btFinalizarCompra).performClick();
		// Typing only "5" gives an amount below the total. The screen answers with a dialog and
		// must start nothing, which the null from getNextStartedActivity confirms.
		assertEquals("Valor informado é menor que o total da compra!", dialogMessage());
		assertNull(shadowOf(money).getNextStartedActivity());

		click(kinds, 1);
		PaymentCreditCardActivity card = followAndComeBack(methods, PaymentCreditCardActivity.class);
		// The card form stays hidden until its data has loaded, so the test waits for the wrapper
		// to become visible before tapping anything.
		waitFor(() -> card.findViewById(R.id.centraliza).getVisibility() == View.VISIBLE);
		LinearLayout form = card.findViewById(R.id.layoutForm);
		// An empty card form is refused with a dialog before anything is sent.
		card.findViewById(R.id.btFinalizarCompra).performClick();
		assertEquals("Favor preencher os campos marcados em vermelho!", dialogMessage());
		form.getChildAt(0).performClick();
		FormChoiceActivity types = follow(card, FormChoiceActivity.class);
		ListView typeList = types.findViewById(R.id.formListView);
		assertEquals(4, typeList.getAdapter().getCount());
		assertEquals("Visa", typeList.getAdapter().getItem(0));
		click(typeList, 0);
		returnResult(types, card);
		form.getChildAt(5).performClick();
		ListView installments = follow(card, FormChoiceActivity.class).findViewById(R.id.formListView);
		// Only plans whose parts are at least 10.00 are offered: 21.40 gives 1x and 2x of 10.70,
		// while 3x would be 7.13.
		assertEquals(2, installments.getAdapter().getCount()); // 21.40 in parts of at least 10.00
		assertEquals("2x de " + money(10.7), installments.getAdapter().getItem(1));
		click(installments, 1);
		returnResult((Activity) installments.getContext(), card);
		assertEquals("Parcelamento (2x de " + money(10.7) + ")", label(card, 5));
		// Choosing another card type resets field 5's label, so a plan picked for the first card
		// is not kept.
		form.getChildAt(0).performClick();
		FormChoiceActivity otherType = follow(card, FormChoiceActivity.class);
		click(otherType.findViewById(R.id.formListView), 1);
		returnResult(otherType, card);
		assertEquals("Parcelamento", label(card, 5)); // the first card's installment choice is dropped

		// After the refusals above, the same methods screen still pays in cash. 2500 typed digit
		// by digit shows as 25,00, which covers the 21.40 total, and the cart is then emptied.
		payInCash(methods, "2500", "25,00");
		assertEquals(0, session.getShoppingCart().getCartItens().size());
	}

	@Test
	public void cashTakesTheExactTotal() throws Exception {
		// The cash amount typed equals the displayed total, so it must be accepted even though the
		// float sum lies just above it.
		PaymentMethodActivity methods = payment(null, "1015"); // 42,90 + 7,90: as floats, a sum just above 50,80
		// The ended screen's total must read 50.80 as money() formats it.
		assertEquals(money(50.8), text(payInCash(methods, "5080", "50,80"), R.id.total_value));
	}

	/** Picks cash, types the digits as the user would (the field shows shown), confirms and follows to the order's end. */
	private static OrderEndedActivity payInCash(PaymentMethodActivity methods, String digits, String shown) throws Exception {
		click(methods.findViewById(R.id.mainListView), 3);
		PaymentMoneyActivity cash = follow(methods, PaymentMoneyActivity.class);
		// split("") gives one string per character, so each digit is appended on its own, as a
		// keypress would be. The field's own formatting then turns 5080 into 50,80.
		for (String digit : digits.split(""))
			((EditText) cash.findViewById(R.id.editValorDinheiro)).append(digit);
		assertEquals(shown, ((EditText) cash.findViewById(R.id.editValorDinheiro)).getText().toString());
		cash.findViewById(R.id.btFinalizarCompra).performClick();
		// The order is placed in the background, so the test waits for the next started activity
		// before following it.
		waitFor(() -> shadowOf(cash).peekNextStartedActivity() != null);
		return follow(cash, OrderEndedActivity.class);
	}

	@Test
	public void refusedCouponAndUnknownCep() throws Exception {
		// Coupon USADO5 is applied at the cart. The assertion after it reads a discount of 0, and
		// the refusal appears only when the boleto payment is finished.
		PaymentMethodActivity methods = payment("USADO5", "1001");
		assertEquals(0f, session.getShoppingCart().getDiscount(), 0f);
		click(methods.findViewById(R.id.mainListView), 0);
		PaymentBoletoActivity boleto = follow(methods, PaymentBoletoActivity.class);
		boleto.findViewById(R.id.btFinalizarCompra).performClick();
		// waitForMessage is needed because the refusal arrives from the server after the click.
		assertEquals("Cupom já utilizado.", waitForMessage());

		session.getShoppingCart().setZipCode("99999999"); // no address is found for it: the app asks for one
		// No address is found for this CEP, so starting the shipping screen leads straight to the
		// customer's address list.
		ShippingAddressActivity shipping = start(ShippingAddressActivity.class);
		settle();
		CustomerAddressesActivity addresses = follow(shipping, CustomerAddressesActivity.class);
		ListView list = addresses.findViewById(R.id.mainListViewAddresses);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The tap goes to the row's mainRelative view, not to the list item. Row 1 is the second
		// stored address.
		row(list, 1).findViewById(R.id.mainRelative).performClick();
		// Handing back the chosen address makes the shipping screen load its options for that
		// address.
		returnResult(addresses, shipping);
		ListView options = shipping.findViewById(R.id.mainListView);
		waitFor(() -> options.getAdapter().getCount() == 2); // no express delivery to Rio
		assertEquals("Trabalho", text(shipping, R.id.labelDescription));
		assertEquals(money(12.9), text(row(options, 0), R.id.freight));
	}

	/** Logged in, a cart with the product for CEP 01310100 and the coupon, normal delivery chosen: the payment kinds. */
	private PaymentMethodActivity payment(String coupon, String product) throws Exception {
		// Repeats the steps of checkout() up to the delivery choice, but picks option 0 (normal
		// delivery) and goes straight on to the payment kinds.
		CartActivity cart = cart("01310100", coupon, product);
		cart.findViewById(R.id.btCheckout).performClick();
		login(cart);
		ShippingAddressActivity shipping = follow(cart, ShippingAddressActivity.class);
		ListView options = shipping.findViewById(R.id.mainListView);
		waitFor(() -> options.getAdapter().getCount() == 3);
		click(options, 0);
		PaymentMethodActivity methods = followAndComeBack(shipping, PaymentMethodActivity.class);
		// The four payment kinds come from a background load, and tests click them by index 0 to
		// 3, so the list must be complete first.
		waitFor(() -> ((ListView) methods.findViewById(R.id.mainListView)).getAdapter().getCount() == 4);
		return methods;
	}

	/** The cart screen, checked by the server, with one unit of each product. */
	private CartActivity cart(String cep, String coupon, String... products) throws Exception {
		// Only the product id and a quantity of 1 are set on each item; nothing else of the
		// product is filled in here.
		for (String id : products) {
			CartItem item = new CartItem();
			item.setProduct(new Product());
			item.getProduct().setProductId(id);
			item.setCartItemQtd(1);
			session.getShoppingCart().addItem(item);
		}
		// The CEP and coupon must be in the session before the screen starts, because the check
		// runs from the start and settle() waits for it.
		session.getShoppingCart().setZipCode(cep);
		session.getShoppingCart().setCartCupom(coupon);
		CartActivity cart = start(CartActivity.class);
		settle();
		return cart;
	}

	/** Logs the demo customer in on the LoginActivity caller started for a result, and hands the result back. */
	static void login(Activity caller) throws Exception {
		LoginActivity login = follow(caller, LoginActivity.class);
		LinearLayout form = login.findViewById(R.id.layoutForm);
		edit(form, 0, "demo@exemplo.com.br");
		edit(form, 1, "demo123");
		login.findViewById(R.id.btLogin).performClick();
		// The login screen's result code and intent are only final once it finishes, so handing
		// them back earlier would pass an unset result.
		waitFor(login::isFinishing);
		returnResult(login, caller);
	}

	static void returnResult(Activity from, Activity to) {
		// Robolectric matches the request intent against what `to` started in order to find the
		// request code, which is why from's own starting intent is passed. Unlike CustomerTest's
		// copy, this one does not check that from has finished.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The PickerOneActivity caller started gives back the value (its wheel takes no choice but by touch). */
	static void pick(Activity caller, String value) {
		// getNextStartedActivity removes the intent from the queue, so a second pick on the same
		// caller needs a newly started picker.
		Intent picker = shadowOf(caller).getNextStartedActivity();
		assertEquals(PickerOneActivity.class.getName(), picker.getComponent().getClassName());
		// The value travels in the extra choiceSelected1 with RESULT_OK, as if the wheel had been
		// turned and confirmed.
		shadowOf(caller).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("choiceSelected1", value));
	}

	/** Waits until no "Processando" dialog shows. */
	static void settle() throws Exception {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// The wait also passes when no dialog was ever shown (null is not a ProgressDialog) or
			// when the latest dialog is an ordinary alert, so a message dialog does not stall it.
			return !(dialog instanceof ProgressDialog) || !dialog.isShowing();
		});
	}

	/**
	 * field is a row index in the form layout; each row keeps its input under the id editField.
	 */
	static void edit(LinearLayout form, int field, String text) {
		((EditText) form.getChildAt(field).findViewById(R.id.editField)).setText(text);
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row rather than return the one on
		// screen, so views found in it show the adapter's data at the time of the call.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(ListView list, int position) {
		// The fresh row is passed as the clicked view and the position doubles as the id.
		list.performItemClick(row(list, position), position, position);
	}

	static String text(Activity activity, int id) {
		// Searching from the decor view covers the whole window, not just the content view.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String money(double value) {
		// Uses the default locale, so 10.7 becomes "R$ 10.70" or "R$ 10,70" depending on it; the
		// expected text matches the app only where both format the same way.
		return String.format("R$ %.2f", value);
	}
}
