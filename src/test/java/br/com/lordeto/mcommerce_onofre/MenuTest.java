/*
 * Checks the navigation bar in two places: the popup the menu key opens on a BaseActivity screen,
 * here Search, and the tab bar on Home. BUTTONS and SCREENS are paired by index, and each button
 * is expected to start the screen at the same position. The popup's badge must be hidden while the
 * cart is empty and must show the sum of item quantities once items are in it.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;

import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu key's popup of BaseActivity and Home's tab bar. */
public class MenuTest extends AppTest {

	/**
	 * Kept in the same order as SCREENS; reordering one without the other breaks both tests.
	 */
	private static final int[] BUTTONS = {R.id.menuBtnHome, R.id.menuBtnSearch, R.id.menuBtnCart, R.id.menuBtnAlert, R.id.menuBtnMore};
	private static final Class<?>[] SCREENS = {HomeActivity.class, SearchActivity.class, CartActivity.class, AvisosActivity.class,
			MoreInfoActivity.class};

	@Test
	public void menuKeyOpensPopupWithCartBadgeWhoseButtonsNavigate() {
		SearchActivity screen = start(SearchActivity.class);
		menuKey(screen);
		assertEquals(View.GONE, screen.pw.getContentView().findViewById(R.id.badge).getVisibility());
		// A menu key pressed inside the open popup is expected to close it.
		screen.pw.getContentView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertFalse(screen.pw.isShowing());

		// Two items with quantities 2 and 1, so the badge must read 3, the units, and not 2, the
		// items.
		addToCart("1001", 2);
		addToCart("1019", 1);
		for (int i = 0; i < BUTTONS.length; i++) {
			menuKey(screen);
			assertTrue(screen.pw.isShowing());
			TextView badge = screen.pw.getContentView().findViewById(R.id.badge);
			assertEquals(View.VISIBLE, badge.getVisibility());
			assertEquals("3", badge.getText().toString());
			screen.pw.getContentView().findViewById(BUTTONS[i]).performClick();
			assertFalse(screen.pw.isShowing());
			assertEquals(SCREENS[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void homeTabBarNavigates() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		// Waits until the gallery has its adapter, so Home has finished loading before the buttons
		// are tried.
		waitFor(() -> ((Gallery) home.findViewById(R.id.galleryImages)).getAdapter() != null);
		// Home's own button starts nothing, which is why the loop below begins at index 1.
		home.findViewById(R.id.menuBtnHome).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());
		for (int i = 1; i < BUTTONS.length; i++) {
			home.findViewById(BUTTONS[i]).performClick();
			assertEquals(SCREENS[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private void addToCart(String productId, int quantity) {
		Product product = new Product();
		product.setProductId(productId);
		CartItem item = new CartItem();
		item.setProduct(product);
		item.setCartItemQtd(quantity);
		session.getShoppingCart().addItem(item);
	}

	/**
	 * Sends a whole press, down then up, to the window's decor view, and runs idle before the
	 * caller inspects pw.
	 */
	private static void menuKey(Activity screen) {
		View window = screen.getWindow().getDecorView();
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
	}
}
