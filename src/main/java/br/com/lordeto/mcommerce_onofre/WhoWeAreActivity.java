/*
 * Shows a fixed text screen: it sets the bar title from a string resource and gives the asset font
 * to the title and text views listed in TEXTS.
 */
package br.com.lordeto.mcommerce_onofre;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Static "Quem Somos" screen: five titled paragraphs from the who_we_are_* strings.
 */
public class WhoWeAreActivity extends BaseActivity {
	/**
	 * Ids of every text view that gets the custom font; a new paragraph needs its ids added here.
	 */
	private static final int[] TEXTS = {
		R.id.who_we_are_1st_title, R.id.who_we_are_1st_text, R.id.who_we_are_2nd_title, R.id.who_we_are_2nd_text,
		R.id.who_we_are_3rd_title, R.id.who_we_are_3rd_text, R.id.who_we_are_4th_title, R.id.who_we_are_4th_text,
		R.id.who_we_are_5th_title, R.id.who_we_are_5th_text};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.who_we_are);

		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText(R.string.title_activity_who_we_are);

		// The font is loaded once and shared by all the views.
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
		for (int id : TEXTS) {
			((TextView) findViewById(id)).setTypeface(tf);
		}
	}
}
