/*
 * Finds the session's current store on a map and draws the route to it. onCreate reads the store
 * and starts RouteTask, which works off the main thread. It geocodes the store's address and
 * state, takes the device's last known location and asks LojasDAO for the route between them. Back
 * on the main thread the result goes to a RouteOverlay, and showAll centres and zooms the map over
 * the store and the route points. Without a geocoded address nothing is drawn; without a route
 * only the pin is drawn, with a message.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.ProgressDialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import br.com.lordeto.mcommerce_onofre.others.Utils;
import br.com.lordeto.mcommerce_onofre.shopping.Loja;
import br.com.lordeto.mcommerce_onofre.shopping.LojasDAO;
import br.com.lordeto.mcommerce_onofre.shopping.ShoppingSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the session's current store (set by LojasActivity) on the map: its address geocoded,
 * a pin on it and the route from the device's last known location.
 */
public class StoreMapActivity extends MapActivity {
	private MapView mapView;
	private Loja store;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_map);

		// Current store held by the session; its description becomes the screen title.
		store = ((ShoppingSession) getApplicationContext()).getCurrentStore();
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(store.getDescription());
		mapView = (MapView) findViewById(R.id.mapview);

		new RouteTask().execute();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Tells the maps library that this map shows a route.
		return true;
	}

	private static GeoPoint toGeoPoint(double latitude, double longitude) {
		// Degrees become integer microdegrees, e.g. -23.55 gives -23550000; the cast drops
		// anything past six decimals.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/**
	 * The first provider that knows a last location gives the origin; null when none does.
	 */
	private Location lastKnownLocation() {
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only enabled providers are asked, in the order the manager lists them.
		for (String provider : locationManager.getProviders(true)) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	/**
	 * Centres the map on the points and takes the closest zoom (at most 17) whose span fits in
	 * 80% of the map (256 px per 360 degrees at zoom 0, doubling per level).
	 */
	private void showAll(ArrayList<GeoPoint> points) {
		// Extremes in microdegrees; the list is never empty here because onPostExecute always adds
		// the store point first.
		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLng = Integer.MAX_VALUE, maxLng = Integer.MIN_VALUE;
		for (GeoPoint point : points) {
			minLat = Math.min(minLat, point.getLatitudeE6());
			maxLat = Math.max(maxLat, point.getLatitudeE6());
			minLng = Math.min(minLng, point.getLongitudeE6());
			maxLng = Math.max(maxLng, point.getLongitudeE6());
		}
		// Span is the larger of the two extents, in degrees.
		double span = Math.max(maxLat - minLat, maxLng - minLng) / 1E6;
		int zoom = 17;
		// At a given zoom the span covers 256 × 2^zoom / 360 × span pixels. For a span of 0.01 on
		// a map 480 px at its narrowest (limit 384), zoom 17 gives 932 px, 16 gives 466 and 15
		// gives 233, so 15 is used. The zoom never goes below 1.
		while (zoom > 1 && 256.0 * (1 << zoom) / 360 * span > 0.8 * Math.min(mapView.getWidth(), mapView.getHeight())) {
			zoom--;
		}
		mapView.getController().setZoom(zoom);
		// Centre is the midpoint of the box, in microdegrees.
		mapView.getController().setCenter(new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2));
	}

	private class RouteTask extends AsyncTask<Void, Void, ArrayList<GeoPoint>> {
		private ProgressDialog progressDialog = null;
		/**
		 * Set in doInBackground when geocoding finds the address; onPostExecute reads it after
		 * that, on the main thread.
		 */
		private GeoPoint storePoint = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(StoreMapActivity.this, "", "Processando", true);
		}

		@Override
		protected ArrayList<GeoPoint> doInBackground(Void... params) {
			try {
				// Only the first match is requested, and the state is appended to the address to
				// narrow the search.
				List<Address> addresses = new Geocoder(StoreMapActivity.this)
						.getFromLocationName(store.getAddress() + ", " + store.getState(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					storePoint = toGeoPoint(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
				}
			} catch (IOException e) {
				// A geocoder failure leaves storePoint null, which is then reported as an address
				// not found.
				e.printStackTrace();
			}

			Location location = lastKnownLocation();
			// A route needs both ends, so if either is missing null is returned and only the
			// store, if found, is shown.
			if (storePoint == null || location == null) {
				return null;
			}
			return new LojasDAO().getRoute(toGeoPoint(location.getLatitude(), location.getLongitude()), storePoint);
		}

		@Override
		protected void onPostExecute(ArrayList<GeoPoint> route) {
			progressDialog.dismiss();
			// Without a store point only the message is shown: no overlay and no zoom.
			if (storePoint == null) {
				Utils.showMessage(StoreMapActivity.this, "Endere\u00e7o da loja n\u00e3o encontrado");
				return;
			}
			// The overlay is added even with no route, so the pin still appears.
			mapView.getOverlays().add(new RouteOverlay(route, storePoint));
			ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
			points.add(storePoint);
			if (route != null) {
				points.addAll(route);
			}
			showAll(points);
			if (route == null) {
				Utils.showMessage(StoreMapActivity.this, "N\u00e3o foi poss\u00edvel tra\u00e7ar a rota");
			}
		}
	}

	/**
	 * Draws the route (when there is one) as a line and the pin with its tip on the store.
	 */
	private class RouteOverlay extends Overlay {
		private final ArrayList<GeoPoint> route;
		private final GeoPoint storePoint;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Drawable pin = getResources().getDrawable(R.drawable.map_pin_green);

		RouteOverlay(ArrayList<GeoPoint> route, GeoPoint storePoint) {
			this.route = route;
			this.storePoint = storePoint;
			paint.setColor(getResources().getColor(R.color.blue));
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Only the non-shadow pass draws, so nothing is drawn twice.
			if (shadow) {
				return;
			}
			Projection projection = mapView.getProjection();
			if (route != null && !route.isEmpty()) {
				Path path = new Path();
				// The path starts at the first route point; the loop draws to that same point
				// again, which adds nothing, then to each next one, reusing p for every
				// conversion.
				Point p = projection.toPixels(route.get(0), null);
				path.moveTo(p.x, p.y);
				for (GeoPoint point : route) {
					p = projection.toPixels(point, p);
					path.lineTo(p.x, p.y);
				}
				canvas.drawPath(path, paint);
			}
			Point p = projection.toPixels(storePoint, null);
			int halfWidth = pin.getIntrinsicWidth() / 2;
			// Bounds put the pin's bottom centre on the store, so its tip marks the spot.
			pin.setBounds(p.x - halfWidth, p.y - pin.getIntrinsicHeight(), p.x + halfWidth, p.y);
			pin.draw(canvas);
		}
	}
}
