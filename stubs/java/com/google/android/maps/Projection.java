// Small stand-in for com.google.android.maps.Projection (Google Maps add-on, not on Maven Central):
// maps lat/lon linearly around the map's center (256 px per 360 degrees at zoom 0, doubling per level).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	/**
	 * Latitude is scaled linearly here, unlike the add-on's Mercator projection, so points far
	 * north or south of the centre land at other pixels.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double pxPerE6 = 256.0 * (1 << map.zoom) / 360E6;
		out.x = (int) Math.round(map.getWidth() / 2.0 + (in.getLongitudeE6() - map.center.getLongitudeE6()) * pxPerE6);
		out.y = (int) Math.round(map.getHeight() / 2.0 - (in.getLatitudeE6() - map.center.getLatitudeE6()) * pxPerE6);
		return out;
	}
}
