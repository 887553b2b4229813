/*
 * Drives the store finder and the Mais menu from a freshly started MoreInfoActivity, clicking its
 * rows and following the activities they launch. The store flow fakes the device position through
 * Robolectric's LocationManager shadow and swaps in GeocoderByName. That class's static results
 * are set before an activity geocodes, and its asked field is read afterwards. The map screen's
 * first overlay is read by reflection for its storePoint and route fields. The menu test checks
 * the outgoing mail intents, the web pages, the about screen and the login gate in front of
 * Central do Cliente.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;
import br.com.lordeto.mcommerce_onofre.shopping.Loja;

import static br.com.lordeto.mcommerce_onofre.ExtraBucksTest.clickRow;
import static br.com.lordeto.mcommerce_onofre.ExtraBucksTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stores (regions, stores, map with route) and the Mais menu. */
public class StoresTest extends AppTest {

	/**
	 * Every call starts a new MoreInfoActivity; the rows used here are 0 stores, 1 Central do
	 * Cliente, 2 and 3 mail, 4 and 5 Facebook and Twitter, 6 who we are and 7 about.
	 */
	private MoreInfoActivity mais(int position) {
		MoreInfoActivity mais = start(MoreInfoActivity.class);
		clickRow(mais.findViewById(R.id.moreInfoListView), position);
		return mais;
	}

	/**
	 * getDeclaredField looks only at the object's own class, not its superclasses, so a field the
	 * overlay inherits would throw NoSuchFieldException; the cast to T is unchecked and fails only
	 * where the value is used.
	 */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/**
	 * Robolectric's ShadowGeocoder answers only the listener form of getFromLocationName (API 33); this one answers
	 * the blocking form the app calls.
	 */
	@Implements(Geocoder.class)
	public static class GeocoderByName {
		/**
		 * Static, so a list set by one test stays until another test reassigns it; each test sets
		 * it before starting the map screen.
		 */
		static List<Address> results;
		static String asked;

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			asked = name;
			// Gives at most max entries, and none for an empty list; results must be set first or
			// this throws NullPointerException.
			return results.subList(0, Math.min(max, results.size()));
		}
	}

	@Test
	@Config(shadows = GeocoderByName.class)
	public void regionsStoresAndRoute() throws Exception {
		// The device sits at -22.9, -43.2 as the GPS provider's last known fix; the route's first
		// point is checked against it below.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-22.9);
		here.setLongitude(-43.2);
		LocationManager lm = (LocationManager) session.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address store = new Address(Locale.getDefault());
		store.setLatitude(-22.97);
		store.setLongitude(-43.18);
		// Whatever name is asked, the geocoder answers this single point, which becomes the store
		// pin.
		GeocoderByName.results = List.of(store);

		MoreInfoActivity mais = mais(0);
		LojasRegionActivity regions = followAndComeBack(mais, LojasRegionActivity.class);
		ListView regionList = regions.findViewById(R.id.mainListView);
		// Regions and stores load asynchronously, so the test waits for 4 regions here, and later
		// for 2 stores in the region at index 2, before reading rows.
		waitFor(() -> regionList.getCount() == 4);
		assertEquals("Rio de Janeiro", text(regionList.getAdapter().getView(2, null, regionList), R.id.lojasRegionDesc));
		clickRow(regionList, 2);
		LojasActivity stores = followAndComeBack(regions, LojasActivity.class);
		ListView storeList = stores.findViewById(R.id.mainListView);
		waitFor(() -> storeList.getCount() == 2);
		View copacabana = storeList.getAdapter().getView(0, null, storeList);
		assertEquals("(21) 2547-6000", text(copacabana, R.id.lojas_phone));
		assertEquals("Av. Nossa Senhora de Copacabana, 700 - Copacabana - Rio de Janeiro", text(copacabana, R.id.lojas_address));
		clickRow(storeList, 0);
		StoreMapActivity map = follow(stores, StoreMapActivity.class);
		assertEquals("Loja Copacabana", ((TextView) map.findViewById(R.id.title)).getText().toString());

		MapView mapView = map.findViewById(R.id.mapview);
		// The overlay is added only once geocoding and the route request are done, hence the wait.
		waitFor(() -> !mapView.getOverlays().isEmpty());
		GeoPoint pin = field(mapView.getOverlays().get(0), "storePoint");
		List<GeoPoint> route = field(mapView.getOverlays().get(0), "route");
		// The geocoder gets the store's address with its state, here RJ, appended after a comma.
		assertEquals("Av. Nossa Senhora de Copacabana, 700 - Copacabana - Rio de Janeiro, RJ", GeocoderByName.asked);
		assertNear(-22.97, -43.18, pin);
		// The service's route runs from the device's location to the store.
		assertNear(-22.9, -43.2, route.get(0));
		assertNear(-22.97, -43.18, route.get(route.size() - 1));
	}

	@Test
	@Config(shadows = GeocoderByName.class)
	public void mapWithoutLocationOrAddress() throws Exception {
		// This test sets no GPS fix, so the route cannot be traced, yet the geocoded pin is still
		// shown and route stays null.
		Loja loja = new Loja();
		loja.setDescription("Loja Paulista");
		loja.setAddress("Av. Paulista, 1000 - Bela Vista - São Paulo");
		loja.setState("SP");
		session.setCurrentStore(loja);
		Address found = new Address(Locale.getDefault());
		found.setLatitude(-23.56);
		found.setLongitude(-46.65);
		GeocoderByName.results = List.of(found);
		MapView mapView = start(StoreMapActivity.class).findViewById(R.id.mapview);
		assertEquals("Não foi possível traçar a rota", waitForMessage());
		assertNear(-23.56, -46.65, field(mapView.getOverlays().get(0), "storePoint"));
		assertNull(field(mapView.getOverlays().get(0), "route"));

		// An empty geocoder answer gives a different message and leaves the map with no overlay at
		// all.
		GeocoderByName.results = List.of();
		mapView = start(StoreMapActivity.class).findViewById(R.id.mapview);
		assertEquals("Endereço da loja não encontrado", waitForMessage());
		assertTrue(mapView.getOverlays().isEmpty());
	}

	/**
	 * Tolerance is 1e-4 degrees; GeoPoint keeps microdegrees, so -22.97 is held as -22970000 and
	 * divided back by 1e6 before comparing.
	 */
	static void assertNear(double lat, double lng, GeoPoint p) {
		assertEquals(lat, p.getLatitudeE6() / 1E6, 1E-4);
		assertEquals(lng, p.getLongitudeE6() / 1E6, 1E-4);
	}

	@Test
	public void maisMenu() throws Exception {
		// Rows 2 and 3 each start a chooser whose EXTRA_INTENT is an ACTION_SEND mail to the same
		// address.
		for (int position : new int[] {2, 3}) {
			Intent chooser = shadowOf(mais(position)).getNextStartedActivity();
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] {"sac@farmacia.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		}
		String[][] pages = {{"Facebook", "http://www.facebook.com/PaginaExemploLoja"}, {"Twitter", "https://twitter.com/exemploloja"}};
		// Rows 4 and 5 open WebViewActivity with the title and URL paired in pages at index i.
		for (int i = 0; i < 2; i++) {
			WebViewActivity web = follow(mais(4 + i), WebViewActivity.class);
			assertEquals(pages[i][0], ((TextView) web.findViewById(R.id.title)).getText().toString());
			assertEquals(pages[i][1], shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
		}
		WhoWeAreActivity who = follow(mais(6), WhoWeAreActivity.class);
		assertEquals(who.getString(R.string.title_activity_who_we_are), ((TextView) who.findViewById(R.id.title)).getText().toString());
		AboutActivity about = follow(mais(7), AboutActivity.class);
		// Only the suffix is checked, so any label before the version number passes.
		assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().toString().endsWith(" 1.0"));

		// Central do Cliente asks for the login first and opens once it succeeds.
		MoreInfoActivity mais = mais(1);
		// Not logged in, row 1 starts LoginActivity instead of the customer area.
		Intent login = shadowOf(mais).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A cancelled login result starts nothing further.
		shadowOf(mais).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(mais).getNextStartedActivity());
		// The demo credentials must be answered with OK on this session before RESULT_OK is
		// delivered; after that, row 1 opens the customer area without asking again.
		assertEquals("OK", new CustomerDAO(session).login("demo@exemplo.com.br", "demo123"));
		shadowOf(mais).receiveResult(login, Activity.RESULT_OK, new Intent());
		follow(mais, CentralDoClienteActivity.class);
		// Logged in, it opens at once.
		follow(mais(1), CentralDoClienteActivity.class);
	}
}
