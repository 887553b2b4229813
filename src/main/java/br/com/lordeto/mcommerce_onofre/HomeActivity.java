/*
 * Home screen. On create it starts ShowCaseDAOTask, which fetches the showcase entries and an
 * optional HTML text in the background. On success the gallery gets ImageAdapterHome, which shows
 * one image per entry. The HTML goes into a transparent WebView, or the WebView is hidden when
 * there is no text. Tapping a gallery image builds a Product whose id is that entry's link and
 * opens ProductDetailActivity. onResume sets the greeting labels from the session customer, and
 * the login button either opens LoginActivity or confirms and runs LogoutDAOTask. Category buttons
 * build a Category from the clicked view's tag, and the menu buttons open their screens only when
 * validate() passes.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.ImageLoader;
import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Category;
import br.com.lordeto.mcommerce_onofre.shopping.Customer;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;
import br.com.lordeto.mcommerce_onofre.shopping.ShowCase;
import br.com.lordeto.mcommerce_onofre.shopping.ShowCaseDAO;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

public class HomeActivity extends Activity  {

	ShoppingSession shoppingSession = null;
	ImageView slidingimage;
	ProgressBar progressBar;
	CustomerDAO customerDAO;
	ShowCaseDAO showCaseDAO = null;
	ArrayList<ShowCase> showCases = null;
	ArrayList<String> imagesCase = null;
	int  currentimageindex=1;
	private ShowCaseDAOTask showCaseDAOTask;
	private ImageAdapterHome imageAdapterHome = null;
	private Gallery galleryImages = null;
	LinearLayout gallery;
	private WebView webView;
	private String showCaseText;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
        webView = (WebView) findViewById(R.id.web_view);
        // A fully transparent ARGB value, so the layout behind shows through the HTML.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
	    progressBar = (ProgressBar) findViewById(R.id.progressBar);
	    // The spinner stays until the first showcase image finishes loading, when
	    // ImageAdapterHome's callback hides it.
	    progressBar.setVisibility(View.VISIBLE);
		shoppingSession = ((ShoppingSession)getApplicationContext());
		galleryImages =(Gallery) findViewById(R.id.galleryImages);
		imageAdapterHome = new ImageAdapterHome(this); 
		// The reference is kept so onDestroy can cancel an unfinished load.
		showCaseDAOTask =  (ShowCaseDAOTask) new ShowCaseDAOTask().execute();
		galleryImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent i = new Intent (HomeActivity.this, ProductDetailActivity.class);
				Product product = new Product();
				// showCases is non-null here because the gallery only gets its adapter after a
				// successful fetch. The position indexes showCases directly because the adapter's
				// getItem returns just the position.
				product.setProductId(showCases.get(position).getShowCaseLink());
				shoppingSession.setCurrentProduct(product);
				startActivity(i);
			}
		});
	}
	
	/**
	 * The labels are refreshed on every resume, so they reflect a login made in LoginActivity once
	 * the user comes back.
	 */
	public void onResume() {
		super.onResume();
		TextView labelWelcome; 
		TextView labelName;
		TextView labelLogin;
		labelWelcome = (TextView) findViewById(R.id.labelWelcome);
		labelName = (TextView) findViewById(R.id.labelName);
		labelLogin = (TextView) findViewById(R.id.labelLogin);
		Customer customer = shoppingSession.getCustomer();
		if (customer != null) {
			labelWelcome.setText("Olá");
			labelName.setText(customer.getLoginName());
			labelLogin.setText("- Logout");
		} else {
			labelWelcome.setText("Seja bem vindo");
			labelName.setText("Já é cadastrado");
			labelLogin.setText("- Faça seu login");			
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A cancelled task never reaches onPostExecute, so a destroyed screen's gallery is not
		// touched. A pause lets the load finish.
		if (showCaseDAOTask.getStatus() == AsyncTask.Status.PENDING || showCaseDAOTask.getStatus() == AsyncTask.Status.RUNNING) showCaseDAOTask.cancel(true);
	}

	public void doNothing (View v) {		
	}
	
	public void categoryClick (View v) {
		// The category id is always empty, and the clicked view's tag "1" to "4" picks the name,
		// color, root and grupo id. For example, tag "2" gives "Beleza e Bem-Estar",
		// rgb(166,158,187), root 2. A tag outside these values still opens CategoryActivity with
		// only the empty id set, and each view wired here must have a tag because getTag() is
		// dereferenced.
		Category currentCategory = new Category();
		currentCategory.setCategoryId ("");
		
		if (v.getTag().toString().equals("1")) {
			currentCategory.setCategoryName("Medicamentos e Saúde");
			currentCategory.setCategoryColor(Color.rgb(95, 171, 176));
			currentCategory.setRootCategory(1);
			currentCategory.setGrupoId("1");
		} else if (v.getTag().toString().equals("2")) {
			currentCategory.setCategoryName("Beleza e Bem-Estar");
			currentCategory.setCategoryColor(Color.rgb(166, 158, 187));
			currentCategory.setRootCategory(2);
			currentCategory.setGrupoId("2");
		} else if (v.getTag().toString().equals("3")) {
			currentCategory.setCategoryName("Mamãe e Bebê");
			currentCategory.setCategoryColor(Color.rgb(136, 166, 189));
			currentCategory.setRootCategory(3);
			currentCategory.setGrupoId("3");
		} else if (v.getTag().toString().equals("4")) {
			currentCategory.setCategoryName("Ofertas e Lançamentos");
			currentCategory.setCategoryColor(Color.rgb(154, 181, 66));
			currentCategory.setRootCategory(4);
			currentCategory.setGrupoId("4");
		}
		shoppingSession.setCurrentCategory(currentCategory);
		Intent i = new Intent(v.getContext(), CategoryActivity.class);
		startActivity(i);
	}

	public void loginClick (View v) {
		// With no logged-in customer the button opens the login screen. Otherwise it asks for
		// confirmation before logging out.
		if (shoppingSession.getCustomer() == null) {
			Intent i = new Intent(v.getContext(), LoginActivity.class);
			startActivity(i);
		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			// The dialog cannot be dismissed with back, so the user must choose "Sim" or "Não".
			ad.setCancelable(false);
			ad.setMessage("Realmente deseja fazer logout?");
			ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The dialog is closed first, and the logout then runs in the background
					// behind its own progress dialog.
					new LogoutDAOTask().execute();
				}
			});
			ad.setNegativeButton("Não", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			ad.show(); 
		}
	}

	public void showBlog (View v) {
		// WebViewActivity receives the blog address under the "blog" extra.
		Intent i = new Intent (this, WebViewActivity.class);
		i.putExtra("blog", "http://blog.drugstore.example/");
		startActivity(i);
	}

	public void menuBtnHome (View v) {

	}
	
	public void menuBtnSearch (View v) {
		if (validate()) {
			Intent i = new Intent(v.getContext(), SearchActivity.class);
			startActivity(i);
		}
	}
	
	public void menuBtnCart (View v) {
		if (validate()) {
			Intent i = new Intent(v.getContext(), CartActivity.class);
			startActivity(i);
		}
	}

	public void menuBtnAvisos (View v) {
		if (validate()) {
			Intent i = new Intent(v.getContext(), AvisosActivity.class);
			startActivity(i);
		}
	}

	public void menuBtnMore (View v) {
		if (validate()) {
			Intent i = new Intent(v.getContext(), MoreInfoActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Returns false and shows an error message when the session's getAppNoRum() is true. Each menu
	 * handler checks it before starting its activity.
	 */
	public boolean validate () {
		boolean ok = true;
		ShoppingSession shoppingSession = ((ShoppingSession)getApplicationContext());
		if (shoppingSession.getAppNoRum()) {
			Utils.showMessage(this, "Erro iniciando aplicativo", this);
			ok = false;
		}
		return ok;
	}
	
	public class ImageAdapterHome extends BaseAdapter {
		
        private Context myContext; 
        public ImageLoader imageLoader;

        public ImageAdapterHome(Context c) {
                myContext = c; 
                imageLoader = new ImageLoader(myContext); 
        }

        /**
         * Relies on showCases being set, which holds because onPostExecute assigns it before
         * attaching this adapter.
         */
        public int getCount() {
                Log.v("getCount", " = " + String.valueOf(showCases.size()));
                return showCases.size();
        }

        /**
         * Returns the position rather than the entry, and the gallery click listener looks the
         * entry up in showCases itself.
         */
        public Object getItem(int position) {
                return position;
        }

        public long getItemId(int position) {
                return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
                
                // Each call inflates a fresh view with no parent, so layout params are set
                // explicitly to fill the gallery cell.
                View rowView = getLayoutInflater().inflate(R.layout.home_showcase, null); 
                rowView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT)); 
                
                ImageView iv = (ImageView) rowView.findViewById(R.id.imgHome);

                UrlImageViewHelper.setUrlDrawable(iv, showCases.get(position).getShowCaseImage(), new UrlImageViewCallback() {
                        @Override
                        public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                            // The shared home spinner is hidden when any showcase image loads, and
                            // later calls just repeat the hide.
                            progressBar.setVisibility(View.GONE);
                        }
                    });                

                return rowView;
        }
}
	
	private class ShowCaseDAOTask extends AsyncTask<String, Void, ArrayList<ShowCase>> {
	    protected ArrayList<ShowCase> doInBackground(String... urls) {
	    	// The DAO is created here and stored in the field so onPostExecute can read its error
	    	// message on failure.
	    	showCaseDAO = new ShowCaseDAO();
	    	ArrayList<ShowCase> arr = showCaseDAO.getShowCase();
	    	// The text is stored in a field before the task returns, and onPostExecute reads it
	    	// independently of the list result.
	    	showCaseText = showCaseDAO.getShowCaseText();
	        return arr;
	    }
        	    
	    protected void onPostExecute(ArrayList<ShowCase> result) {	    	
	        if (result != null) {
	        	showCases = result;
	            galleryImages.setAdapter(imageAdapterHome);
	        } else {
	        	Utils.showMessage(HomeActivity.this, showCaseDAO.getErrorMsg());
	        }
	        // The HTML is handled apart from the gallery, so it can show even when the showcase
	        // list failed, and vice versa.
	        if (showCaseText != null) {
	            webView.loadDataWithBaseURL(null, showCaseText, "text/html", "utf-8", null);	        	            
	        } else {
	        	webView.setVisibility(View.GONE);
	        }
	    }
	}
	
	private class LogoutDAOTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog = null;
	    protected String doInBackground(String... params) {
	    	// A null return from logout() signals failure, and onPostExecute then shows
	    	// customerDAO's error message.
	    	customerDAO = new CustomerDAO(shoppingSession);
	        return customerDAO.logout();
	    }
	    
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	// A modal indeterminate spinner is shown before the background work and cancelled
	    	// first thing in onPostExecute.
	    	progressDialog = ProgressDialog.show(HomeActivity.this, "", "Processando", true);
	    }

	    protected void onPostExecute(String result) {
	    	progressDialog.cancel();
	    	// On success the labels are reset to the same logged-out texts that onResume sets when
	    	// there is no customer.
	    	if (result != null) {
				TextView labelWelcome; 
				TextView labelName;
				TextView labelLogin;
				labelWelcome = (TextView) findViewById(R.id.labelWelcome);
				labelName = (TextView) findViewById(R.id.labelName);
				labelLogin = (TextView) findViewById(R.id.labelLogin);
				labelWelcome.setText("Seja bem vindo");
				labelName.setText("Já é cadastrado");
				labelLogin.setText("- Faça seu login");			
	    	} else {
	    		Utils.showMessage(HomeActivity.this, customerDAO.getErrorMsg());
	    	}
	    }
	}
}
