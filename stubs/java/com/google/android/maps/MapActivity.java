// Small stand-in for com.google.android.maps.MapActivity (Google Maps add-on, not on Maven Central).
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
