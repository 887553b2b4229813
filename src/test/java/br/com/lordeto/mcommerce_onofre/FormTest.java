/*
 * Fills the registration screens wrongly on purpose and reads each refusal from the dialog it
 * raises, then checks that no next screen was started. The account screen is tried blank, with
 * unequal passwords, with a domain that has no dot, and with an e-mail the server already holds.
 * The personal-data screen gets a PF customer in the session and picker results fed in by hand,
 * then CPFs that fail their check and finally one already registered.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.lordeto.mcommerce_onofre.shopping.Customer;

import static br.com.lordeto.mcommerce_onofre.CustomerTest.label;
import static br.com.lordeto.mcommerce_onofre.CustomerTest.row;
import static br.com.lordeto.mcommerce_onofre.CustomerTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The Form rules registration rests on: required fields, e-mail, password confirmation, CPF, server refusals. */
public class FormTest extends AppTest {

	@Test
	public void requiredEmailPasswordAndRegisteredEmail() throws Exception {
		CreateCustomerActivity create = start(CreateCustomerActivity.class);
		type(create, 0, "ana@minha-loja.com.br"); // a hyphen in the domain is valid
		// Only the e-mail is typed, so the blank password rows are marked: an asterisk on row 1, a
		// red label on row 2, and no mark on the e-mail.
		assertEquals("Favor preencher os campos marcados em vermelho", submit(create, R.id.btCreateCustomer));
		assertEquals("Senha *", label(create, 1));
		assertEquals(Color.RED, ((TextView) row(create, 2).findViewById(R.id.labelField)).getCurrentTextColor());
		assertEquals("E-mail", label(create, 0));

		type(create, 1, "segredo1");
		type(create, 2, "segredo2");
		assertEquals("Senhas não conferem!", submit(create, R.id.btCreateCustomer));

		// Making the confirmation match again leaves the dotless domain as the only fault.
		type(create, 0, "ana@exemplo");
		type(create, 2, "segredo1");
		assertEquals("Endereço de e-mail inválido", submit(create, R.id.btCreateCustomer));

		type(create, 0, "demo@exemplo.com.br");
		// Clicked without submit because the server's refusal arrives later, and waitForMessage
		// waits for it.
		create.findViewById(R.id.btCreateCustomer).performClick();
		assertEquals("E-mail já cadastrado.", waitForMessage());
		assertNull(shadowOf(create).getNextStartedActivity());
	}

	@Test
	public void cpfCheckDigitsAndRegisteredCpf() throws Exception {
		Customer customer = new Customer();
		customer.setEmail("nova@exemplo.com.br");
		customer.setPassword("segredo1");
		customer.setTypePerson("PF");
		session.setCurrentCustomer(customer);
		CustomerDataActivity data = start(CustomerDataActivity.class);
		type(data, 1, "Ana");
		type(data, 2, "Souza");
		// These stand in for picker screens returning: request 4 sets the date in row 5, and
		// request 1 sets choice index 1 in row 6.
		data.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("position", 5).putExtra("selectedDate", "10/05/1990"));
		data.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("position", 6).putExtra("choiceIndex", 1));
		// Compared with the valid 52998224725 used below, these have a wrong first check digit, a
		// wrong second check digit, a single repeated digit, and only ten digits.
		for (String cpf : new String[] {"52998224715", "52998224726", "11111111111", "5299822472"}) {
			type(data, 3, cpf);
			assertEquals(cpf, "CPF inválido", submit(data, R.id.btConfirmar));
		}
		assertEquals("Sexo (Feminino)", label(data, 6));
		type(data, 3, "52998224725");
		data.findViewById(R.id.btConfirmar).performClick();
		assertEquals("CPF já cadastrado.", waitForMessage());
		assertNull(shadowOf(data).getNextStartedActivity());
	}

	/** Clicks the button and returns the message the form's check shows at once. */
	private static String submit(Activity activity, int button) {
		// Clears Robolectric's last dialog, so a click that raises none returns null and not an
		// older message.
		ShadowAlertDialog.reset();
		activity.findViewById(button).performClick();
		return dialogMessage();
	}
}
