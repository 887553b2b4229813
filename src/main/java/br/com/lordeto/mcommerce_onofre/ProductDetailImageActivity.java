/*
 * Shows the current product's images as a Gallery strip of thumbnails and a zoomable view of the
 * chosen image. The URLs come from the product's extra-image list, or from its single main image
 * when that list is empty. Selecting or clicking a thumbnail downloads its URL into the hidden
 * ImageView imgTemp through UrlImageViewHelper. The load callback then copies that view's drawing
 * cache into the ImageViewTouch. The adapter and both listeners share imagesArray, which must be
 * filled before the adapter is set.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.ImageLoader;
import br.com.lordeto.mcommerce_onofre.shopping.CategoryDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Zoom product image
 */
public class ProductDetailImageActivity extends Activity {

	private Product currentProduct = null;
	private Gallery galleryImagesSmall = null;
	private ImageAdapterSmall imageAdapterSmall = null;
	/**
	 * Assigned once in onCreate before the adapter is attached; getCount, getView and the
	 * listeners all index into it.
	 */
	ArrayList<String> imagesArray = null;
	ArrayList<Bitmap> imagesBitmap = new ArrayList<Bitmap>();
	
    @SuppressWarnings("null")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_image);
		
		// Recuperar session
		ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();

		CategoryDAO categoryDAO = new CategoryDAO();
		HashMap<String, String> menuOptions = categoryDAO.getCategoryMenu(shoppingSession);		
		
		// Configurar o botão do menu
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(getResources().getIdentifier("drawable/" + menuOptions.get("imageTop"), null, getPackageName() ));

		currentProduct = shoppingSession.getCurrentProduct();
		
		// Imprimindo o nome do Header
        TextView titleBar = (TextView) findViewById(R.id.title);
        titleBar.setMaxLines(1);
        // currentProduct is used without a null check, so the session must hold a product before
        // this activity starts.
        titleBar.setText(currentProduct.getProductShortDescription());

        // Either branch leaves at least one URL, so the get(0) at the end of onCreate always has
        // an entry; a product with no extra images gets a one-element list holding its main image.
        if (currentProduct.getProductMoreImages().size() > 0) {
			imagesArray = currentProduct.getProductMoreImages();
		}else{
			imagesArray = new ArrayList<String>();
			imagesArray.add(currentProduct.getProductImage());
		}
        
     // Adapter das imagens
		galleryImagesSmall = (Gallery) findViewById(R.id.galleryImagesSmall);
		imageAdapterSmall = new ImageAdapterSmall(this);
		galleryImagesSmall.setAdapter(imageAdapterSmall);
		
		galleryImagesSmall.setSelection(0);
		
		// Never shown directly; it is only the download target whose drawing cache feeds the zoom
		// view.
		final ImageView iv = (ImageView)findViewById(R.id.imgTemp);
		// The hidden view builds its drawing cache only once its image has loaded, so the zoom view
		// gets the downloaded picture rather than the previous or an empty one. true resets the zoom
		// view's matrix, and 5.0F is the zoom limit passed in.
		final UrlImageViewCallback showInZoom = new UrlImageViewCallback() {
			public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
				
				iv.buildDrawingCache();
				ImageViewTouch mImage = (ImageViewTouch)findViewById(R.id.image);
				mImage.setImageBitmap (iv.getDrawingCache(), true, null, 5.0F);
			}
		};
		
		galleryImagesSmall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// A tap loads the same image as a selection, so tapping the already-centred
				// thumbnail reloads it into the zoom view.
				UrlImageViewHelper.setUrlDrawable(iv, imagesArray.get(position), showInZoom);
				
			}
		});
		
		galleryImagesSmall.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Fires as the gallery centres a new thumbnail, so scrolling alone changes the
				// zoomed image.
				UrlImageViewHelper.setUrlDrawable(iv, imagesArray.get(position), showInZoom);
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        
        
        
		// Loads the first image up front so the zoom view has content before the user touches the
		// gallery.
		UrlImageViewHelper.setUrlDrawable(iv, imagesArray.get(0), showInZoom);
		
	}

	/**
	 * Builds one thumbnail row per URL in imagesArray and starts each download as the row is
	 * created.
	 */
	public class ImageAdapterSmall extends BaseAdapter {

		private Context myContext;
		public ImageLoader imageLoader;

		public ImageAdapterSmall(Context c) {
			this.myContext = c;
			imageLoader = new ImageLoader(myContext);
		}

		/**
		 * The count follows imagesArray, so the gallery always has the same number of entries as
		 * the URL list.
		 */
		public int getCount() {
			return imagesArray.size();
		}
		
		/**
		 * Returns the position itself rather than the URL; callers needing the URL index
		 * imagesArray.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * convertView is ignored, so every call inflates a fresh row and starts a new download for
		 * that position.
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View rowView = inflater.inflate(R.layout.product_image_detail_small_image, null);
			// Each thumbnail is 140 pixels wide and fills the gallery's height.
			rowView.setLayoutParams(new Gallery.LayoutParams(140, Gallery.LayoutParams.FILL_PARENT));
			final ImageView iv = (ImageView) rowView.findViewById(R.id.imgSmall);

			final ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBarImg);

			UrlImageViewHelper.setUrlDrawable(iv, imagesArray.get(pos), new UrlImageViewCallback() {
	            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
	            	// The per-row spinner is hidden only when that row's image finishes loading.
	            	progressBar.setVisibility(View.GONE);
	            }
	       });

			return rowView;
		}

	}
	
}
