/*
 * Tests the demo customer's extra-bucks screens: the program details, the credits listed by order,
 * selecting and redeeming them, and the coupons that a redemption creates. The customer is logged
 * in through CustomerDAO before each test. Credits are found by order id rather than by row, their
 * check marks are tapped, and the footer total and dialog messages are read back. Two credit
 * screens opened on the same data show what happens when one of them redeems before the other.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lordeto.mcommerce_onofre.shopping.Credit;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The extra-bucks program of the demo customer, reached from Central do Cliente. */
public class ExtraBucksTest extends AppTest {

	@Before
	public void login() {
		// Logging in through the DAO puts the customer in the session without going through the
		// login screens.
		assertEquals("OK", new CustomerDAO(session).login("demo@exemplo.com.br", "demo123"));
	}

	static View row(ListView list, int position) {
		// A null convertView builds a fresh row from the adapter's current data rather than
		// returning the one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
	}

	private ExtraBucksActivity extraBucks() {
		CentralDoClienteActivity central = start(CentralDoClienteActivity.class);
		// Item 4 of Central do Cliente opens the program.
		clickRow(central.findViewById(R.id.centralClienteListView), 4);
		return follow(central, ExtraBucksActivity.class);
	}

	private ExtraBucksCreditActivity credits(ExtraBucksActivity eb) throws Exception {
		clickRow(eb.findViewById(R.id.eb_centralClienteListView), 1);
		ExtraBucksCreditActivity credits = followAndComeBack(eb, ExtraBucksCreditActivity.class);
		// The three credits load in the background, so the test waits for them before touching
		// any.
		waitFor(() -> list(credits).getCount() == 3);
		return credits;
	}

	static ListView list(ExtraBucksCreditActivity credits) {
		return credits.findViewById(R.id.creditListView1);
	}

	/** The row of the order's credit; row(...).findViewById(R.id.btCheckMark).performClick() selects it. */
	static View creditRow(ExtraBucksCreditActivity credits, String orderId) {
		ListView list = list(credits);
		for (int i = 0; i < list.getCount(); i++)
			if (((Credit) list.getItemAtPosition(i)).getOrderId().equals(orderId))
				return row(list, i);
		// Fails the test when no row has that order.
		throw new AssertionError("no credit of order " + orderId);
	}

	static String total(ExtraBucksCreditActivity credits) {
		return ((TextView) credits.findViewById(R.id.rodape_valor)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void select(ExtraBucksCreditActivity credits, String... orderIds) {
		for (String id : orderIds)
			creditRow(credits, id).findViewById(R.id.btCheckMark).performClick();
	}

	/** Redeem, answer "Sim" to the confirmation, and the message that follows. */
	static String redeem(ExtraBucksCreditActivity credits) throws Exception {
		credits.findViewById(R.id.btResgatar).performClick();
		// The confirmation dialog is kept before its button is pressed, because the message that
		// follows becomes the latest dialog.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialogMessage().startsWith("Ao clicar em Sim"));
		// The neutral button of this dialog is the one that confirms.
		confirm.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		return waitForMessage();
	}

	@Test
	public void programCreditsRedeemAndCoupons() throws Exception {
		ExtraBucksActivity eb = extraBucks();
		ListView menu = eb.findViewById(R.id.eb_centralClienteListView);
		clickRow(menu, 0);
		follow(eb, ExtraBucksDetailActivity.class);

		// Both credit screens are opened before any redemption, so stale keeps the credits as they
		// were first loaded.
		ExtraBucksCreditActivity credits = credits(eb), stale = credits(eb);
		assertEquals("Disponível", text(creditRow(credits, "5001"), R.id.dinheiro_extra_status_v));
		assertEquals("Indisponível", text(creditRow(credits, "5003"), R.id.dinheiro_extra_status_v));
		select(credits, "5001", "5002");
		// Selecting 5001 and 5002 together makes 8.00 in the footer.
		assertEquals("Total: " + String.format("R$ %.2f", 8f), total(credits));

		// Tapping a credit's order opens that order's ended screen, which loads in the background.
		creditRow(credits, "5003").findViewById(R.id.rPedido).performClick();
		waitFor(() -> shadowOf(credits).peekNextStartedActivity() != null);
		OrderEndedActivity order = follow(credits, OrderEndedActivity.class);
		assertEquals("5003", ((TextView) order.findViewById(R.id.numero_pedido_value)).getText().toString());
		credits.findViewById(R.id.btRight).performClick();
		follow(credits, ExtraBucksCreditHelpActivity.class);

		assertTrue(redeem(credits).startsWith("Resgate efetuado com sucesso"));
		// A second screen still showing the redeemed credits as available gets the service's refusal.
		select(stale, "5001");
		// The stale screen still lets 5001 be selected, so the refusal comes from the service when
		// it redeems.
		assertEquals("O crédito do pedido 5001 não está disponível para resgate.", redeem(stale));

		clickRow(menu, 2);
		ExtraBucksCupomActivity cupons = followAndComeBack(eb, ExtraBucksCupomActivity.class);
		LinearLayout rows = cupons.findViewById(R.id.mainListView);
		// Coupons are added as child views of a LinearLayout, not through an adapter; the test
		// waits for three rows.
		waitFor(() -> rows.getChildCount() == 3);
		boolean found = false, expired = false;
		for (int i = 0; i < rows.getChildCount(); i++) {
			// The loop looks for an 8.00 coupon shown as available (the one just redeemed) and for
			// a validity text holding both dates.
			found |= text(rows.getChildAt(i), R.id.valorCupom_row).equals(String.format("R$ %.2f", 8f))
					&& text(rows.getChildAt(i), R.id.eb_status_row).equals("Disponível");
			expired |= text(rows.getChildAt(i), R.id.eb_validade_row).equals("01/01/2013\na\n31/01/2013");
		}
		assertTrue("the redeemed coupon is listed", found);
		assertTrue("a coupon shows its own end date", expired);
	}

	@Test
	public void selectionRules() throws Exception {
		ExtraBucksCreditActivity credits = credits(extraBucks());
		credits.findViewById(R.id.btResgatar).performClick();
		// With nothing selected, the screen refuses at once with a dialog.
		assertEquals("Favor selecionar ao menos um crédito!", dialogMessage());

		String before = total(credits);
		select(credits, "5003");
		// The check mark of an unavailable credit does not select it, and the total stays as it
		// was.
		assertFalse(creditRow(credits, "5003").findViewById(R.id.btCheckMark).isSelected());
		assertEquals(before, total(credits));
	}
}
