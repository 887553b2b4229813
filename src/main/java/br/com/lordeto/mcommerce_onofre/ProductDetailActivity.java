/*
 * Shows one product's detail screen. onCreate builds a stub product from a "barCode" extra, or
 * takes the product held in the shared ShoppingSession, then hides the content and starts
 * ProductDAOTask. That task fetches the full product in the background and fills every section on
 * the UI thread. Button handlers open other screens and put the product into the session where the
 * next screen reads it there, or add one unit to the session's cart. Adding to the shopping list
 * needs a logged-in customer: login runs with request code 1 and onActivityResult resumes the add.
 * Tapping a SKU or related-product row swaps currentProduct for a stub and reloads in place.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.CategoryDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ProductDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingCart;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingListDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.HashMap;

/**
 * Every handler and both background tasks read and write the same currentProduct field, so
 * whichever load finished last decides what the buttons act on.
 */
public class ProductDetailActivity extends BaseActivity {
	
	/**
	 * The application object cast to ShoppingSession. It holds the cart, the logged-in customer
	 * and the product that other screens read.
	 */
	ShoppingSession shoppingSession = null;
	
	/**
	 * Starts as a stub carrying only a barcode or an id, or as the session's product.
	 * doInBackground then replaces it with the fetched product, which the handlers use.
	 */
	Product currentProduct = null;
	
	/**
	 * Holds the most recently started load. SKU and related taps reassign it, and onDestroy checks
	 * only this reference.
	 */
	private ProductDAOTask productDAOTask;
	private TextView titleBar;
	private ProgressBar progressBar;
	private ScrollView productDetailScrollView;
	
	@Override
	public void onResume() {
		super.onResume();
		 
		// Skipped until a product exists. Otherwise it asks the main image to be measured and laid
		// out again when the screen returns.
		if(currentProduct != null) {

			ImageView productImage = (ImageView) findViewById(R.id.productImage);
			productImage.requestLayout();
		}
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.product_detail);
                			
		// The cast assumes the app's Application class is ShoppingSession; any other class throws
		// ClassCastException here.
		shoppingSession = (ShoppingSession) getApplicationContext();		
		
		CategoryDAO categoryDAO = new CategoryDAO();
		HashMap<String, String> menuOptions = categoryDAO.getCategoryMenu(shoppingSession);
		
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		// The header image name comes from the "imageTop" entry of the category menu and is
		// resolved to a drawable id by name in this package.
		imageBar.setImageResource(getResources().getIdentifier("drawable/" + menuOptions.get("imageTop"), null, getPackageName()));

		// A barcode extra takes priority over the session product, and the stub carries only that
		// barcode for the DAO to look up.
		String barCode = getIntent().getStringExtra("barCode");
		
		if (barCode != null) {
			currentProduct = new Product();			
			currentProduct.setProductBarCode(barCode);
		} else {
			currentProduct = shoppingSession.getCurrentProduct();
		}		
		
		titleBar = (TextView) findViewById(R.id.title);
		titleBar.setMaxLines(1);
		titleBar.setText("Produto");
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		productDetailScrollView = (ScrollView) findViewById(R.id.productDetailScrollView);		
		// Content stays hidden until onPostExecute hides the spinner and shows it, so the
		// half-filled layout is never seen.
		productDetailScrollView.setVisibility(View.INVISIBLE);
		   		
		productDAOTask = new ProductDAOTask();		
		// Runs with no arguments; doInBackground ignores its urls parameter and works from
		// currentProduct.
		productDAOTask.execute();		
    }
	
	public void onDestroy() {
		super.onDestroy();
		
		// The load is cancelled when the screen is destroyed, so that its onPostExecute does not
		// run and touch the views.
		if (productDAOTask.getStatus() == AsyncTask.Status.PENDING ||
			productDAOTask.getStatus() == AsyncTask.Status.RUNNING) {
			productDAOTask.cancel(true);
		}
	}
	
	/**
	 * Uses the same three-way choice that sets the checkout button image in onPostExecute. Type
	 * "MP" opens the contact screen, zero stock opens the alert screen with the product id, and
	 * anything else adds one unit to the cart and opens it. The choice expects the loaded product,
	 * whose type is set.
	 */
	public void shopItem(View v)
	{
		if(currentProduct.getProductType().equals("MP")){
			Intent i = new Intent(v.getContext(), ClickCallActivity.class);
        	startActivity(i);
		}else{
		
			if(currentProduct.getProductInStock() == 0) {
				
	        	Intent i = new Intent(v.getContext(), AlertMeActivity.class);	
	        	i.putExtra("productId", currentProduct.getProductId());
	        	startActivity(i);
				
			} else {
				CartItem cartItem = new CartItem();		
				cartItem.setProduct(currentProduct);
				cartItem.setCartItemQtd(1);
				
				// The cart is created lazily and stored back in the session, so the cart screen
				// and later adds see the same instance.
				ShoppingCart shoppingCart = shoppingSession.getShoppingCart();
				if (shoppingCart == null) {
					shoppingCart = new ShoppingCart();
					shoppingSession.setShoppingCart(shoppingCart);
				}
				
				shoppingCart.addItem(cartItem);
				
	        	Intent i = new Intent(v.getContext(), CartActivity.class);
	        	startActivity(i);
			}
		}
	}
	
	/**
	 * GenericoActivity gets the id as an extra, and the whole product is also put in the session.
	 */
	public void showGenericos(View v)
	{
		Intent i = new Intent(v.getContext(), GenericoActivity.class);
		i.putExtra("genericoId", currentProduct.getProductId());		
		shoppingSession.setCurrentProduct(currentProduct);
    	startActivity(i);
	}
	
	public void showDetailedDescription(View v)
	{
		Intent i = new Intent(this, ProductDetailDescriptionActivity.class);
		// The HTML is passed as an extra. The button that calls this is visible only when the
		// description is non-empty.
		i.putExtra("descriptionHTML", currentProduct.getProductHTMLDescription());		
		shoppingSession.setCurrentProduct(currentProduct);
    	startActivity(i);		
	}
	/**
	 * Shares WebViewActivity with showVideo; the extra key, "bula" here and "video" there, tells
	 * that screen which content it was given.
	 */
	public void showBula(View v)
	{
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("bula", currentProduct.getProductBula());		
    	startActivity(i);		
	}	
	
	public void showVideo(View v)
	{
		Intent i = new Intent(this, WebViewActivity.class);
		i.putExtra("video", currentProduct.getProductVideo());		
    	startActivity(i);		
	}  
	
	/**
	 * Passes no product data, so the screen it opens does not depend on currentProduct.
	 */
	public void showExtraBucks(View v)
	{
		Intent i = new Intent(this, ExtraBucksDetailActivity.class);		
    	startActivity(i);	
	}   
	
	public void showCompreJunto(View v)
	{
		Intent i = new Intent(this, CompraCasadaActivity.class);		
		// CompraCasadaActivity gets nothing through the intent, so the session is its only source
		// for the product.
		shoppingSession.setCurrentProduct(currentProduct);		
    	startActivity(i);	
		
	}   
	
	public void addToList(View v)	
	{
		// Shadows the field with the same session object, looked up again.
		ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();
		Customer customer = shoppingSession.getCustomer();
		if (customer == null) {
			
			Intent i = new Intent(this, LoginActivity.class);
			// Request code 1 is the only code onActivityResult acts on, so it must stay in step
			// with the check there.
			startActivityForResult(i, 1);
			
		} else {
		   	doAddToList();			
		}	    
	} 
	
	public void clickView(View v)
	{
		// DUMMY
	}
	
	/**
	 * A fresh task is created on each call because an AsyncTask instance can be executed only
	 * once.
	 */
	public void doAddToList() {
		
		new AddToListDAOTask().execute();				
	}	
	
	public void showMoreImages(View v) {
		
		ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();		
		// ProductDetailImageActivity reads the product from the session, so it is stored before
		// starting.
		shoppingSession.setCurrentProduct(currentProduct);	
		
		Intent i = new Intent(this, ProductDetailImageActivity.class);
		startActivity(i);
	}	

	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The add goes ahead only when login reported RESULT_OK for request code 1 and a customer
		// is now in the session. A cancelled login leaves the list untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();
				Customer customer = shoppingSession.getCustomer();
				if (customer != null) {
					doAddToList();					
				}
			}
		}
    }	
	
	/**
	 * Loads the product off the UI thread and renders it on completion. Its parameter and progress
	 * types are unused, and a null result means the product was not found.
	 */
	private class ProductDAOTask extends AsyncTask<String, Void, Product> {
    	    	
    	@Override
		protected Product doInBackground(String... urls) {	  

			// The cart's zip code is sent with the lookup; it stays empty when there is no cart or
			// no zip code.
			String cep = "";
			
			ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();		
			ShoppingCart shoppingCart = shoppingSession.getShoppingCart();
			if (shoppingCart != null) {
				if (shoppingCart.getZipCode() != null) {
					cep = shoppingCart.getZipCode();
				}
			}
				
    		ProductDAO productDAO = new ProductDAO();    		
    		// The field and the returned value are the same object, so onPostExecute may read
    		// either. When the DAO returns null the field becomes null too.
    		currentProduct = productDAO.getProductDetail(currentProduct, cep);    	    		
    		return currentProduct;
    		
    	}

    	@Override
    	protected void onPostExecute(Product newProduct) {
    	
    		// A null result skips all rendering and goes to the "not found" branch at the end.
    		if (newProduct != null) {
	    		
	    		titleBar.setText(currentProduct.getProductShortDescription());
	    		
	    		// Posted so that it runs after the new content is laid out. On a reload from a SKU
	    		// or related tap this returns the view to the top instead of keeping the old
	    		// scroll position.
	    		productDetailScrollView.post(new Runnable() {
		            public void run() {
		            	productDetailScrollView.scrollTo(0, 0);		            	
		            }
		        });
		    			    		
	    		progressBar.setVisibility(View.GONE);
				productDetailScrollView.setVisibility(View.VISIBLE);    				    			    			
				
				ImageView productImage = (ImageView) findViewById(R.id.productImage);
				final ProgressBar progressBarImg = (ProgressBar) findViewById(R.id.progressBarImg);
				
				progressBarImg.setVisibility(View.VISIBLE);
				Log.e("Imagem: ",newProduct.getProductImage());
				// The main image loads asynchronously. Its spinner is shown just before and hidden
				// only when the callback reports the bitmap loaded.
				UrlImageViewHelper.setUrlDrawable(productImage,
						newProduct.getProductImage(), 
						new UrlImageViewCallback() {

			                @Override
			                public void onLoaded(ImageView imageView, Bitmap loadedBitmap,
			                                String url, boolean loadedFromCache) {
			                	progressBarImg.setVisibility(View.GONE);
			                }
			            });		
							
			
				// One typeface from the assets is created per load and applied to every text view
				// filled below.
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
				
				View line_sku = findViewById(R.id.line_sku);						
				LinearLayout layoutSku = (LinearLayout) findViewById(R.id.layoutSku);
				// Old rows are removed first, so a reload after a SKU tap does not stack a second
				// set of rows.
				layoutSku.removeAllViews();
				if (newProduct.getProductSkus().size() > 0) {
					
					line_sku.setVisibility(View.VISIBLE);			
					
					for (int i = 0; i < newProduct.getProductSkus().size(); i++) {
						
						Product.ProductSku productSku = newProduct.getProductSkus().get(i);
								
						LayoutInflater inflater = LayoutInflater.from(ProductDetailActivity.this);
						View viewSku = inflater.inflate(R.layout.product_sku, null, false);					
						
						ImageView productSkuImage = (ImageView) viewSku.findViewById(R.id.productSkuImage);						
						UrlImageViewHelper.setUrlDrawable(productSkuImage, productSku.getProductSkuImage());
						
						TextView productSkuDescription = (TextView) viewSku.findViewById(R.id.productSkuDescription);
						productSkuDescription.setTypeface(tf);						
						productSkuDescription.setText(productSku.getProductSkuDescription());

						// The SKU travels as the view's tag, so each listener reads its own SKU
						// back from the clicked view.
						viewSku.setTag(productSku);
						
						viewSku.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
					        	Product.ProductSku productSku = (Product.ProductSku)v.getTag();    
					        	if (productSku != null) {					        	
					        		// A stub holding only the SKU id replaces the product, the
					        		// content is hidden again behind the spinner, and a new task
					        		// is started and stored in productDAOTask.
					        		currentProduct = new Product();
					        		currentProduct.setProductId(productSku.getProductSkuId());
					        		progressBar.setVisibility(View.VISIBLE);
					        		productDetailScrollView.setVisibility(View.INVISIBLE);    				
					        		productDAOTask = new ProductDAOTask();
					        		productDAOTask.execute();		        				    		        								        		
					        	}				
					        }
					    });						
												
						layoutSku.addView(viewSku);
						
					}	
				} else {
					line_sku.setVisibility(View.GONE);
				}
				
				// The alert section is shown only for a non-null, non-empty alert. The text is
				// wrapped in HTML that sets helvetica at size 10 and is loaded with a null base
				// URL as utf-8.
				if ((newProduct.getProductAlert() != null) && (!newProduct.getProductAlert().equals(""))) {
					View line = findViewById(R.id.line_msgAlerta);
					line.setVisibility(View.VISIBLE);
					RelativeLayout productAlertLayout = (RelativeLayout) findViewById(R.id.layout_msgAlerta);
					productAlertLayout.setVisibility(View.VISIBLE);
					
					WebView productAlert = (WebView) findViewById(R.id.text_msgAlerta);
					String mime = "text/html";
					String encoding = "utf-8";
					
					String alertHTML = "<html><style type=\"text/css\"> \n" +
							   "body {font-family: \"helvetica\"; font-size: 10;}\n" +
							   "</style> \n</head> \n<body>" + newProduct.getProductAlert() + "</body> \n</html>";				
								
					productAlert.loadDataWithBaseURL(null, alertHTML, mime, encoding, null);
				}else{
					View line = findViewById(R.id.line_msgAlerta);
					line.setVisibility(View.GONE);
					RelativeLayout productAlertLayout = (RelativeLayout) findViewById(R.id.layout_msgAlerta);
					productAlertLayout.setVisibility(View.GONE);					
				}
				
				// Both the divider and the text are toggled together, so no stray divider is left
				// when there is no text.
				if ((newProduct.getProductMedText() != null) && (!newProduct.getProductMedText().equals(""))) {
					
					View line_medText = findViewById(R.id.line_medText);
					line_medText.setVisibility(View.VISIBLE);
					
					TextView productMedText = (TextView) findViewById(R.id.productMedText);
					productMedText.setText(newProduct.getProductMedText());
					productMedText.setVisibility(View.VISIBLE);			
				}else{
					findViewById(R.id.line_medText).setVisibility(View.GONE);
					findViewById(R.id.productMedText).setVisibility(View.GONE);
				}
				
				// Only the exact flag "S" shows the generics button that calls showGenericos.
				if (newProduct.getProductGenerico().equals("S")) {			
					ImageButton btGenerico = (ImageButton) findViewById(R.id.btGenerico);
					btGenerico.setVisibility(View.VISIBLE);
				}else{
					ImageButton btGenerico = (ImageButton) findViewById(R.id.btGenerico);
					btGenerico.setVisibility(View.GONE);
				}
				
				TextView productShortDescription = (TextView) findViewById(R.id.productShortDescription);				
				productShortDescription.setTypeface(tf);	
				productShortDescription.setText(newProduct.getProductShortDescription());	
				
				TextView productBrand = (TextView) findViewById(R.id.productBrand);
				productBrand.setTypeface(tf);
				productBrand.setText(newProduct.getProductBrand());
				
				TextView productPrice = (TextView) findViewById(R.id.productPrice);
				productPrice.setTypeface(tf);
				
				TextView productPriceWithDiscount = (TextView) findViewById(R.id.productPriceWithDiscount);
				productPriceWithDiscount.setTypeface(tf);
				
				// The old price is shown only when the discount price is positive and below the
				// list price. For price 20.00 and discount 15.50: "De: R$ 20.00" and "Por: R$
				// 15.50". For discount 0 or 25.00: the first line is blank and "Por: R$ 20.00".
				// String.format uses the default locale, so the separator may be a comma.
				if ((newProduct.getProductPriceWithDiscount() > 0.0f) && (newProduct.getProductPriceWithDiscount() < newProduct.getProductPrice()) ) {
					
					productPrice.setText(String.format("De: R$ %.2f", newProduct.getProductPrice()));					
					productPriceWithDiscount.setText(String.format("Por: R$ %.2f", newProduct.getProductPriceWithDiscount()));						
				}
				else {
					
					productPrice.setText("");
					productPriceWithDiscount.setText(String.format("Por: R$ %.2f", newProduct.getProductPrice()));					
				}
				
				ImageButton btCheckout = (ImageButton)findViewById(R.id.btCheckout);
				// The button image follows the branches of shopItem: contact for "MP", alert-me
				// for zero stock, buy otherwise.
				if(newProduct.getProductType().equals("MP")){
					btCheckout.setImageResource(R.drawable.bt_contato);
				}else{
					if (newProduct.getProductInStock() == 0) {	
						btCheckout.setImageResource(R.drawable.bt_aviseme);						
					}
					else {
						btCheckout.setImageResource(R.drawable.bt_comprar);
					}				
				}				
				// The extra-bucks block appears only for a positive value. While it is visible,
				// the description divider is hidden, and it comes back when the block goes. The
				// badge colour depends on the value; for example, 1.5 selects selo_azul_p and 4.5
				// selects selo_preto_p.
				if (newProduct.getProductExtraBucksVal() > 0.0f) {
					
					RelativeLayout layoutExtraBucks = (RelativeLayout) findViewById(R.id.extra_bucks);
					layoutExtraBucks.setVisibility(View.VISIBLE);					
					
					ImageView imageExtraBucks = (ImageView) findViewById(R.id.extra_bucks_image);					
					  
					// Each upper bound is inclusive: 1.0 gives selo_verde_p, 2.0 gives
					// selo_azul_p, 3.2 gives selo_vermelho_p. Anything above 4.0 gives
					// selo_preto_p.
					if ((newProduct.getProductExtraBucksVal() > 0.0f) && (newProduct.getProductExtraBucksVal() <= 1.0f)) {
						imageExtraBucks.setImageResource(R.drawable.selo_verde_p);
					}
					else if ((newProduct.getProductExtraBucksVal() > 1.0f) && (newProduct.getProductExtraBucksVal() <= 2.0f)) {
						imageExtraBucks.setImageResource(R.drawable.selo_azul_p);
					}	
					else if ((newProduct.getProductExtraBucksVal() > 2.0f) && (newProduct.getProductExtraBucksVal() <= 3.0f)) {
						imageExtraBucks.setImageResource(R.drawable.selo_amarelo_p);
					}		
					else if ((newProduct.getProductExtraBucksVal() > 3.0f) && (newProduct.getProductExtraBucksVal() <= 4.0f)) {
						imageExtraBucks.setImageResource(R.drawable.selo_vermelho_p);
					}	
					else if (newProduct.getProductExtraBucksVal() > 4.0f )            {
						imageExtraBucks.setImageResource(R.drawable.selo_preto_p);	
					}						
								
					TextView extraBucksVal = (TextView) findViewById(R.id.extra_bucks_val);											  					
										
					extraBucksVal.setText(String.format("Ganhe: R$ %.2f", newProduct.getProductExtraBucksVal()));	
					
					View linhaDesc = findViewById(R.id.linha_descricao);
					linhaDesc.setVisibility(View.GONE);
					
				}
				else {
					
					RelativeLayout layoutExtraBucks = (RelativeLayout) findViewById(R.id.extra_bucks);
					layoutExtraBucks.setVisibility(View.GONE);					
					findViewById(R.id.linha_descricao).setVisibility(View.VISIBLE);
				}
				
				// The description, leaflet and video rows each appear only when their text is
				// non-null and non-empty. They are the buttons for showDetailedDescription,
				// showBula and showVideo.
				if ((newProduct.getProductHTMLDescription() != null) && (!newProduct.getProductHTMLDescription().equals(""))) {					
					
					RelativeLayout layout_descriptionDetailed = (RelativeLayout) findViewById(R.id.layout_descriptionDetailed);
					layout_descriptionDetailed.setVisibility(View.VISIBLE);					
				}else{					
					
					RelativeLayout layout_descriptionDetailed = (RelativeLayout) findViewById(R.id.layout_descriptionDetailed);
					layout_descriptionDetailed.setVisibility(View.GONE);					
				}
				
				if((newProduct.getProductBula() != null) && (!newProduct.getProductBula().equals(""))){
					RelativeLayout layout_bula = (RelativeLayout) findViewById(R.id.layout_bula);
					layout_bula.setVisibility(View.VISIBLE);									
				}else{
					RelativeLayout layout_bula = (RelativeLayout) findViewById(R.id.layout_bula);
					layout_bula.setVisibility(View.GONE);					
				}
				
				if((newProduct.getProductVideo() != null) && (!newProduct.getProductVideo().equals(""))){					
					RelativeLayout layout_video = (RelativeLayout) findViewById(R.id.layout_video);
					layout_video.setVisibility(View.VISIBLE);											
				}else{
					RelativeLayout layout_video = (RelativeLayout) findViewById(R.id.layout_video);
					layout_video.setVisibility(View.GONE);					
				}
				
				// Hidden for type "MP", the same type that turns the buy button into a contact
				// button.
				if(!newProduct.getProductType().equals("MP")){
					RelativeLayout layout_addToList = (RelativeLayout) findViewById(R.id.layout_addToList);
					layout_addToList.setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.layout_addToList).setVisibility(View.GONE);
				}
				
				// Only null is checked here, so any non-null value shows the buy-together row.
				if(newProduct.getProductCasado() != null){
					RelativeLayout layout_compreJunto = (RelativeLayout) findViewById(R.id.layout_compreJunto);
					layout_compreJunto.setVisibility(View.VISIBLE);					
				}else{
					RelativeLayout layout_compreJunto = (RelativeLayout) findViewById(R.id.layout_compreJunto);
					layout_compreJunto.setVisibility(View.GONE);					
				}
				
				
				// Built the same way as the SKU rows: old rows are cleared, each row is tagged
				// with its item, and a tap reloads the screen for that item's id.
				if (newProduct.getProductRelateds().size() > 0) {

					View line_related = findViewById(R.id.line_related);	
					line_related.setVisibility(View.VISIBLE);
					
					View text_related = findViewById(R.id.text_related);					
					text_related.setVisibility(View.VISIBLE);
					
					View scrollRelated = findViewById(R.id.layoutRelatedScrollView);
					scrollRelated.setVisibility(View.VISIBLE);
					
					LinearLayout layoutRelated = (LinearLayout) findViewById(R.id.layoutRelated);
					layoutRelated.removeAllViews();
					
					for (int i = 0; i < newProduct.getProductRelateds().size(); i++) {	
						
						Product.ProductRelated productRelated = newProduct.getProductRelateds().get(i);
						
						LayoutInflater inflater = LayoutInflater.from(ProductDetailActivity.this);

						View viewRelated = inflater.inflate(R.layout.product_related, null, false);
						
						viewRelated.setTag(productRelated);
						
						viewRelated.setOnClickListener(new View.OnClickListener() {
					        @Override
					        public void onClick(View v) {
					        	Product.ProductRelated productRelated = (Product.ProductRelated)v.getTag();    
					        	if (productRelated != null) {					        	
					        		currentProduct = new Product();
					        		currentProduct.setProductId(productRelated.getProductRelatedId());
					        		progressBar.setVisibility(View.VISIBLE);
					        		productDetailScrollView.setVisibility(View.INVISIBLE);    				
					        		productDAOTask = new ProductDAOTask();
					        		productDAOTask.execute();		        				    		        								        		
					        	}				
					        }
					    });					
						

						
						ImageView productRelatedImage = (ImageView) viewRelated.findViewById(R.id.productRelatedImage);						
						UrlImageViewHelper.setUrlDrawable(productRelatedImage, 
								                          productRelated.getProductRelatedImage(), 
								                          new UrlImageViewCallback() {

                            // Does nothing: related images have no spinner to hide, unlike the
                            // main image.
                            @Override
                            public void onLoaded(final ImageView imageView,
                            		             final Bitmap loadedBitmap,
                                                 final String url, final boolean loadedFromCache) {
                            	
                            }
						});
						
						TextView productRelatedDescription = (TextView) viewRelated.findViewById(R.id.productRelatedDescription);
						productRelatedDescription.setTypeface(tf);
						productRelatedDescription.setText(productRelated.getProductRelatedDescription());
						
						layoutRelated.addView(viewRelated);
					}
				}        
				else {

					View line_related = findViewById(R.id.line_related);						
					line_related.setVisibility(View.GONE);
					
					View text_related = findViewById(R.id.text_related);						
					text_related.setVisibility(View.GONE);
					
					View scrollRelated = findViewById(R.id.layoutRelatedScrollView);
					scrollRelated.setVisibility(View.GONE);					
				}
								
				
    		} else {
        		// The spinner is hidden but the content stays invisible, so only the message is
        		// shown.
        		progressBar.setVisibility(View.GONE);                				
				Utils.showMessage(ProductDetailActivity.this, "Produto não encontrado!", ProductDetailActivity.this);                		
        	}
    		
    	}    	
	}
	
	/**
	 * Adds currentProduct to the logged-in customer's shopping list. A progress dialog is shown
	 * before the call and cancelled after it, and the DAO is kept in a field so its error message
	 * can be read on failure.
	 */
	private class AddToListDAOTask extends AsyncTask<String, Void, ShoppingListDAO> {
		
		private ProgressDialog progressDialog = null;
    	
    	ShoppingListDAO shoppingListDAO = null;
    	
    	@Override
		protected ShoppingListDAO doInBackground(String... urls) {
    		
    		ShoppingSession shoppingSession = (ShoppingSession) getApplicationContext();
			Customer customer = shoppingSession.getCustomer();			
			
			shoppingListDAO = new ShoppingListDAO();
			
			// The customer is read again here and is expected to be non-null, because addToList
			// and onActivityResult start this task only after checking for one. A null result from
			// the DAO counts as failure.
			if (shoppingListDAO.addShoppingListItem(customer.getLoginId(), 
					                                customer.getLoginToken(),
					                                currentProduct.getProductId()) == null) {
				return null;
    		} else {
    			return shoppingListDAO;
    		}
			
		}   	
    	
		@Override
    	protected void onPreExecute() {
    		
    		super.onPreExecute();
    		// Indeterminate and shown on the UI thread before doInBackground starts. Both branches
    		// of onPostExecute cancel it.
    		progressDialog = ProgressDialog.show(ProductDetailActivity.this, "", "Processando", true);    
    	
    	}    	

    	@Override
    	protected void onPostExecute(ShoppingListDAO retShoppingListDAO) {
    		   
    		progressDialog.cancel();
    		
    		if (retShoppingListDAO != null) {
    			
    			Utils.showMessage(ProductDetailActivity.this, "Produto adicionado com sucesso!");
    			
    		} else {
    			    			
    			// On failure the returned value is null, so the error text comes from the DAO kept
    			// in the field.
    			Utils.showMessage(ProductDetailActivity.this, shoppingListDAO.getErrorMsg());
    		}
    	}
	}
	
}
