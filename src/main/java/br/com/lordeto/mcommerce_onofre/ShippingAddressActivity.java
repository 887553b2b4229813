/*
 * Runs the delivery step of checkout as a chain of background tasks. AddressTask asks CustomerDAO
 * for the customer's address matching the cart's CEP. On "OK" the address is shown and
 * ShippingTask loads the delivery options into the list; otherwise the address picker opens. An
 * option with no schedule is selected at once, while one with dates first goes through
 * PickerActivity, whose date and period texts are mapped back to a period id. Selecting stores a
 * ShippingSelected in the session, sets the cart freight to the option's price and opens
 * PaymentMethodActivity.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Address;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Shipping;
import br.com.lordeto.mcommerce_onofre.shopping.ShippingDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCartDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Checkout step between the cart and the payment methods: sets the customer's delivery address
 * (the one with the cart's CEP, or one picked in CustomerAddressesActivity, request 1) and the
 * chosen delivery option (date and period from PickerActivity, request 2), then opens
 * PaymentMethodActivity.
 */
public class ShippingAddressActivity extends BaseActivity
{
	/**
	 * Application-wide session; this screen reads its customer and cart and writes the selected
	 * shipping and the freight into it.
	 */
	ShoppingSession shoppingSession;
	private ArrayAdapter<Shipping> listAdapter;
	/**
	 * Option whose schedule picker is open; it is read back when request 2 returns.
	 */
	private Shipping pickedShipping;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shipping_address);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_carrinho);
		((TextView)findViewById(R.id.title)).setText("Entrega");

		shoppingSession = (ShoppingSession)getApplicationContext();

		listAdapter = new ShippingArrayAdapter(this);
		ListView mainListView = (ListView)findViewById(R.id.mainListView);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				shippingClick(listAdapter.getItem(position));
			}
		});

		// Everything on screen comes from AddressTask and the ShippingTask it starts.
		new AddressTask().execute();
	}

	/**
	 * Shows an address in the views labelDescription, labelStreet, labelDistrict, labelCity and
	 * labelPhone of the given screen.
	 */
	static void showAddress(Activity activity, Address address)
	{
		((TextView)activity.findViewById(R.id.labelDescription)).setText(address.getDescription());
		((TextView)activity.findViewById(R.id.labelStreet)).setText(address.getStreet() + ", " + address.getNumber() + " " + address.getComplement());
		((TextView)activity.findViewById(R.id.labelDistrict)).setText(address.getDistrict());
		((TextView)activity.findViewById(R.id.labelCity)).setText(address.getCity() + ", " + address.getState() + " - " + address.getZipcode());
		((TextView)activity.findViewById(R.id.labelPhone)).setText("Tel.: (" + address.getPhoneAreaCode() + ") " + address.getPhone());
	}

	/**
	 * getAddress also stores a reply without addressId, which is no address of the customer.
	 */
	private boolean hasAddress()
	{
		// getCustomer is dereferenced, so the session must hold a customer here, as
		// CartActivity.checkout ensures before opening this screen.
		Address address = shoppingSession.getCustomer().getAddress();
		return address != null && address.getAddressId() != null && !address.getAddressId().equals("");
	}

	public void changeAddress(View v)
	{
		Intent i = new Intent(this, CustomerAddressesActivity.class);
		// A null cart CEP is passed as an empty string.
		String cep = shoppingSession.getShoppingCart().getZipCode();
		i.putExtra("currentCep", cep == null ? "" : cep);
		startActivityForResult(i, 1);
	}

	private void shippingClick(Shipping shipping)
	{
		// An option with no schedule needs no date or period, so it is selected at once with both
		// left null.
		if (shipping.getShippingSchedule().size() == 0)
		{
			selectShipping(shipping, null, null);
			return;
		}
		pickedShipping = shipping;
		// Maps each schedule date to the descriptions of its periods, the form PickerActivity
		// takes as dependentArray. A date with two periods becomes one key with a list of two
		// texts, and a repeated date keeps only the last schedule's periods.
		HashMap<String, ArrayList<String>> dependentArray = new HashMap<String, ArrayList<String>>();
		for (Shipping.ShippingSchedule schedule : shipping.getShippingSchedule())
		{
			ArrayList<String> periods = new ArrayList<String>();
			for (Shipping.ShippingSchedulePeriod period : schedule.getSchedulePeriod())
				periods.add(period.getPeriodDesc());
			dependentArray.put(schedule.getScheduleDate(), periods);
		}
		Intent i = new Intent(this, PickerActivity.class);
		i.putExtra("dependentArray", dependentArray);
		startActivityForResult(i, 2);
	}

	private void selectShipping(Shipping shipping, String date, String periodId)
	{
		// ShippingSelected is an inner class of Shipping, so it is created through the chosen
		// option.
		Shipping.ShippingSelected selected = shipping.new ShippingSelected();
		selected.setShippingId(shipping.getShippingId());
		selected.setSelectedDate(date);
		selected.setSelectedPeriod(periodId);
		shoppingSession.setShippingSelected(selected);
		// The cart's freight is overwritten with the option's price, which CartActivity shows when
		// the customer returns to it.
		shoppingSession.getShoppingCart().setFreight(shipping.getShippingPrice());
		startActivity(new Intent(this, PaymentMethodActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Closes the step when the customer still has no real address. It also closes when the
		// picker was cancelled before any delivery option had loaded. A cancel with options
		// already listed leaves the screen as it was.
		if (requestCode == 1)
		{
			// Without a delivery address the checkout cannot go on.
			if (!hasAddress() || resultCode != RESULT_OK && listAdapter.getCount() == 0)
				finish();
			else if (resultCode == RESULT_OK)
			{
				showAddress(this, shoppingSession.getCustomer().getAddress());
				// ListarTipoEntrega prices the server's cart, so a new CEP is sent to it first.
				new ShippingTask().execute(data.getBooleanExtra("changedCep", false));
			}
		}
		else if (requestCode == 2 && resultCode == RESULT_OK)
		{
			// The picker returns texts, not ids, so the date and period description are matched
			// back against the schedule. If nothing matches, nothing is selected and the screen
			// stays.
			String date = data.getStringExtra("choiceSelected1");
			String periodDesc = data.getStringExtra("choiceSelected2");
			for (Shipping.ShippingSchedule schedule : pickedShipping.getShippingSchedule())
				if (schedule.getScheduleDate().equals(date))
					for (Shipping.ShippingSchedulePeriod period : schedule.getSchedulePeriod())
						if (period.getPeriodDesc().equals(periodDesc))
						{
							selectShipping(pickedShipping, date, period.getPeriodId());
							return;
						}
		}
	}

	private class AddressTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ShippingAddressActivity.this, "", "Processando", true);
		}

		@Override
		protected String doInBackground(String... params)
		{
			return new CustomerDAO(shoppingSession).getAddress(shoppingSession.getShoppingCart().getZipCode());
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.cancel();
			// Any result other than "OK", null included, sends the customer to pick or add an
			// address.
			if ("OK".equals(result))
			{
				showAddress(ShippingAddressActivity.this, shoppingSession.getCustomer().getAddress());
				new ShippingTask().execute(false);
			}
			else
			{
				// Called with a null view, which changeAddress never reads.
				changeAddress(null);
			}
		}
	}

	/**
	 * With true, the cart is checked again (new CEP) before the delivery options are read.
	 */
	private class ShippingTask extends AsyncTask<Boolean, Void, ArrayList<Shipping>>
	{
		private ProgressDialog progressDialog = null;
		private ShippingDAO shippingDAO = new ShippingDAO(shoppingSession);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ShippingAddressActivity.this, "", "Processando", true);
		}

		@Override
		protected ArrayList<Shipping> doInBackground(Boolean... changedCep)
		{
			// The result of the cart check is ignored; only the delivery options decide what is
			// shown.
			if (changedCep[0])
				new ShoppingCartDAO(shoppingSession).updateProducts();
			return shippingDAO.getShippiments();
		}

		@Override
		protected void onPostExecute(ArrayList<Shipping> shippings)
		{
			progressDialog.cancel();
			// The list is cleared first, so a failed reload leaves it empty, and a later cancelled
			// address pick then closes the screen.
			listAdapter.clear();
			if (shippings != null)
			{
				for (Shipping shipping : shippings)
					listAdapter.add(shipping);
			}
			else
			{
				Utils.showMessage(ShippingAddressActivity.this, shippingDAO.getErrorMsg());
			}
		}
	}

	private class ShippingArrayAdapter extends ArrayAdapter<Shipping>
	{
		private final Context context;

		public ShippingArrayAdapter(Context context)
		{
			super(context, R.layout.shipping_address_row);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			if (rowView == null)
				rowView = LayoutInflater.from(context).inflate(R.layout.shipping_address_row, parent, false);

			// Views are recycled, so the alert's visibility is set on every call, not only when an
			// alert exists.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
			Shipping shipping = getItem(position);

			TextView description = (TextView)rowView.findViewById(R.id.description);
			description.setTypeface(tf);
			description.setText(shipping.getShippingDesc());
			((TextView)rowView.findViewById(R.id.freight)).setText(String.format("R$ %.2f", shipping.getShippingPrice()));

			TextView alert = (TextView)rowView.findViewById(R.id.productAlert);
			alert.setVisibility(shipping.getShippingAlert() != null ? View.VISIBLE : View.GONE);
			alert.setText(shipping.getShippingAlert());
			return rowView;
		}
	}
}
