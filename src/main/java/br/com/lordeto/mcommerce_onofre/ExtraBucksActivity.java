/*
 * Shows the "Dinheiro Extra" menu: a three-item list whose taps open the program detail, credits
 * or coupons activity. The item order set in onCreate is the position mapping the click listener
 * relies on. Rows are drawn by a private adapter that inflates its own row layout and applies a
 * custom font.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

public class ExtraBucksActivity extends BaseActivity {
	ShoppingSession shoppingSession = null;
    private ListView centralClienteListView;
    private ArrayAdapter<String> centralClienteAdapter;
    private CustomerDAO customerDAO;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shoppingSession = (ShoppingSession) getApplicationContext();
        
        setContentView(R.layout.extra_bucks);

        ((TextView) findViewById(R.id.title)).setText("  Dinheiro Extra");
    	((ImageButton) findViewById(R.id.top_img)).setImageResource(R.drawable.nav_top_extra_bucks);
    	
    	centralClienteListView = (ListView)findViewById(R.id.eb_centralClienteListView);
    	// The adapter starts empty; the three add calls below fill it, and their order fixes the
    	// positions 0 to 2.
    	centralClienteAdapter = new centralClienteArrayAdapter(this);
    	centralClienteListView.setAdapter(centralClienteAdapter);

    	// adiciona os itens da listview
    	centralClienteAdapter.add("Conheça o programa");
    	centralClienteAdapter.add("Meus créditos");
    	centralClienteAdapter.add("Meus cupons");

    	// quando um item é escolhido, chama a activity correspondente
    	centralClienteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = null;
				
				// Positions follow the add order above; any other position leaves i null, so
				// nothing is started.
				if(position == 0)
					i = new Intent(ExtraBucksActivity.this, ExtraBucksDetailActivity.class);
				else if(position == 1)
					i = new Intent(ExtraBucksActivity.this, ExtraBucksCreditActivity.class);
				else if(position == 2)
					i = new Intent(ExtraBucksActivity.this, ExtraBucksCupomActivity.class);
				
				if(i != null)
				 startActivity(i);
			}
    	});

    }

	//adapter para carregar a lista quando a mesma for criada
    private class centralClienteArrayAdapter extends ArrayAdapter<String> {
    	private final Context context;

    	public centralClienteArrayAdapter(Context context) {
    		// The layout passed here is not used for drawing, since getView below inflates
    		// extra_bucks_row itself.
    		super(context, R.layout.central_cliente_row);
    		this.context = context;
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View rowView = convertView;

    		// tenta reaproveitar as views
    		if(rowView == null) {
    			LayoutInflater inflater = LayoutInflater.from(context);
    			rowView = inflater.inflate(R.layout.extra_bucks_row, parent, false);
    		}

    		// carrega a fonte
    		Typeface tf = Typeface.createFromAsset(ExtraBucksActivity.this.getAssets(), "fonts/helvetica-normal.ttf");

    		// atualiza a row
    		String title = getItem(position);
    		TextView description = (TextView) rowView.findViewById(R.id.description);
    		description.setTypeface(tf);
    		description.setText(title);

    		return rowView;
    	}
    }	
    
}
