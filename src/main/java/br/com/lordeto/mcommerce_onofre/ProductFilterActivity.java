/*
 * Lists the brands available for the current category or search term and lets the user make one
 * the session's filter. A FilterDAOTask fetches the brands on a worker thread. Its onPostExecute
 * then fills FilterArrayAdapter, hides the progress bar and shows the list, or shows the DAO's
 * error message if the result is null. Choosing a row or calling clearFilter writes the session's
 * current filter and finishes with RESULT_OK. The header shows the active filter's brand only when
 * that filter has a non-null id.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Category;
import br.com.lordeto.mcommerce_onofre.shopping.CategoryDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Filter;
import br.com.lordeto.mcommerce_onofre.shopping.FilterDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Overview of product filter
 */
public class ProductFilterActivity extends BaseActivity {
	
	/**
	 * Created in doInBackground and read in onPostExecute, so the error message comes from the
	 * same DAO instance that made the request.
	 */
	FilterDAO filterDAO;
	private FilterDAOTask filterDAOTask;
	
	private ListView mainListView;
	private ArrayAdapter<Filter> listAdapter;
	ProgressBar progressBar;
	/**
	 * Assigned in doInBackground; getView reads its colour, which works because rows exist only
	 * after onPostExecute adds items, and that runs after doInBackground.
	 */
	Category currentCategory;
	ShoppingSession shoppingSession = null;
	
	/**
	 * Filled from the Intent's "search" extra inside the task; it is null when the extra is
	 * absent.
	 */
	String search;

	public void onCreate(Bundle savedInstanceState) {

		// Recuperando o layout
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_filter);

		// Recuperando as opções do menu
		shoppingSession = (ShoppingSession) getApplicationContext();
		CategoryDAO categoryDAO = new CategoryDAO();
		HashMap<String, String> menuOptions = categoryDAO.getCategoryMenu(shoppingSession);

		// Configurar o botão do menu
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(getResources().getIdentifier("drawable/" + menuOptions.get("imageTop"), null, getPackageName()));

		// Configurar o título da barra
		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("Filtro por Marca");
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		this.mainListView = (ListView) findViewById(R.id.mainListView);
		this.listAdapter = new FilterArrayAdapter(this);
		this.mainListView.setAdapter(this.listAdapter);
		this.mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The result Intent carries no extras; the chosen brand reaches the caller only
				// through the shared session.
				shoppingSession.setCurrentFilter(listAdapter.getItem(position));
				Intent returnIntent= new Intent();
				setResult(Activity.RESULT_OK,returnIntent);
				finish();
			}
		});
  		
		// Exibindo a marca do filtro atual, se houver
		if (shoppingSession.getCurrentFilter().getFilterId() != null){
			TextView labelBrand = (TextView) findViewById(R.id.labelBrand);
			labelBrand.setText(shoppingSession.getCurrentFilter().getFilterBrand());
		}
		else{
			RelativeLayout layoutFilter = (RelativeLayout) findViewById(R.id.layout_filter);
			layoutFilter.setVisibility(View.GONE);
		}
		// Chamada para listar as Marcas/Fornecedores
		filterDAOTask = new FilterDAOTask();
		filterDAOTask.execute();
	}

	public void onDestroy() {
		
		super.onDestroy();
		
		// Cancelar a task se ela estiver sendo executada em outra thread
		if (filterDAOTask.getStatus() == AsyncTask.Status.PENDING	|| filterDAOTask.getStatus() == AsyncTask.Status.RUNNING) {
			filterDAOTask.cancel(true);
		}
	}
	
	/**
	 * Removendo o filtro atual
	 * 
	 * @param v
	 */
	public void clearFilter(View v) {
		
		// Replaces the session filter with a new Filter and returns RESULT_OK, the same way a row
		// pick does.
		shoppingSession.setCurrentFilter(new Filter());
		Intent returnIntent = new Intent();
		setResult(Activity.RESULT_OK ,returnIntent);
		finish();
	}

	/**
	 * Montando a lista de acordo com o XML
	 * 
	 */
	private class FilterArrayAdapter extends ArrayAdapter<Filter> {
		private final Context context;

		public FilterArrayAdapter(Context context) {
			// The row layout is passed to the superclass, but getView below binds each row itself.
			super(context, R.layout.product_filter_row);
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View rowView = convertView;

			// Reuses a recycled row when the list offers one and inflates a new one only
			// otherwise.
			if (rowView == null) {
				rowView = LayoutInflater.from(context).inflate(R.layout.product_filter_row, parent, false);
			}

    		// The font is loaded from assets again each time a row is bound.
    		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
            
			Filter filter = getItem(position);

			TextView textCategoryName = (TextView) rowView.findViewById(R.id.categoryName);
			textCategoryName.setTypeface(tf);
			// Only positive values are applied. An ARGB colour with alpha 0xFF, such as
			// 0xFFFF0000, is -65536 as a Java int, so it keeps the layout's default text colour.
			if (currentCategory.getCategoryColor() > 0) {
				textCategoryName.setTextColor(currentCategory.getCategoryColor());
			}

			textCategoryName.setText(filter.getFilterBrand());
			return rowView;
		}
	}

	/**
	 * Acessar o WebServer pra recuperar as marcas
	 * 
	 */
	private class FilterDAOTask extends AsyncTask<String, Void, ArrayList<Filter>> {
		
		@Override
		protected ArrayList<Filter> doInBackground(String... params) {
			
			filterDAO = new FilterDAO();

  			// Se estiver navegando entre categorias e subcategorias iremos usar session
  			if (shoppingSession.getCurrentCategory() != null) {
  				currentCategory = shoppingSession.getCurrentCategory();
  			}
  			else{
  				currentCategory = new Category();
  			}
  			
  			search = getIntent().getStringExtra("search");
  			
  			// Runs on the worker thread; both the category and the search term, which may be null,
  			// are passed to the DAO.
  			return filterDAO.getBrandByCategory(currentCategory, search);
		}

		@Override
		protected void onPostExecute(ArrayList<Filter> response) {

			// A null response means the fetch failed; the progress bar then stays visible and only
			// the DAO's error message is shown.
			if (response != null) {

				for (Filter filter : response) {
					// Each add updates the ListView, so the brands appear in the order the DAO
					// returned them.
					listAdapter.add(filter);
				}

				progressBar.setVisibility(View.GONE);
				mainListView.setVisibility(View.VISIBLE);

			} else {
				Utils.showMessage(ProductFilterActivity.this, filterDAO.getErrorMsg());
			}
		}
	}
}
