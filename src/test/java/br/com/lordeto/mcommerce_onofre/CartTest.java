/*
 * Drives the cart screen against the stub web service. Items reach the cart in one of two ways:
 * through the product detail screen's buy button, or as CartItem objects put in the session cart
 * before the screen starts. Totals are read from the TextViews once each change has settled. The
 * prescription test moves from the cart to the send screen, supplies pictures from a shadowed
 * camera and a registered content URI, and checks by reflection what the service stored. Helpers
 * such as money, text, pick, settle and returnResult come through the static import of
 * CheckoutTest.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.ImageDecoder;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowImageDecoder;

import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.Product;
import webservice.WebService;

import static br.com.lordeto.mcommerce_onofre.CheckoutTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The cart and prescriptions, and the cart's totals and item status. */
public class CartTest extends AppTest {

	@Test
	public void cart() throws Exception {
		// Starts with one unit of product 1001, which the server prices at 13.50.
		CartActivity cart = buy("1001");
		LinearLayout rows = cart.findViewById(R.id.mainListView);
		assertEquals(1, rows.getChildCount());
		assertEquals(money(13.5), text(rows.getChildAt(0), R.id.productPrice));
		// A zip code plus the done key loads the freight for that code, 7.90 in the stub data.
		type(cart, R.id.editZipCode, "01310100");
		assertEquals(money(7.9), text(cart, R.id.freight));
		// This coupon takes off a fixed 10.00: the total asserted after tripling the quantity
		// still subtracts exactly 10.
		type(cart, R.id.editCupom, "BEMVINDO10");
		assertEquals(money(10), text(cart, R.id.totalDiscount));

		// Opens the row's quantity picker. pick chooses 3, and settle waits for the cart to be
		// recalculated.
		rows.getChildAt(0).findViewById(R.id.qtdView).performClick();
		pick(cart, "3");
		settle();
		// 3 × 13.50 = 40.50 for the row. The subtotal is the same because the cart has a single
		// row.
		assertEquals(money(40.5), text(rows.getChildAt(0), R.id.totalPrice));
		assertEquals(money(40.5), text(cart, R.id.subTotal));
		// 40.50 + 7.90 − 10.00 = 38.40, which shows that freight and coupon both survive the
		// quantity change.
		assertEquals(money(40.5 + 7.9 - 10), text(cart, R.id.total));
		// The label counts units, 3, not rows, 1.
		assertEquals(cart.getString(R.string.cart_labelItens) + " 3", text(cart, R.id.labelItens));

		// Removing the only row hides the scroll view and shows the empty-cart view.
		rows.getChildAt(0).findViewById(R.id.btRemoveItem).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cartEmpty).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.scrollView).getVisibility());
	}

	/** A camera whose picture is an image: Robolectric's own gives an empty one. */
	@Implements(Camera.class)
	public static class PictureCamera extends ShadowCamera {
		/**
		 * Passes the bytes of a real PNG from the service's resources to the jpeg callback. The
		 * shutter and raw callbacks are not called.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			try (InputStream in = image()) {
				jpeg.onPictureTaken(in.readAllBytes(), null);
			} catch (java.io.IOException e) {
				// Turns a read error into a test failure, since takePicture cannot throw a checked
				// exception.
				throw new AssertionError(e);
			}
		}
	}

	/** Robolectric's legacy ImageDecoder leaves decoding from a file descriptor (ImageView.setImageURI of a file) undone. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
			// Wraps the descriptor in a stream with an 8192-byte buffer and hands it to the
			// stream-based nCreate overload, so a file URI decodes like any other stream.
			return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
		}
	}

	@Test
	@Config(shadows = {PictureCamera.class, FileImageDecoder.class})
	public void prescriptions() throws Exception {
		// Sending with an empty list is refused with a message before any picture is added.
		CartActivity cart = buy("1001");
		cart.findViewById(R.id.btSendPrescription).performClick();
		SendPrescriptionActivity send = follow(cart, SendPrescriptionActivity.class);
		send.findViewById(R.id.btSendPrescription).performClick();
		assertEquals("Favor adicionar pelo menos uma receita!", dialogMessage());

		// Registering a ResolveInfo for the capture intent lets the package manager resolve that
		// intent during the test.
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new ActivityInfo();
		shadowOf(send.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
		// This choice leads to the app's own CameraActivity, as the follow on the next line
		// checks.
		choose(send, AlertDialog.BUTTON_NEUTRAL); // "Tirar Foto"
		CameraActivity camera = follow(send, CameraActivity.class);
		// The click handler is called directly with a null view. PictureCamera supplies the
		// picture.
		camera.takePictureClick(null);
		// returnResult hands the camera screen's result back to the send screen, which holds the
		// picture until add is pressed.
		returnResult(camera, send);
		add(send, "Dr. João Souza", "123456");

		choose(send, AlertDialog.BUTTON_NEGATIVE); // "Buscar Foto"
		// The real request is carried in EXTRA_INTENT, as in a chooser. The test checks that it
		// asks for an image type.
		Intent gallery = shadowOf(send).getNextStartedActivity();
		assertEquals("image/*", gallery.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		// Any content URI works here, because the shadow resolver serves it from the registered
		// supplier, which opens a fresh stream from image() on every read.
		Uri image = Uri.parse("content://gallery/images/7");
		shadowOf(send.getContentResolver()).registerInputStreamSupplier(image, CartTest::image);
		// Stands in for the picker returning the chosen URI.
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
		add(send, "Dra. Ana Lima", "654321");
		// Each round repeats the gallery flow. The fourth add is refused.
		for (String crm : new String[] {"333333", "444444"}) { // a third, and a fourth the service has no place for
			choose(send, AlertDialog.BUTTON_NEGATIVE);
			shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(image));
			add(send, "Dr. Rui Dias", crm);
		}
		// The refusal from the fourth add is the newest dialog.
		assertEquals("Favor adicionar no máximo 3 receitas!", dialogMessage());
		// Only three rows reach the list, so the refused fourth picture was not kept.
		assertEquals(3, ((ListView) send.findViewById(R.id.prescriptionsListView)).getAdapter().getCount());

		send.findViewById(R.id.btSendPrescription).performClick();
		// waitForMessage skips the progress dialog that is shown while the upload runs.
		assertEquals("As receitas foram enviadas com sucesso!", waitForMessage());
		// Rows keep the order in which they were added: the camera picture first, then the gallery
		// pictures.
		List<Object[]> stored = storedPrescriptions();
		assertEquals(3, stored.size());
		// Index 0 of each stored row is the session cart's id.
		assertEquals(session.getShoppingCart().getCartId(), stored.get(0)[0]);
		assertEquals("Dr. João Souza", stored.get(0)[2]);
		// Index 3 is the CRM. The second row is the first gallery prescription.
		assertEquals("654321", stored.get(1)[3]);
	}

	@Test
	public void itemsPricedAndFlaggedByTheServer() throws Exception {
		// The client price of 99.00 differs from the server's 13.50, so the test shows which one
		// the screen keeps.
		session.getShoppingCart().addItem(item("1001", 99f, 2));
		session.getShoppingCart().addItem(item("1008", 14.9f, 1));
		CartActivity cart = start(CartActivity.class);
		// settle waits for the server's check of the cart to come back before any row is read.
		settle();
		LinearLayout rows = cart.findViewById(R.id.mainListView);
		// The server price has replaced the 99.00 the item was added with.
		assertEquals(money(13.5), text(rows.getChildAt(0), R.id.productPrice));
		assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.productAlert).getVisibility());
		// Product 1008 comes back flagged, so its alert shows while the first row's stays hidden.
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.productAlert).getVisibility());
		assertEquals("Produto sem estoque.", text(rows.getChildAt(1), R.id.productAlert));
		// 2 × 13.50 + 1 × 14.90 = 41.90. The flagged item still counts, and no freight or coupon
		// applies yet.
		assertEquals(money(27 + 14.9), text(cart, R.id.total));
	}

	private static InputStream image() {
		// Opens a new stream on each call to a PNG stored with the stub service. The result is
		// null if the resource is absent.
		return WebService.class.getResourceAsStream("/webservice/img/med.png");
	}

	/** Product detail of the product, "comprar": the cart, checked by the server. */
	private CartActivity buy(String productId) throws Exception {
		// Only the id is set. The detail screen loads everything else from the service.
		Product product = new Product();
		product.setProductId(productId);
		session.setCurrentProduct(product);
		ProductDetailActivity detail = start(ProductDetailActivity.class);
		// The detail scroll view becoming visible marks the end of the product load.
		waitFor(() -> detail.findViewById(R.id.productDetailScrollView).getVisibility() == View.VISIBLE);
		// The buy button opens the cart, and follow checks that the cart is what started.
		detail.findViewById(R.id.btCheckout).performClick();
		CartActivity cart = follow(detail, CartActivity.class);
		settle();
		return cart;
	}

	private static CartItem item(String productId, float price, int quantity) {
		// Builds an item to put straight into the session cart, without going through the detail
		// screen.
		CartItem item = new CartItem();
		item.setProduct(new Product());
		item.getProduct().setProductId(productId);
		item.getProduct().setProductPrice(price);
		item.setCartItemQtd(quantity);
		return item;
	}

	/** Types into the field and ends with the keyboard's done key. */
	private static void type(CartActivity cart, int id, String text) throws Exception {
		EditText field = cart.findViewById(id);
		field.setText(text);
		// settle afterwards waits for whatever the action started, such as the freight or coupon
		// request.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		settle();
	}

	/** Taps the image area and one button of the "Selecione" dialog. */
	private static void choose(SendPrescriptionActivity send, int button) {
		// Calls the image area's click handler directly with a null view, which shows the choice
		// dialog.
		send.pickPrescription(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Runs the work the chosen button posted, such as starting the next activity.
		idle();
	}

	/**
	 * Fills in doctor and CRM, then presses add. The screen decides whether the pending picture
	 * joins the list or is refused.
	 */
	private static void add(SendPrescriptionActivity send, String doctor, String crm) {
		((EditText) send.findViewById(R.id.editNomeMedico)).setText(doctor);
		((EditText) send.findViewById(R.id.editCrm)).setText(crm);
		send.findViewById(R.id.btAddPrescription).performClick();
	}

	/** The web service's stored prescriptions {cartId, image, doctor, CRM}; no call reads them back. */
	@SuppressWarnings("unchecked")
	private static List<Object[]> storedPrescriptions() throws Exception {
		// ord is a private field of WebService, and the object it holds keeps the prescriptions
		// list.
		Field orders = WebService.class.getDeclaredField("ord");
		orders.setAccessible(true);
		Object ord = orders.get(webService);
		Field list = ord.getClass().getDeclaredField("prescriptions");
		list.setAccessible(true);
		// Unchecked cast that assumes the element type. The live list is returned, not a copy.
		return (List<Object[]>) list.get(ord);
	}
}
