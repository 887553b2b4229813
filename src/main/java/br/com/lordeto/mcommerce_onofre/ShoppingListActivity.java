/*
 * Loads the logged-in customer's shopping list in the background and shows it in a list whose rows
 * carry their item as view tags. Row buttons call itemSelected, changeQtd and removeItem, which
 * find their item through those tags. itemSelected keeps selectedItens, which both addToCart and
 * the adapter's check marks read. A quantity change goes through a picker activity and comes back
 * in onActivityResult, which uses pickedItem saved before the launch. Both changes run
 * UpdateListTask, which touches the adapter only after the server accepts, and the customer, cart
 * and zip code all come from the shared ShoppingSession application object.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingList;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingListDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

/**
 * The customer's shopping list: quantity change (PickerOneActivity, request 1) and removal go to
 * AtualizarLista with productAction "U" / "D"; the selected items go into the cart.
 */
public class ShoppingListActivity extends BaseActivity
{
	/**
	 * The application object, cast; it supplies the customer's credentials, the cart and the zip
	 * code sent with every request.
	 */
	ShoppingSession shoppingSession;
	private ArrayAdapter<ShoppingList.ShoppingListItem> listAdapter;
	/**
	 * Items whose check mark is on, in the order they were ticked; addToCart copies them in this
	 * order and a successful delete also takes the item out.
	 */
	private ArrayList<ShoppingList.ShoppingListItem> selectedItens = new ArrayList<ShoppingList.ShoppingListItem>();
	/**
	 * Item whose quantity was tapped last; onActivityResult needs it because the picker's result
	 * does not say which item it was for.
	 */
	private ShoppingList.ShoppingListItem pickedItem;
	/**
	 * Kept so onDestroy can cancel the list load if the screen closes before it ends.
	 */
	private ShoppingListTask shoppingListTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list);

		((ImageButton)findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_lista_compras);
		((TextView)findViewById(R.id.title)).setText("Lista de Compras");

		shoppingSession = (ShoppingSession)getApplicationContext();

		listAdapter = new ShoppingListArrayAdapter(this);
		((ListView)findViewById(R.id.shoppingListView)).setAdapter(listAdapter);

		// The adapter starts empty; rows appear only when this task's onPostExecute adds them.
		shoppingListTask = new ShoppingListTask();
		shoppingListTask.execute();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only a pending or running load is cancelled; a cancelled AsyncTask does not run
		// onPostExecute, so the destroyed screen's views are not touched.
		if (shoppingListTask.getStatus() == AsyncTask.Status.PENDING || shoppingListTask.getStatus() == AsyncTask.Status.RUNNING)
			shoppingListTask.cancel(true);
	}

	private void showEmptyList()
	{
		// Called after each change to the list; the empty notice shows exactly when the adapter
		// holds no rows.
		findViewById(R.id.emptyList).setVisibility(listAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void itemSelected(View v)
	{
		// The tag holds the row's item, set in getView.
		ShoppingList.ShoppingListItem item = (ShoppingList.ShoppingListItem)v.getTag();
		// The view's selected state is flipped first and then decides whether the item joins or
		// leaves the list, so the mark and the list stay in step.
		v.setSelected(!v.isSelected());
		if (v.isSelected())
			selectedItens.add(item);
		else
			selectedItens.remove(item);
	}

	public void changeQtd(View v)
	{
		// Saved now because the chosen quantity arrives later, in onActivityResult.
		pickedItem = (ShoppingList.ShoppingListItem)v.getTag();
		Intent i = new Intent(this, PickerOneActivity.class);
		// The picker offers quantities 1 to 10 as strings; the chosen one comes back under
		// choiceSelected1.
		i.putExtra("array1", new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 1 with OK sends an update, so a cancelled picker leaves the item
		// alone; the chosen string, e.g. "3", is parsed and sent with action U.
		if (requestCode == 1 && resultCode == RESULT_OK)
			new UpdateListTask(pickedItem, "U", Integer.valueOf(data.getStringExtra("choiceSelected1"))).execute();
	}

	public void removeItem(View v)
	{
		ShoppingList.ShoppingListItem item = (ShoppingList.ShoppingListItem)v.getTag();
		// A delete sends the item's current quantity along with action D.
		new UpdateListTask(item, "D", item.getQuantity()).execute();
	}

	public void addToCart(View v)
	{
		// With nothing selected a message is shown and the cart is not changed.
		if (selectedItens.size() == 0)
		{
			Utils.showMessage(this, "Favor selecionar ao menos um produto!");
			return;
		}
		for (ShoppingList.ShoppingListItem item : selectedItens)
		{
			// Each selected item becomes a new cart item with the quantity it has on the list.
			CartItem cartItem = new CartItem();
			cartItem.setProduct(item.getProduct());
			cartItem.setCartItemQtd(item.getQuantity());
			shoppingSession.getShoppingCart().addItem(cartItem);
		}
		// The cart screen opens only after every selected item has been added.
		startActivity(new Intent(this, CartActivity.class));
	}

	/**
	 * Row adapter, created empty; the load task fills it and UpdateListTask removes or redraws
	 * rows.
	 */
	private class ShoppingListArrayAdapter extends ArrayAdapter<ShoppingList.ShoppingListItem>
	{
		private final Context context;

		public ShoppingListArrayAdapter(Context context)
		{
			super(context, R.layout.shopping_list_row);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			// A recycled row is reused as is, and every field below is set again, so nothing from
			// its previous item remains.
			if (rowView == null)
				rowView = LayoutInflater.from(context).inflate(R.layout.shopping_list_row, parent, false);

			// The font is read from the assets on every call.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
			ShoppingList.ShoppingListItem item = getItem(position);

			final ProgressBar progressBarImg = (ProgressBar)rowView.findViewById(R.id.progressBarImg);
			// The spinner shows until the image helper calls back, and the callback hides it.
			progressBarImg.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable((ImageView)rowView.findViewById(R.id.product_image), item.getProduct().getProductImage(), new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
					progressBarImg.setVisibility(View.GONE);
				}
			});

			// Description uses the asset font; below it the unit price and the total, unit price
			// times quantity (12.5 and 3 give 37.5), are both shown with two decimals.
			TextView description = (TextView)rowView.findViewById(R.id.product_description);
			description.setTypeface(tf);
			description.setText(item.getProduct().getProductShortDescription());
			((TextView)rowView.findViewById(R.id.product_price)).setText(String.format("R$ %.2f", item.getProduct().getProductPrice()));
			((TextView)rowView.findViewById(R.id.totalPrice)).setText(String.format("R$ %.2f", item.getProduct().getProductPrice() * item.getQuantity()));

			TextView qtd = (TextView)rowView.findViewById(R.id.product_qtd);
			qtd.setText(String.valueOf(item.getQuantity()));
			// The quantity text and the remove button carry the item so changeQtd and removeItem
			// know which row was tapped.
			qtd.setTag(item);
			rowView.findViewById(R.id.btRemoveItem).setTag(item);

			// Selection comes from selectedItens, so a recycled row keeps no other item's mark.
			ImageButton btCheckMark = (ImageButton)rowView.findViewById(R.id.btCheckMark);
			btCheckMark.setTag(item);
			btCheckMark.setSelected(selectedItens.contains(item));
			return rowView;
		}
	}

	/**
	 * Fetches the list with the customer's login id and token and the cart's zip code; a null
	 * result means failure, and the DAO then holds the error message.
	 */
	private class ShoppingListTask extends AsyncTask<String, Void, ArrayList<ShoppingList.ShoppingListItem>>
	{
		private ShoppingListDAO shoppingListDAO = new ShoppingListDAO();

		@Override
		protected ArrayList<ShoppingList.ShoppingListItem> doInBackground(String... params)
		{
			Customer customer = shoppingSession.getCustomer();
			return shoppingListDAO.getShoppingListItens(customer.getLoginId(), customer.getLoginToken(), shoppingSession.getShoppingCart().getZipCode());
		}

		@Override
		protected void onPostExecute(ArrayList<ShoppingList.ShoppingListItem> itens)
		{
			findViewById(R.id.progressBar).setVisibility(View.GONE);
			// Items are added one by one and then the empty notice is updated.
			if (itens != null)
			{
				for (ShoppingList.ShoppingListItem item : itens)
					listAdapter.add(item);
				showEmptyList();
			}
			else
			{
				// Passing this activity as the last argument makes the message's OK also close the
				// screen.
				Utils.showMessage(ShoppingListActivity.this, shoppingListDAO.getErrorMsg(), ShoppingListActivity.this);
			}
		}
	}

	/**
	 * Sends one item's change; on success the same change is made to the shown list.
	 */
	private class UpdateListTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progressDialog = null;
		private ShoppingListDAO shoppingListDAO = new ShoppingListDAO();
		/**
		 * Item, action and quantity are fixed when the task is made, so each task applies to the
		 * item it was created for.
		 */
		private ShoppingList.ShoppingListItem item;
		private String action;
		private int qtd;

		UpdateListTask(ShoppingList.ShoppingListItem item, String action, int qtd)
		{
			this.item = item;
			this.action = action;
			this.qtd = qtd;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Shown until onPostExecute cancels it.
			progressDialog = ProgressDialog.show(ShoppingListActivity.this, "", "Processando", true);
		}

		@Override
		protected String doInBackground(String... params)
		{
			Customer customer = shoppingSession.getCustomer();
			// The quantity goes as a string, and the cart's zip code goes with every update.
			return shoppingListDAO.updateShoppingListItens(customer.getLoginId(), customer.getLoginToken(),
					item.getProduct().getProductId(), action, String.valueOf(qtd), shoppingSession.getShoppingCart().getZipCode());
		}

		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.cancel();
			// A null result means the call failed; the shown list is left as it was.
			if (result == null)
			{
				Utils.showMessage(ShoppingListActivity.this, shoppingListDAO.getErrorMsg());
			}
			else if (action.equals("D"))
			{
				// A deleted item also leaves the selection, so addToCart can no longer add it.
				listAdapter.remove(item);
				selectedItens.remove(item);
				showEmptyList();
			}
			else
			{
				// An update changes the item in place; notifyDataSetChanged redraws its row with
				// the new quantity and total.
				item.setQuantity(qtd);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
