/*
 * Takes a typed search term and opens ProductListActivity in search mode, or launches
 * ScannerActivity and opens ProductDetailActivity with the scanned code. The search button fires
 * the same editor action as the keyboard, so both paths go through one listener and one length
 * check.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.camera.ScannerActivity;
import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class SearchActivity extends BaseActivity {
	EditText editSearch;
	ShoppingSession shoppingSession = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(R.drawable.nav_top_azul);

		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("Busca");

		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A term needs at least two characters: "a" or an empty field shows a message,
				// while "ab" opens the results.
				if (((EditText) v).getText().length() > 1) {
					shoppingSession = (ShoppingSession) getApplicationContext();
					// The session's category is cleared, since search results belong to no
					// category.
					shoppingSession.setCurrentCategory(null);
					Intent i = new Intent(SearchActivity.this, ProductListActivity.class);
					i.putExtra("search", ((EditText) v).getText().toString());
					startActivity(i);
				} else {
					Utils.showMessage(SearchActivity.this, "Favor informar o termo de busca");	
				}
				// Returns true for every editor action, including a rejected term.
				return true;
			}
		});
	}

	public void searchClick(View v) {
		// Sends IME_ACTION_SEARCH to the field, so the tap runs the listener set in onCreate.
		editSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	public void scannerClick(View v) {
		Intent i = new Intent(this, ScannerActivity.class);
		// Request code 1 is the one onActivityResult checks for.
		startActivityForResult(i, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK && requestCode == 1){
			// The scanner returns the code in the "returnedData" extra, which is passed on to the
			// detail screen as "barCode".
			String barCode = data.getStringExtra("returnedData");

			Intent i = new Intent(this, ProductDetailActivity.class);
			i.putExtra("barCode", barCode);
			startActivity(i);
		}
	}
}
