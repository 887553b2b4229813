/*
 * Fills the about screen: it sets the title bar text, applies the bundled Helvetica font to the
 * five views listed in TEXTS, and appends the installed package's versionName and versionCode to
 * the version and build labels.
 */
package br.com.lordeto.mcommerce_onofre;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Static "Sobre" screen; version and build come from the package info.
 */
public class AboutActivity extends BaseActivity {
	private static final int[] TEXTS = {R.id.about_version, R.id.about_build, R.id.about_dev, R.id.about_viewit, R.id.about_site};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		TextView titleBar = (TextView) findViewById(R.id.title);
		titleBar.setText("Sobre");

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/helvetica-normal.ttf");
		for (int id : TEXTS) {
			((TextView) findViewById(id)).setTypeface(tf);
		}

		// Looking up the app's own package name is expected to succeed. If it throws, both labels
		// keep their layout text and only a stack trace is printed.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version) + " " + info.versionName);
			((TextView) findViewById(R.id.about_build)).setText(getString(R.string.about_build) + " " + info.versionCode);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
