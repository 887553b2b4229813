/*
 * Lists the categories under the ShoppingSession's current category, or the top-level ones when
 * there is none, and lets the user drill down. onCreate sets the title and top image, wires an
 * empty adapter and click listener, then starts CategoryDAOTask, which loads categories off the UI
 * thread and fills categoryArray and the adapter. A tap stores the tapped category in the session
 * and opens either another CategoryActivity, which reads it back in its own onCreate, or the
 * product list. onDestroy cancels the task if it has not finished.
 */
package br.com.lordeto.mcommerce_onofre;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Category;
import br.com.lordeto.mcommerce_onofre.shopping.CategoryDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryActivity extends BaseActivity {
	private ListView mainListView;
	private ArrayAdapter<Category> listAdapter;
	CategoryDAO categoryDAO;
	private CategoryDAOTask categoryDAOTask;
	Category currentCategory = null;
	ArrayList<Category> categoryArray = new ArrayList<Category>();
	ShoppingSession shoppingSession = null;
	ProgressBar progressBar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		
		TAG_ACTIVITY = "CategoryActivity";

		// The application context is the shared ShoppingSession, and the category chosen on the
		// previous screen arrives through it.
		shoppingSession = (ShoppingSession)getApplicationContext();
		currentCategory = shoppingSession.getCurrentCategory();
		
		TextView titleBar = (TextView) findViewById(R.id.title);
		if(currentCategory != null){
			titleBar.setText(currentCategory.getCategoryName());
		} else {
			titleBar.setText("Categorias");
		}
		
		CategoryDAO categoryDAO = new CategoryDAO();
		
		HashMap<String,String> menuOptions = categoryDAO.getCategoryMenu(shoppingSession);
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		// The drawable is looked up by the name "drawable/" plus the menu map's "imageTop" value;
		// getIdentifier returns 0 when no resource has that name.
		imageBar.setImageResource(getResources().getIdentifier("drawable/" + menuOptions.get("imageTop"), null, getPackageName())); 
		
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		
		// Find the ListView resource.
		mainListView = (ListView) findViewById( R.id.mainListView );
		// The adapter starts empty; rows are added only in onPostExecute, once the background
		// query returns.
		listAdapter = new CategoryArrayAdapter(this);
		mainListView.setAdapter( listAdapter );

		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		
		  @Override
		  public void onItemClick(AdapterView<?> parent,
		    View view, int position, long id) {
		
			// The tapped category becomes the session's current category and takes this screen's
			// colour and root category, if it has a category, so the next screen keeps them.
			shoppingSession.setCurrentCategory(categoryArray.get(position));
			
			if (currentCategory != null) {
				shoppingSession.getCurrentCategory().setCategoryColor(currentCategory.getCategoryColor());
				shoppingSession.getCurrentCategory().setRootCategory(currentCategory.getRootCategory());
			}
			
			// The boolean subcategory flag picks the next screen, so drilling down stacks one
			// CategoryActivity per level on the back stack.
			if(categoryArray.get(position).getSubCategories()){
		        Intent i = new Intent(CategoryActivity.this, CategoryActivity.class);
		        startActivity(i);
			} else {
				Intent i = new Intent(CategoryActivity.this, ProductListActivity.class);
		        startActivity(i);
			}
		    
		  }

		});
	 
		// The task starts only after progressBar, listAdapter and mainListView are assigned,
		// because onPostExecute uses all three.
		categoryDAOTask = new CategoryDAOTask();
		categoryDAOTask.execute();
		 
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();  // Always call the superclass method first
	    // cancela thread quando a tela é destruída
		if (categoryDAOTask.getStatus() == AsyncTask.Status.PENDING || categoryDAOTask.getStatus() == AsyncTask.Status.RUNNING) {
			categoryDAOTask.cancel(true);
	    }
	    
	}
	
	
	private class CategoryArrayAdapter extends ArrayAdapter<Category>{
		private final Context context;
		public CategoryArrayAdapter(Context context) {
			super(context, R.layout.category_row);
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View rowView = convertView;
			// A recycled row is reused and only inflated when none is given.
			if ( rowView == null ) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.category_row, parent, false);
			}
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
			Category category = getItem( position );	
			TextView textCategoryName = (TextView) rowView.findViewById( R.id.categoryName );
			textCategoryName.setTypeface(tf);
			// Every row takes the current category's colour, which the click listener also copies
			// onto the next category.
			textCategoryName.setTextColor(currentCategory.getCategoryColor());

			textCategoryName.setText( category.getCategoryName() );
			ImageView cellAcessory = (ImageView) rowView.findViewById( R.id.cell_Acessory );
			
			// Both branches set visibility because recycled rows keep the previous row's state;
			// the icon shows exactly for the rows that open another category screen.
			if(!category.getSubCategories()){
				cellAcessory.setVisibility(View.INVISIBLE);
			}else{
				cellAcessory.setVisibility(View.VISIBLE);
			}
			
			
			
			return rowView;
		}
		
	}
	

	private class CategoryDAOTask extends
			AsyncTask<String, Void, ArrayList<Category>> {
		
		@Override
		protected ArrayList<Category> doInBackground(String... urls) {

			categoryDAO = new CategoryDAO();
			// Runs off the UI thread and queries by the current category's four ids, or by none
			// without a current category. The result also replaces categoryArray, which the click
			// listener indexes by position. This lines up with the list because onPostExecute adds
			// the same list to the adapter in the same order.
			categoryArray = currentCategory == null ? categoryDAO.getCategories(null, null, null, null)
					: categoryDAO.getCategories(currentCategory.getCategoryId(),currentCategory.getGrupoId(),
													  currentCategory.getDepartmentId(),currentCategory.getSectionId());
			return categoryArray;
		}

		@Override
		protected void onPostExecute(ArrayList<Category> categories) {
			
			// The progress bar is hidden whether the query succeeded or not.
			progressBar.setVisibility(View.GONE);

			// A null list is treated as failure and the DAO's error message is shown; the list
			// view is made visible only on success.
			if (categories != null) {
				for (Category category : categories) {
					listAdapter.add(category);
				}
				mainListView.setVisibility(View.VISIBLE);
			}else{
				Utils.showMessage(CategoryActivity.this, categoryDAO.getErrorMsg(),CategoryActivity.this);
			}

		}

	}

}
