/*
 * Shows the scanner help screen, setting only its layout, the nav_top_azul header image and the
 * title text.
 */
package br.com.lordeto.mcommerce_onofre;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

public class ScannerHelpActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanner_help);

		ImageButton imageBar = (ImageButton) findViewById(R.id.top_img);
		imageBar.setImageResource(R.drawable.nav_top_azul);

		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("Ajuda Scanner");
	}
}
