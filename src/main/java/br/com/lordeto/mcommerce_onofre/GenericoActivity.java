/*
 * Lists the products that ProductDAO.getGenericos returns for the "genericoId" intent extra, under
 * a title taken from the session's current product. Loading runs in GenericosDAOTask off the UI
 * thread, and onPostExecute appends each batch to the list adapter. The adapter's getView also
 * drives paging: drawing the last row while the DAO reports more pages advances the DAO's page and
 * starts another task, whose results are appended in turn. The productDAO field is shared by the
 * task and the adapter and holds both the page state and the error message. Tapping a row makes
 * that product the session's current product and opens ProductDetailActivity.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ProductDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class GenericoActivity extends BaseActivity {
	
	String genericoId = null;	
	ProductDAO productDAO = new ProductDAO();
	private ListView mainList;
	ShoppingSession shoppingSession = null;
	private Product currentProduct = null;
	private ProgressBar progressBar;
	private ArrayList<Product> produtos = null;
	private GenericosDAOTask genericosDAOTask = null;
	private ProductArrayAdapter listAdapter;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.generico);
		this.genericoId = getIntent().getStringExtra("genericoId");
		shoppingSession = ((ShoppingSession)getApplicationContext());
		currentProduct = shoppingSession.getCurrentProduct();
		
		ImageButton menuImage = (ImageButton) findViewById(R.id.top_img);
		menuImage.setImageResource(R.drawable.nav_top_generico);
		
		TextView titleBar = (TextView) findViewById(R.id.title);
		// The session must already hold a current product, because its short description is read
		// here without a null check.
		titleBar.setText(currentProduct.getProductShortDescription());
		
	    progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    
	    listAdapter = new ProductArrayAdapter(this);
	    mainList = (ListView) findViewById(R.id.mainListView);
	    mainList.setAdapter(listAdapter);
		// The reference is kept so onDestroy can cancel the load if the screen goes away
		// mid-fetch.
		genericosDAOTask = (GenericosDAOTask) new GenericosDAOTask().execute();
		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
	            // The detail screen takes its product from the shared session, so the product is
	            // stored there before the activity starts.
	            shoppingSession.setCurrentProduct(listAdapter.getItem(position));
	            Intent i = new Intent (GenericoActivity.this, ProductDetailActivity.class);
	            startActivity(i);					
			}
		});
	}
	
	@Override
	public void onResume () {
		super.onResume();
		// Redraws the visible rows on return from the detail screen.
		listAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// After cancel, AsyncTask calls onCancelled instead of onPostExecute, so no results are
		// added to a destroyed screen. A pause lets the load finish.
		if (genericosDAOTask.getStatus() == AsyncTask.Status.PENDING || genericosDAOTask.getStatus() == AsyncTask.Status.RUNNING) genericosDAOTask.cancel(true);
	}

	
	private class GenericosDAOTask extends AsyncTask<String, Void, ArrayList<Product>> {
	    protected ArrayList<Product> doInBackground(String... urls) {
	    	Log.v("genericoId",genericoId);
	        // Runs on a background thread. onPostExecute treats a null result as a failure and
	        // then reads productDAO.getErrorMsg().
	        return productDAO.getGenericos(genericoId);	        
	    }
	        	    
	    protected void onPostExecute(ArrayList<Product> newProducts) {  
	    	// Runs on the UI thread, and the spinner is hidden whatever the outcome.
	    	progressBar.setVisibility(View.GONE);	    	
	        if (newProducts == null) {
	        	produtos = null;
	        	Utils.showMessage(GenericoActivity.this, productDAO.getErrorMsg());
	        } else if (newProducts.size() > 0) {
	        	mainList.setVisibility(View.VISIBLE);
	        	for (Product product: newProducts) {
	                listAdapter.add(product);
	            }
	        } else {
	        	Utils.showMessage(GenericoActivity.this, "Nenhum item encontrado");
	        }
	    }
	}
	
	private class ProductArrayAdapter extends ArrayAdapter<Product> {

		private final Context context;

		public ProductArrayAdapter(Context context) {
			super(context, R.layout.product_list_row);
			this.context= context;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

		    //infinite scroll
		    if (position == getCount() - 1 && getCount() > 0 && productDAO.getPage() < productDAO.getNumPages()) {
		    	productDAO.setPage(productDAO.getPage() + 1);
		    	// The field is replaced, so onDestroy checks and cancels only the most recently
		    	// started task.
		    	genericosDAOTask = (GenericosDAOTask) new GenericosDAOTask().execute();
		    }  
		    		  
			View rowView = convertView;
			// Child views are looked up once per inflated row and kept in a ViewHolder tag, so
			// recycled rows skip the findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.product_list_row, parent, false);
				
				// configure view holder
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.productImage = (ImageView) rowView.findViewById(R.id.productImage);
				viewHolder.progressBarImg = (ProgressBar) rowView.findViewById(R.id.progressBarImg);
				viewHolder.productPromo = (ImageView) rowView.findViewById(R.id.productPromo);
				viewHolder.productShowDescription = (TextView) rowView.findViewById(R.id.productShortDescription);
				viewHolder.productBrand = (TextView) rowView.findViewById(R.id.productBrand);
				viewHolder.productPrice = (TextView) rowView.findViewById(R.id.productPrice);
				viewHolder.productPriceWithDiscount = (TextView) rowView.findViewById(R.id.productPriceWithDiscount);
				viewHolder.productMedText = (TextView) rowView.findViewById(R.id.productMedText);
				
				rowView.setTag(viewHolder);
			}
			
			// fill data		
			final ViewHolder holder = (ViewHolder) rowView.getTag();	
			Product product = getItem(position);
				
			// The row spinner is shown on every bind and hidden by the callback once this row's
			// image has loaded.
			holder.progressBarImg.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(holder.productImage, product.getProductImage(), new UrlImageViewCallback() {
				@Override
				public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
					holder.progressBarImg.setVisibility(View.GONE);
				}
			});
			// An empty promo URL clears the image explicitly, so a recycled row does not keep the
			// previous product's promo.
			if (!product.getProductPromoUrl().equals("")) {
				UrlImageViewHelper.setUrlDrawable(holder.productPromo, product.getProductPromoUrl());
			} else {
				holder.productPromo.setImageDrawable(null);
			}
			holder.productShowDescription.setText(product.getProductShortDescription());
			holder.productBrand.setText(product.getProductBrand());
			// The "De/Por" pair appears only for a positive discount below the list price. For
			// example, price 10.00 with discount 8.50 shows "De: R$ 10.00" and "Por: R$ 8.50". A
			// discount of 0 or one not below the price shows an empty "De" and "Por" with the list
			// price. %.2f uses the device's default locale for the decimal separator.
			if (product.getProductPriceWithDiscount() > 0f && product.getProductPriceWithDiscount() < product.getProductPrice()) {
				holder.productPrice.setText(String.format("De: R$ %.2f", product.getProductPrice()));	
				holder.productPriceWithDiscount.setText(String.format("Por: R$ %.2f", product.getProductPriceWithDiscount()));	
			} else {
				holder.productPrice.setText("");	
				holder.productPriceWithDiscount.setText(String.format("Por: R$ %.2f", product.getProductPrice()));	
			}
			holder.productMedText.setText(product.getProductMedText());

			return rowView;
		}
	}

	/**
	 * Holds one row's child views, attached to the row through setTag and read back in getView.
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
}
