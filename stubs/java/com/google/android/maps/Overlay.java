// Small stand-in for com.google.android.maps.Overlay (Google Maps add-on, not on Maven Central).
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
