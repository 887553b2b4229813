/*
 * Shows a product's HTML description, passed in the launching Intent under "descriptionHTML", in a
 * WebView. A background task fetches the session's current product details and puts its short
 * description in the title bar. The WebView stays hidden behind a progress bar until the page
 * finishes loading. A load error sets loadError, which keeps the view hidden, and opens a
 * non-cancelable dialog whose button closes the activity. The task is cancelled in onDestroy if it
 * is still pending or running.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.shopping.CategoryDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ProductDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.HashMap;

/**
 * Show product details
 */
public class ProductDetailDescriptionActivity extends BaseActivity {

	private ProductDAOTask productDAOTask;
	private ProgressBar progressBar;
	private WebView webView;
	private String url = null;
	/**
	 * Set only by onReceivedError; onPageFinished reads it to decide whether the WebView may
	 * become visible.
	 */
	private boolean loadError = false;
	
	TextView titleBar;

	ShoppingSession shoppingSession;
	Product currentProduct;

    public void onCreate(Bundle savedInstanceState) {
		// Recuperando o layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_description);
		
		// Executando a barra circular de progresso
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Stays visible until onPageFinished or onReceivedError hides it.
		progressBar.setVisibility(View.VISIBLE);

		// Recuperando a sessao
		shoppingSession = (ShoppingSession) getApplicationContext();
		// The application object must be a ShoppingSession, or this cast throws
		// ClassCastException.
		currentProduct = shoppingSession.getCurrentProduct();
		
		// Recuperando a identificação das opções do menu
		CategoryDAO categoryDAO = new CategoryDAO();
		HashMap<String, String> menuOptions = categoryDAO.getCategoryMenu(shoppingSession);
		
		// Configurar o botão do menu
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		// The drawable is resolved by name at runtime from the menu's "imageTop" entry; a name
		// with no matching drawable gives identifier 0.
		imageBar.setImageResource(getResources().getIdentifier("drawable/" + menuOptions.get("imageTop"), null, getPackageName() ));
		
		// Imprimindo o nome do Header
        titleBar = (TextView) findViewById(R.id.title);
        titleBar.setMaxLines(1);
        // This placeholder title stays unless the task returns a non-null product, whose short
        // description then replaces it.
        titleBar.setText("Descrição");
		
        Intent myIntent = getIntent();
        String descriptionHTML = myIntent.getStringExtra("descriptionHTML");
        
  		// Fazendo a chamada do ProductDAO
  		productDAOTask = new ProductDAOTask();
  		// No parameters are passed; the task works from the currentProduct field, which is already
  		// set above.
  		productDAOTask.execute();
  		
  		webView = (WebView) findViewById(R.id.webView1);
  		// Hidden here so no half-rendered page shows; onPageFinished reveals it only when no error
  		// was recorded.
  		webView.setVisibility(View.GONE);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        
        // getScale() is a factor and setInitialScale takes a percentage, so a scale of 1.5 becomes
        // 150.
        float scale = webView.getScale() * 100.0F;
        webView.setInitialScale((int)scale);
        
        webView.setWebViewClient(new WebViewClient() {

        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		
        		progressBar.setVisibility(View.GONE);
        		// Set before the dialog so that a later onPageFinished keeps the WebView hidden.
        		loadError = true;
        		
        		AlertDialog ad = new AlertDialog.Builder(ProductDetailDescriptionActivity.this).create();
        	    ad.setCancelable(false); // This blocks the 'BACK' button
        	    ad.setMessage("Erro de conexão");
        	    ad.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
        	        @Override
        	        public void onClick(DialogInterface dialog, int which) {
        	            dialog.dismiss();
        	            // With BACK blocked, this button is the only way out, and it closes the
        	            // whole activity.
        	            finish();
        	        }
        	    });
        	    ad.show(); 
        		
        	}
        	@Override
        	public void onPageFinished(WebView view, String url){
        		progressBar.setVisibility(View.GONE);
        		// If onReceivedError ran first, the page stays hidden and only the progress bar is
        		// removed.
        		if (!loadError) {
        			webView.setVisibility(View.VISIBLE);
        		}
        	}
        });

        String mime = "text/html";
        String encoding = "utf-8";
        
        // The HTML comes from the Intent string rather than a URL, and the base and history URLs
        // are null.
        webView.loadDataWithBaseURL(null, descriptionHTML, mime, encoding, null);
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cancelar a task se ela estiver sendo executada em outra thread
		if (productDAOTask.getStatus() == AsyncTask.Status.PENDING|| productDAOTask.getStatus() == AsyncTask.Status.RUNNING) {
			productDAOTask.cancel(true);
		}
	}

	/**
	 * Acessar o WebServer pra recuperar os produtos
	 */
	private class ProductDAOTask extends AsyncTask<String, Void, Product> {
		
		/**
		 * Runs on the worker thread and sends the session's current product, with an empty string,
		 * to getProductDetail.
		 */
		@Override
		protected Product doInBackground(String... params) {
			
			ProductDAO productDAO = new ProductDAO();
  			
  			// Recuperar os detalhes do produto
			// The field is replaced on the worker thread. onPostExecute reads the field, which
			// holds the same object as its parameter.
			currentProduct = productDAO.getProductDetail(currentProduct, "");
  			return currentProduct;
		}

		@Override
		protected void onPostExecute(Product newProduct) {

			// A null result leaves the title as "Descrição".
			if (newProduct != null) {
				titleBar.setText(currentProduct.getProductShortDescription());
			}
		}
	}
}
