/*
 * Shows a paged list of products, either for a search term passed in the launching Intent or for
 * the category held in the shared ShoppingSession. onCreate builds the header from the category
 * menu, sets up the list and starts a ProductDAOTask that fetches the first page in the
 * background. Each task's onPostExecute appends its page to the adapter. Drawing the last row
 * makes the adapter move the DAO to the next page and start another task. An accepted result from
 * the filter screen empties the list and loads again from page 1. Every task reads the productDAO,
 * filter, search and currentCategory fields at run time.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Category;
import br.com.lordeto.mcommerce_onofre.shopping.CategoryDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Filter;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ProductDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductListActivity extends BaseActivity {
	ProductDAO productDAO;
	private ProductDAOTask productDAOTask;
	/**
	 * The Application object cast to ShoppingSession, used to pass the current category, product
	 * and filter between screens.
	 */
	ShoppingSession shoppingSession = null;
	/**
	 * Stays null in search mode, and ProductDAOTask uses that null to choose the search query.
	 */
	Category currentCategory = null;
	/**
	 * Set only when the Intent carries a "search" extra.
	 */
	String search = null;
	/**
	 * Starts as a fresh Filter and is replaced by the session's filter after the filter screen
	 * returns RESULT_OK.
	 */
	private Filter filter = new Filter();

	private ListView mainListView;
	private ProductArrayAdapter listAdapter;
	private ProgressBar progressBar;

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the screen comes back, for example from the product detail; no
		// products are fetched again.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list);

		shoppingSession = (ShoppingSession) getApplicationContext();

		CategoryDAO categoryDAO = new CategoryDAO();
		// The returned map supplies drawable names under "imageTop" and "imageRightButton", which
		// getIdentifier resolves by name; a name with no matching drawable gives id 0.
		HashMap<String, String> menuOptions = categoryDAO
				.getCategoryMenu(shoppingSession);

		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(getResources().getIdentifier(
				"drawable/" + menuOptions.get("imageTop"), null,
				getPackageName()));

		ImageButton btRight = (ImageButton) findViewById(R.id.btRight);
		btRight.setImageResource(getResources().getIdentifier(
				"drawable/" + menuOptions.get("imageRightButton"), null,
				getPackageName()));
		btRight.setVisibility(View.VISIBLE);

		TextView titleBar = (TextView) findViewById(R.id.title);
		// The "search" extra decides the mode. Without it, the session must hold a current
		// category, since its name is read at once.
		if (getIntent().hasExtra("search")) {
			search = getIntent().getStringExtra("search");
			titleBar.setText(search);
		} else {
			currentCategory = shoppingSession.getCurrentCategory();
			titleBar.setText(currentCategory.getCategoryName());
		}

		listAdapter = new ProductArrayAdapter(this);
		mainListView = (ListView) findViewById(R.id.mainListView);
		mainListView.setAdapter(listAdapter);
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped product reaches the detail screen through the session, not through
				// the Intent.
				shoppingSession.setCurrentProduct(listAdapter.getItem(position));
				Intent i = new Intent(ProductListActivity.this,
						ProductDetailActivity.class);
				startActivity(i);
			}
		});

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		productDAO = new ProductDAO();
		productDAOTask = new ProductDAOTask();
		productDAOTask.execute();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the task held in productDAOTask is cancelled here: the latest page load, from
		// onCreate, a new filter or getView.
		if (productDAOTask.getStatus() == AsyncTask.Status.PENDING || productDAOTask.getStatus() == AsyncTask.Status.RUNNING) {
			productDAOTask.cancel(true);
		}
	}

	public void btRightClick(View v) {
		// The filter and this list's category are passed to the filter screen through the session,
		// which other screens may have changed since. The search term is passed as an extra.
		shoppingSession.setCurrentFilter(filter);
		shoppingSession.setCurrentCategory(currentCategory);
		Intent i = new Intent(ProductListActivity.this,
				ProductFilterActivity.class);
		i.putExtra("search", search);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an accepted filter restarts the list, so backing out of the filter screen keeps the
		// products already shown.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			mainListView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			// A page of the old query still loading would add its products to the new list.
			productDAOTask.cancel(true);
			listAdapter.clear();
			// With numPages at 0, the check page < numPages in getView stays false, so no page 2
			// is requested until numPages is set again.
			productDAO.setPage(1);
			productDAO.setNumPages(0);
			// The chosen filter moves from the session into this screen, and the session is left
			// holding an empty Filter.
			filter = shoppingSession.getCurrentFilter();
			shoppingSession.setCurrentFilter(new Filter());

			productDAOTask = new ProductDAOTask();
			productDAOTask.execute();
		}
	}

	/**
	 * Starts empty. Rows are appended only by ProductDAOTask.onPostExecute, and each is drawn
	 * through a ViewHolder kept in the row's tag.
	 */
	private class ProductArrayAdapter extends ArrayAdapter<Product> {
		private final Context context;

		public ProductArrayAdapter(Context context) {
			super(context, R.layout.product_list_row);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reaching the last row loads the next page, if any
			if (position == getCount() - 1 && getCount() > 0
					&& productDAO.getPage() < productDAO.getNumPages()) {
				// Example: with 40 rows loaded, page 2 and numPages 3, drawing row 39 sets page 3
				// and starts a task whose products are appended. Once page equals numPages, no
				// further page is fetched.
				productDAO.setPage(productDAO.getPage() + 1);
				productDAOTask = new ProductDAOTask();
				productDAOTask.execute();
			}

			View rowView = convertView;
			// A recycled convertView already carries its ViewHolder, so the findViewById lookups
			// run only when a row is first inflated.
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.product_list_row, parent,
						false);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.productImage = (ImageView) rowView
						.findViewById(R.id.productImage);
				viewHolder.progressBarImg = (ProgressBar) rowView
						.findViewById(R.id.progressBarImg);
				viewHolder.productPromo = (ImageView) rowView
						.findViewById(R.id.productPromo);
				viewHolder.productShowDescription = (TextView) rowView
						.findViewById(R.id.productShortDescription);
				viewHolder.productBrand = (TextView) rowView
						.findViewById(R.id.productBrand);
				viewHolder.productPrice = (TextView) rowView
						.findViewById(R.id.productPrice);
				viewHolder.productPriceWithDiscount = (TextView) rowView
						.findViewById(R.id.productPriceWithDiscount);
				viewHolder.productMedText = (TextView) rowView
						.findViewById(R.id.productMedText);
				rowView.setTag(viewHolder);
			}

			final ViewHolder holder = (ViewHolder) rowView.getTag();
			Product product = getItem(position);

			// The spinner shows until the image callback hides it, and a recycled row shows it
			// again for its new product.
			holder.progressBarImg.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(holder.productImage,
					product.getProductImage(), new UrlImageViewCallback() {
						@Override
						public void onLoaded(ImageView imageView,
								Bitmap loadedBitmap, String url,
								boolean loadedFromCache) {
							holder.progressBarImg.setVisibility(View.GONE);
						}
					});
			// An empty promo URL clears the promo image, so a recycled row drops the badge of the
			// product it showed before.
			if (!product.getProductPromoUrl().equals(""))
				UrlImageViewHelper.setUrlDrawable(holder.productPromo,
						product.getProductPromoUrl());
			else
				holder.productPromo.setImageDrawable(null);
			holder.productShowDescription.setText(product
					.getProductShortDescription());
			holder.productBrand.setText(product.getProductBrand());

			// A discount counts only when it is above 0 and below the full price. Example: price
			// 50 with discount 39.9 shows both a "De:" and a "Por:" line. A discount of 0, or one
			// of 50 or more, blanks "De:" and shows the full price under "Por:".
			if (product.getProductPriceWithDiscount() > 0
					&& product.getProductPriceWithDiscount() < product
							.getProductPrice()) {
				holder.productPrice.setText(String.format("De: R$ %.2f",
						product.getProductPrice()));
				holder.productPriceWithDiscount
						.setText(String.format("Por: R$ %.2f",
								product.getProductPriceWithDiscount()));
			} else {
				holder.productPrice.setText("");
				holder.productPriceWithDiscount.setText(String.format(
						"Por: R$ %.2f", product.getProductPrice()));
			}
			holder.productMedText.setText(product.getProductMedText());

			return rowView;
		}
	}

	/**
	 * Holds the child views of one row so that getView can refill them without searching the
	 * layout again.
	 */
	static class ViewHolder {
		ImageView productImage;
		ProgressBar progressBarImg;
		ImageView productPromo;
		TextView productShowDescription;
		TextView productBrand;
		TextView productPrice;
		TextView productPriceWithDiscount;
		TextView productMedText;
	}

	/**
	 * Loads one page. doInBackground runs off the UI thread and only calls the DAO, while
	 * onPostExecute runs on the UI thread and updates the views.
	 */
	private class ProductDAOTask extends
			AsyncTask<String, Void, ArrayList<Product>> {
		@Override
		protected ArrayList<Product> doInBackground(String... urls) {
			ArrayList<Product> newProducts = new ArrayList<Product>();
			// The page fetched is whichever page productDAO holds when the task runs, not when it
			// was created.
			if (currentCategory == null) {
				newProducts = productDAO.getProductBySearch(search,
						filter.getFilterId(), "");
			} else {
				newProducts = productDAO.getProductByCategory(currentCategory,
						filter.getFilterId(), "");
			}
			return newProducts;
		}

		@Override
		protected void onPostExecute(ArrayList<Product> newProducts) {
			progressBar.setVisibility(View.GONE);
			// A null list means the DAO call failed, and productDAO.getErrorMsg supplies the
			// message. An empty list only means there were no matches.
			if (newProducts != null) {
				if (newProducts.size() > 0) {
					for (Product product : newProducts)
						listAdapter.add(product);
					// Makes the list visible again after onActivityResult hid it for a new query.
					mainListView.setVisibility(View.VISIBLE);
				} else {
					Utils.showMessage(ProductListActivity.this,
							"Nenhum produto foi encontrado!",
							ProductListActivity.this);
				}
			} else {
				Utils.showMessage(ProductListActivity.this,
						productDAO.getErrorMsg(), ProductListActivity.this);
			}
		}
	}
}
