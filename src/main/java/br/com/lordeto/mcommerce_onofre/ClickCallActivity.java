/*
 * A screen with a fixed title and top image whose clickPhone handler places a call to the number
 * stored in the tapped view's tag.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ClickCallActivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState)	{
		
		super.onCreate( savedInstanceState );
		setContentView( R.layout.click_call );
		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(R.drawable.nav_top_verde);
		
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Medicamento Controlado");
		
	}


	public void clickPhone(View v){

		// The view's tag must be a String, or this cast throws; it is sent as a tel: URI, and
		// ACTION_CALL calls directly and needs the CALL_PHONE permission.
		String phoneNumber = (String) v.getTag();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:"+phoneNumber));
		startActivity(callIntent);
		
	}
	
}
