/*
 * Walks through the customer screens. It logs in with a wrong and then a right password, asks for
 * the password, and logs out from Home and from Central do Cliente. It registers a customer with
 * personal data and a first address, edits that data, and adds, edits and removes addresses whose
 * fields fill in from a CEP. Form screens are driven through the rows of their layoutForm by
 * index, and results pass between screens only when returnResult hands them over; stored state is
 * checked through CustomerDAO and the shared session.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import br.com.lordeto.mcommerce_onofre.shopping.Address;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, forgot password and logout; register and edit data; addresses. */
public class CustomerTest extends AppTest {

	@Test
	public void loginForgotPasswordAndLogout() throws Exception {
		// setup() takes Home through create, start and resume, so its login label is live before
		// it is tapped.
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		TextView label = home.get().findViewById(R.id.labelLogin);
		label.performClick();
		LoginActivity login = follow(home.get(), LoginActivity.class);
		// Home is paused while login is in front and resumed once login has finished, as on a
		// device; the labels are checked only after the resume.
		home.pause();
		type(login, 0, "demo@exemplo.com.br");
		type(login, 1, "errada");
		login.findViewById(R.id.btLogin).performClick();
		assertEquals("Senha incorreta.", waitForMessage());
		// A refused password leaves no customer in the session.
		assertNull(session.getCustomer());

		login.findViewById(R.id.btForgotPassword).performClick();
		// The forgot-password request uses the e-mail still typed in field 0.
		assertEquals("Sua senha será enviada para o endereço demo@exemplo.com.br", waitForMessage());

		type(login, 1, "demo123");
		login.findViewById(R.id.btLogin).performClick();
		waitFor(login::isFinishing);
		// The login screen finishes with the extra returnedData set to LoginOK.
		assertEquals("LoginOK", shadowOf(login).getResultIntent().getStringExtra("returnedData"));
		home.resume();
		assertEquals("Maria", ((TextView) home.get().findViewById(R.id.labelName)).getText().toString());
		assertEquals("- Logout", label.getText().toString());

		label.performClick();
		// Logout asks first: confirm presses the latest dialog's positive button. The label and
		// session then clear asynchronously, hence the wait.
		confirm("Realmente deseja fazer logout?");
		waitFor(() -> session.getCustomer() == null && label.getText().toString().equals("- Faça seu login"));

		// Logging in through the DAO skips the screens, so Central do Cliente starts with a
		// customer already in the session; its item 5 logs out.
		assertEquals("OK", new CustomerDAO(session).login("demo@exemplo.com.br", "demo123"));
		CentralDoClienteActivity central = start(CentralDoClienteActivity.class);
		clickItem(central.findViewById(R.id.centralClienteListView), 5);
		confirm("Realmente deseja fazer logout?");
		waitFor(central::isFinishing);
		assertNull(session.getCustomer());
	}

	@Test
	public void registerThenEditData() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.btCreateCustomer).performClick();
		CreateCustomerActivity create = follow(login, CreateCustomerActivity.class);
		type(create, 0, "ana@exemplo.com.br");
		type(create, 1, "segredo1");
		type(create, 2, "segredo1");
		create.findViewById(R.id.btCreateCustomer).performClick();
		// After the account is created, a background task opens the data form, so followLater
		// waits for it.
		CustomerDataActivity data = followLater(create, CustomerDataActivity.class);

		type(data, 1, "Ana");
		type(data, 2, "Souza");
		type(data, 3, "11144477735");
		// Row 5 opens the date picker. Pressing done without touching it returns the first of
		// January of the current year, as the assertion expects.
		row(data, 5).performClick();
		PickerDateActivity date = follow(data, PickerDateActivity.class);
		date.findViewById(R.id.btDone).performClick();
		returnResult(date, data);
		String birth = "01/01/" + Calendar.getInstance().get(Calendar.YEAR);
		assertEquals("Data de nascimento (" + birth + ")", label(data, 5));
		// Field 6 is a choice row, and item 1 gives Feminino.
		choose(data, 6, 1);
		assertEquals("Sexo (Feminino)", label(data, 6));
		// The phone row has two inputs: the area code goes in editField and the number in
		// editField2.
		type(data, 8, "11", "912345678");
		data.findViewById(R.id.btConfirmar).performClick();
		CustomerAddressActivity address = followLater(data, CustomerAddressActivity.class);

		type(address, 0, "Casa");
		cep(address, "05422000");
		// Leaving the CEP field starts a lookup that fills the street into field 3; the wait ends
		// once it arrives.
		waitFor(() -> text(address, 3).equals("Rua dos Pinheiros"));
		choose(address, 2, 0);
		type(address, 4, "100");
		address.findViewById(R.id.btSaveAddress).performClick();
		waitFor(address::isFinishing);
		// Results are handed back innermost first: address to data, data to create, then create to
		// login. Login finishes at the end of that chain.
		returnResult(address, data);
		returnResult(data, create);
		returnResult(create, login);
		assertTrue(login.isFinishing());
		assertEquals("Ana", session.getCustomer().getLoginName());
		assertEquals(birth, session.getCustomer().getDataPF().getBirthDate());
		assertEquals("Feminino", session.getCustomer().getDataPF().getGender());
		ArrayList<Address> stored = new CustomerDAO(session).getAddresses();
		assertEquals(1, stored.size());
		assertEquals("Pinheiros", stored.get(0).getDistrict());
		// A new customer's only address is stored as the main one.
		assertTrue(stored.get(0).getMainAddress());

		CentralDoClienteActivity central = start(CentralDoClienteActivity.class);
		// Item 0 reopens the account screen with the e-mail already filled in; confirming it leads
		// to the data form holding the stored CPF.
		clickItem(central.findViewById(R.id.centralClienteListView), 0);
		create = follow(central, CreateCustomerActivity.class);
		assertEquals("ana@exemplo.com.br", text(create, 0));
		create.findViewById(R.id.btCreateCustomer).performClick();
		data = followLater(create, CustomerDataActivity.class);
		assertEquals("11144477735", text(data, 3));
		type(data, 2, "Lima");
		data.findViewById(R.id.btConfirmar).performClick();
		waitFor(data::isFinishing);
		// getCustomer reloads the customer into the session, so the last name read afterwards is
		// the stored one and the account no longer counts as new.
		assertEquals("OK", new CustomerDAO(session).getCustomer());
		assertEquals("Lima", session.getCustomer().getDataPF().getLastName());
		assertFalse(session.getIsNewCustomer());
	}

	@Test
	public void addAddressByCepEditAndRemove() throws Exception {
		assertEquals("OK", new CustomerDAO(session).login("demo@exemplo.com.br", "demo123"));
		CentralDoClienteActivity central = start(CentralDoClienteActivity.class);
		// Item 3 opens the address list, where the demo customer starts with two addresses.
		clickItem(central.findViewById(R.id.centralClienteListView), 3);
		CustomerAddressesActivity list = follow(central, CustomerAddressesActivity.class);
		ListView listView = list.findViewById(R.id.mainListViewAddresses);
		waitFor(() -> listView.getAdapter().getCount() == 2);

		list.findViewById(R.id.btAdicionarEndereco).performClick();
		CustomerAddressActivity address = follow(list, CustomerAddressActivity.class);
		type(address, 0, "Sítio");
		cep(address, "13015000");
		// The district is the field the test waits for; the street, the city and the state label
		// are read once it shows.
		waitFor(() -> text(address, 6).equals("Centro"));
		assertEquals("Avenida Francisco Glicério", text(address, 3));
		assertEquals("Campinas", text(address, 9));
		assertEquals("Estado (São Paulo)", label(address, 8));
		choose(address, 2, 1);
		type(address, 4, "5");
		address.findViewById(R.id.btSaveAddress).performClick();
		waitFor(address::isFinishing);
		// Back on the list, reload resumes it and expects the new address as the third row.
		Address added = reload(list, 3).get(2);
		assertEquals("Campinas, SP - 13015000", ((TextView) rowOf(listView, 2).findViewById(R.id.addresses_state_cep)).getText());
		assertEquals("Comercial", added.getTypeAddress());

		rowOf(listView, 0).findViewById(R.id.btEdit).performClick();
		CustomerAddressActivity main = follow(list, CustomerAddressActivity.class);
		// The main address cannot be removed, so its edit screen hides the remove button.
		assertEquals(View.GONE, main.findViewById(R.id.btRemoveCustomer).getVisibility());

		rowOf(listView, 2).findViewById(R.id.btEdit).performClick();
		// Turning the device makes the screen anew: it still edits the address.
		CustomerAddressActivity edit = Robolectric.buildActivity(CustomerAddressActivity.class, shadowOf(list).getNextStartedActivity())
				.setup().recreate().get();
		assertEquals("Sítio", text(edit, 0));
		cep(edit, "20040020");
		waitFor(() -> text(edit, 9).equals("Rio de Janeiro"));
		assertEquals("Estado (Rio de Janeiro)", label(edit, 8));
		type(edit, 4, "50");
		edit.findViewById(R.id.btSaveAddress).performClick();
		waitFor(edit::isFinishing);
		// Only the number was retyped, and after saving the stored record has the new value.
		assertEquals("50", reload(list, 3).get(2).getNumber());

		rowOf(listView, 2).findViewById(R.id.btEdit).performClick();
		CustomerAddressActivity removal = follow(list, CustomerAddressActivity.class);
		removal.findViewById(R.id.btRemoveCustomer).performClick();
		waitFor(removal::isFinishing);
		// After the removal the list is back to two addresses.
		reload(list, 2);

		// The main address's screen was left open above: adding still starts a new address.
		list.findViewById(R.id.btAdicionarEndereco).performClick();
		// The main address's edit screen opened earlier was never closed, yet a new address form
		// must still start empty rather than with that address's data.
		assertEquals("", text(follow(list, CustomerAddressActivity.class), 0));
	}

	/** The user comes back to the address list: it reloads; returns the stored addresses once it shows count rows. */
	private ArrayList<Address> reload(CustomerAddressesActivity list, int count) throws Exception {
		// Calling onResume directly stands in for the user coming back to the list, which reloads
		// from there.
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(list);
		ListView listView = list.findViewById(R.id.mainListViewAddresses);
		waitFor(() -> listView.getAdapter().getCount() == count);
		ArrayList<Address> stored = new CustomerDAO(session).getAddresses();
		// The shown rows and the stored list must both have count entries, so the screen and
		// storage agree.
		assertEquals(count, stored.size());
		return stored;
	}

	private static View rowOf(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static void clickItem(ListView list, int position) {
		list.performItemClick(rowOf(list, position), position, position);
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// String.valueOf turns the dialog's CharSequence message into a String that can be
		// compared; a null message becomes "null".
		assertEquals(message, String.valueOf(shadowOf(dialog).getMessage()));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Waits for an activity that an AsyncTask starts, then follows it. */
	private static <T extends Activity> T followLater(Activity from, Class<T> expected) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	/** Taps a choice row, picks the item in FormChoiceActivity and hands its result back. */
	private static void choose(Activity activity, int field, int item) {
		row(activity, field).performClick();
		FormChoiceActivity choice = follow(activity, FormChoiceActivity.class);
		clickItem(choice.findViewById(R.id.formListView), item);
		returnResult(choice, activity);
	}

	private static void returnResult(Activity from, Activity to) {
		// Unlike CheckoutTest's copy, this one first asserts that the screen has finished, so a
		// result is not handed back before it is set.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Types the CEP and leaves the field with the keyboard's next key. */
	private static void cep(Activity activity, String cep) {
		EditText edit = row(activity, 1).findViewById(R.id.editField);
		edit.setText(cep);
		// The next-key action stands in for leaving the field; the tests wait for the looked-up
		// fields only after it.
		edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
	}

	static View row(Activity activity, int field) {
		// Rows are the children of layoutForm by index, so field numbers follow the order in which
		// the screen built its rows.
		return ((LinearLayout) activity.findViewById(R.id.layoutForm)).getChildAt(field);
	}

	static void type(Activity activity, int field, String... text) {
		((EditText) row(activity, field).findViewById(R.id.editField)).setText(text[0]);
		// A second text is for rows with two inputs, such as area code and phone number.
		if (text.length > 1)
			((EditText) row(activity, field).findViewById(R.id.editField2)).setText(text[1]);
	}

	static String text(Activity activity, int field) {
		return ((EditText) row(activity, field).findViewById(R.id.editField)).getText().toString();
	}

	static String label(Activity activity, int field) {
		return ((TextView) row(activity, field).findViewById(R.id.labelField)).getText().toString();
	}
}
