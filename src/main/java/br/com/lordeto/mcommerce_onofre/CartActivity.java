/*
 * Shows the shopping cart held by the application-wide ShoppingSession and keeps it in line with
 * the server. Editing the CEP or coupon, changing a quantity or removing an item first writes the
 * change into the session's cart. It then runs UpdateCartTask, whose background call to
 * ShoppingCartDAO.updateProducts refreshes the cart before showCart redraws rows and totals from
 * it. Checkout goes through LoginActivity when no customer is logged in, and on to
 * ShippingAddressActivity once one is.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCart;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCartDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

/**
 * Cart screen: checks the session's cart with the server (prices, freight by CEP, coupon) and
 * shows one row per item with the totals. Request 1: login before checkout; request 2: quantity
 * picker of a row.
 */
public class CartActivity extends BaseActivity
{
	/**
	 * The Application object cast to ShoppingSession; its cart and customer are the same objects
	 * every other screen reads and changes.
	 */
	ShoppingSession shoppingSession;
	/**
	 * Row whose quantity picker is open; it is read back in onActivityResult for request 2, since
	 * the picker's result arrives later.
	 */
	private CartItem pickedItem;
	private EditText editZipCode;
	private EditText editCupom;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_carrinho);
		((TextView)findViewById(R.id.title)).setText("Carrinho");

		shoppingSession = (ShoppingSession)getApplicationContext();

		editZipCode = (EditText)findViewById(R.id.editZipCode);
		editCupom = (EditText)findViewById(R.id.editCupom);
		// One listener for both fields. Whichever field is confirmed, both values are read, so the
		// cart always gets the current CEP and coupon together.
		TextView.OnEditorActionListener onDone = new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// A hardware Enter also sends its key-up here; only one update is made.
				if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
					return true;
				// Empty fields are kept as null, so CartCheck leaves the key out.
				String zip = editZipCode.getText().toString().trim();
				String cupom = editCupom.getText().toString().trim();
				shoppingSession.getShoppingCart().setZipCode(zip.equals("") ? null : zip);
				shoppingSession.getShoppingCart().setCartCupom(cupom.equals("") ? null : cupom);
				updateCart();
				// Returning false leaves the event unconsumed, so the editor's default handling of
				// the action still runs.
				return false;
			}
		};
		editZipCode.setOnEditorActionListener(onDone);
		editCupom.setOnEditorActionListener(onDone);

		// An empty cart is not sent to the server; onResume's showCart then just shows the empty
		// view.
		if (shoppingSession.getShoppingCart().getCartItens().size() > 0)
			updateCart();
	}

	/**
	 * Only redraws: the cart may have been emptied by an order or its freight set by the shipping
	 * step meanwhile.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		showCart();
	}

	public void updateCart()
	{
		new UpdateCartTask().execute();
	}

	/**
	 * Redraws from the session's cart only, with no server call. An empty cart hides the scroll
	 * view and shows the cartEmpty view instead.
	 */
	public void showCart()
	{
		ShoppingCart cart = shoppingSession.getShoppingCart();
		boolean empty = cart.getCartItens().size() == 0;
		findViewById(R.id.cartEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
		findViewById(R.id.scrollView).setVisibility(empty ? View.GONE : View.VISIBLE);
		if (empty)
			return;

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
		// Copies the cart's CEP and coupon back into the fields, so a null stored for an empty
		// field comes back as blank text.
		editZipCode.setText(cart.getZipCode());
		editCupom.setText(cart.getCartCupom());

		// getSubtotal fills unset discounted prices, so it runs before the rows read them.
		setValue(R.id.subTotal, cart.getSubtotal());
		LinearLayout rows = (LinearLayout)findViewById(R.id.mainListView);
		rows.removeAllViews();
		for (CartItem cartItem : cart.getCartItens())
			rows.addView(getRow(cartItem, rows, tf));

		setValue(R.id.freight, cart.getFreight());
		setValue(R.id.totalDiscount, cart.getDiscount());
		setValue(R.id.total, cart.getTotal());
		((TextView)findViewById(R.id.labelItens)).setText(getString(R.string.cart_labelItens) + " " + cart.getQtdItens());

		// The extra-bucks line shows only for a positive credit. For example, 3.5f is formatted
		// with the default locale's decimal separator as "Ganhe R$ 3.50" or "Ganhe R$ 3,50".
		float credit = cart.getExtraBucksCredit();
		findViewById(R.id.extra_bucks).setVisibility(credit > 0f ? View.VISIBLE : View.GONE);
		((TextView)findViewById(R.id.extra_bucks_val)).setText(String.format("Ganhe R$ %.2f", credit));
	}

	private void setValue(int id, float value)
	{
		((TextView)findViewById(id)).setText(String.format("R$ %.2f", value));
	}

	/**
	 * Builds one cart row. The quantity view and the remove button carry the CartItem as tag, so
	 * changeQtd and removeItem know which item was tapped.
	 */
	private View getRow(CartItem cartItem, LinearLayout parent, Typeface tf)
	{
		View rowView = LayoutInflater.from(this).inflate(R.layout.cart_row, parent, false);
		final ProgressBar progressBarImg = (ProgressBar)rowView.findViewById(R.id.progressBarImg);
		// The image loads asynchronously; the row's spinner is hidden only when the loaded
		// callback fires.
		UrlImageViewHelper.setUrlDrawable((ImageView)rowView.findViewById(R.id.productImage), cartItem.getProduct().getProductImage(), new UrlImageViewCallback() {
			@Override
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				progressBarImg.setVisibility(View.GONE);
			}
		});

		TextView description = (TextView)rowView.findViewById(R.id.productShortDescription);
		description.setTypeface(tf);
		description.setText(cartItem.getProduct().getProductShortDescription());

		// The line total is unit price times quantity less the item discount; for example, 10.00 x
		// 3 - 5.00 gives R$ 25.00.
		float price = cartItem.getProduct().getProductPriceWithDiscount();
		((TextView)rowView.findViewById(R.id.productPrice)).setText(String.format("R$ %.2f", price));
		((TextView)rowView.findViewById(R.id.totalPrice)).setText(String.format("R$ %.2f", price * cartItem.getCartItemQtd() - cartItem.getCartItemDiscount()));

		TextView qtdView = (TextView)rowView.findViewById(R.id.qtdView);
		qtdView.setText(String.valueOf(cartItem.getCartItemQtd()));
		qtdView.setTag(cartItem);
		rowView.findViewById(R.id.btRemoveItem).setTag(cartItem);

		TextView productAlert = (TextView)rowView.findViewById(R.id.productAlert);
		// Any nonzero item status from the server shows the item's error text as an alert on the
		// row.
		productAlert.setVisibility(cartItem.getCartItemStatus() != 0 ? View.VISIBLE : View.GONE);
		productAlert.setText(cartItem.getCartItemErro());
		return rowView;
	}

	public void changeQtd(View v)
	{
		pickedItem = (CartItem)v.getTag();
		Intent i = new Intent(this, PickerOneActivity.class);
		i.putExtra("array1", new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
		startActivityForResult(i, 2);
	}

	/**
	 * The item is removed locally and the screen redrawn at once; the server is asked again only
	 * if items remain.
	 */
	public void removeItem(View v)
	{
		shoppingSession.getShoppingCart().removeItemById(((CartItem)v.getTag()).getProduct().getProductId());
		showCart();
		if (shoppingSession.getShoppingCart().getCartItens().size() > 0)
			updateCart();
	}

	public void sendPrescription(View v)
	{
		startActivity(new Intent(this, SendPrescriptionActivity.class));
	}

	/**
	 * Checkout needs a customer in the session; without one, login runs first under request 1.
	 */
	public void checkout(View v)
	{
		if (shoppingSession.getCustomer() == null)
			startActivityForResult(new Intent(this, LoginActivity.class), 1);
		else
			startActivity(new Intent(this, ShippingAddressActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode != RESULT_OK)
			return;
		// After login it goes on only if the login actually left a customer in the session.
		if (requestCode == 1 && shoppingSession.getCustomer() != null)
		{
			startActivity(new Intent(this, ShippingAddressActivity.class));
		}
		else if (requestCode == 2)
		{
			// The picker returns its choice as one of the strings in array1, so "3" becomes
			// quantity 3.
			shoppingSession.getShoppingCart().updateItemQtd(pickedItem, Integer.valueOf(data.getStringExtra("choiceSelected1")));
			updateCart();
		}
	}

	/**
	 * Runs updateProducts off the UI thread behind a modal dialog, then redraws whatever the cart
	 * now holds.
	 */
	private class UpdateCartTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progressDialog = null;
		private ShoppingCartDAO shoppingCartDAO = new ShoppingCartDAO(shoppingSession);

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(CartActivity.this, "", "Processando", true);
		}

		@Override
		protected String doInBackground(String... params)
		{
			return shoppingCartDAO.updateProducts();
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.cancel();
			showCart();
			// A null result means the call failed, and the DAO's message is shown. "OK" is a plain
			// success, and any other text is the server's message about the cart, shown as is.
			if (result == null)
				Utils.showMessage(CartActivity.this, shoppingCartDAO.getErrorMsg());
			else if (!result.equals("OK"))
				Utils.showMessage(CartActivity.this, result);
		}
	}
}
