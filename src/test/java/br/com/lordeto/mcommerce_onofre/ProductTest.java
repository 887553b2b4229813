/*
 * Opens product detail screens in two ways, from a product held in the session or from a barcode
 * read by the scanner, and checks what they show and where their buttons lead. Detail screens load
 * asynchronously, so each is waited on until its scroll view shows or a dialog appears. The
 * scanner is driven with synthetic NV21 camera frames: a white one, then one carrying an EAN-13
 * drawn by ZXing, with its result handed back to Search by hand. Other tests cover generics,
 * buying two products together, the out-of-stock alert form, and a controlled medicine that leads
 * to a phone call instead of the cart.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import br.com.lordeto.mcommerce_onofre.camera.CameraPreview;
import br.com.lordeto.mcommerce_onofre.camera.ScannerActivity;
import br.com.lordeto.mcommerce_onofre.shopping.CartItem;
import br.com.lordeto.mcommerce_onofre.shopping.Product;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Barcode, product detail, generics, buy together, alert me, controlled medicine. */
public class ProductTest extends AppTest {

	@Test
	public void barcodeOpensTheProduct() throws Exception {
		ProductDetailActivity d = scan("7891000001011");
		assertEquals("Novalgina 1g 10 comprimidos", text(d, R.id.productShortDescription));
	}

	@Test
	public void detailShowsPricesRowsAndRelated() throws Exception {
		ProductDetailActivity d = detail("1005");
		// Prices are written with a dot decimal and two places.
		assertEquals("De: R$ 22.90", text(d, R.id.productPrice));
		assertEquals("Por: R$ 19.90", text(d, R.id.productPriceWithDiscount));
		assertEquals("SE PERSISTIREM OS SINTOMAS, O MÉDICO DEVERÁ SER CONSULTADO.", text(d, R.id.productMedText));
		assertEquals(View.VISIBLE, d.findViewById(R.id.btGenerico).getVisibility());
		assertEquals("Ganhe: R$ 1.00", text(d, R.id.extra_bucks_val));

		d.findViewById(R.id.layout_descriptionDetailed).performClick();
		ProductDetailDescriptionActivity desc = followAndComeBack(d, ProductDetailDescriptionActivity.class);
		// The description screen loads on its own; waiting for its title to match the detail's
		// shows it holds the same product.
		waitFor(() -> text(desc, R.id.title).equals(text(d, R.id.title)));
		assertTrue(shadowOf((WebView) desc.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("Paracetamol"));
		d.findViewById(R.id.layout_bula).performClick();
		WebViewActivity bula = follow(d, WebViewActivity.class);
		assertEquals("Bula", text(bula, R.id.title));
		// Bula and video both open WebViewActivity, with URLs that end in the product id.
		assertTrue(shadowOf((WebView) bula.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/bula/1005"));
		d.findViewById(R.id.layout_video).performClick();
		assertTrue(shadowOf((WebView) follow(d, WebViewActivity.class).findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("/video/1005"));
		d.findViewById(R.id.extra_bucks).performClick();
		ExtraBucksDetailActivity bucks = follow(d, ExtraBucksDetailActivity.class);
		bucks.findViewById(R.id.regulamento).performClick();
		ExtraBucksRegrasActivity regras = follow(bucks, ExtraBucksRegrasActivity.class);
		assertTrue(shadowOf((WebView) regras.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("regulamento_dinheiro_extra.pdf"));

		// 1005 is expected to list two related products.
		ViewGroup related = d.findViewById(R.id.layoutRelated);
		assertEquals(2, related.getChildCount());
		// Choosing one reloads this same screen with that product and hides the related strip; the
		// description opened next follows the new product.
		related.getChildAt(0).performClick();
		waitFor(() -> text(d, R.id.title).equals("Novalgina 1g 10 comprimidos"));
		assertEquals(View.GONE, d.findViewById(R.id.layoutRelatedScrollView).getVisibility());
		d.findViewById(R.id.layout_descriptionDetailed).performClick();
		ProductDetailDescriptionActivity relatedDesc = follow(d, ProductDetailDescriptionActivity.class);
		waitFor(() -> text(relatedDesc, R.id.title).equals("Novalgina 1g 10 comprimidos"));

		ProductDetailActivity d2 = detail("1019");
		d2.findViewById(R.id.productImage).performClick();
		ProductDetailImageActivity images = follow(d2, ProductDetailImageActivity.class);
		// 1019 is expected to show two images in the enlarged gallery.
		assertEquals(2, ((Gallery) images.findViewById(R.id.galleryImagesSmall)).getAdapter().getCount());
		ViewGroup skus = d2.findViewById(R.id.layoutSku);
		assertEquals("Shampoo Pantene Restauração 200ml", text(skus.getChildAt(0), R.id.productSkuDescription));
		// Choosing the 200ml variant switches the screen to it, and the first row then offers the
		// 400ml one shown before, so the rows list the variants not on screen.
		skus.getChildAt(0).performClick();
		waitFor(() -> text(d2, R.id.title).equals("Shampoo Pantene Restauração 200ml"));
		assertEquals("Shampoo Pantene Restauração 400ml", text(skus.getChildAt(0), R.id.productSkuDescription));
	}

	@Test
	public void genericsListed() throws Exception {
		ProductDetailActivity d = detail("1001");
		d.findViewById(R.id.btGenerico).performClick();
		assertGenerics(followAndComeBack(d, GenericoActivity.class));
	}

	@Test
	public void buyTogetherPutsBothInTheCart() throws Exception {
		ProductDetailActivity d = detail("1019");
		d.findViewById(R.id.layout_compreJunto).performClick();
		CompraCasadaActivity c = follow(d, CompraCasadaActivity.class);
		assertEquals("Shampoo Pantene Restauração 400ml", text(c, R.id.titulo));
		assertEquals("Condicionador Pantene Restauração 400ml", text(c, R.id.titulo2));
		// The pair's 36.80 must match the cart total checked below, with the 3.00 discount carried
		// by the second item.
		assertEquals("R$ 36.80", text(c, R.id.valor_total));
		c.findViewById(R.id.btComprarJunto).performClick();
		// The confirmation shows at once, so dialogMessage reads it without waiting.
		assertEquals("Produtos adicionados ao carrinho com sucesso!", dialogMessage());
		CartItem[] items = session.getShoppingCart().getCartItens().toArray(new CartItem[0]);
		// The shown product is added first and the companion 1021 second.
		assertEquals("1019", items[0].getProduct().getProductId());
		assertEquals("1021", items[1].getProduct().getProductId());
		assertEquals(3.0f, items[1].getCartItemDiscount(), 0.001f);
		assertEquals(36.8f, session.getShoppingCart().getTotal(), 0.001f);
	}

	@Test
	public void alertMeStored() throws Exception {
		AlertMeActivity a = alertMe();
		fillAlert(a, "Maria", "maria@exemplo.com.br");
		a.findViewById(R.id.btConfirmar).performClick();
		assertEquals("Um e-mail será enviado quando o produto estiver disponível", waitForMessage());
	}

	@Test
	public void controlledMedicineCallsByPhone() throws Exception {
		ProductDetailActivity d = detail("1012");
		assertTrue(shadowOf((WebView) d.findViewById(R.id.text_msgAlerta)).getLastLoadDataWithBaseURL().data
				.contains("Medicamento controlado."));
		// A controlled medicine shows no "De" price, only the final one.
		assertEquals("", text(d, R.id.productPrice));
		assertEquals("Por: R$ 18.90", text(d, R.id.productPriceWithDiscount));
		d.findViewById(R.id.btCheckout).performClick();
		ClickCallActivity call = follow(d, ClickCallActivity.class);
		// The checkout button leads to the call screen and leaves the cart empty.
		assertTrue(session.getShoppingCart().getCartItens().isEmpty());
		call.findViewById(R.id.click_call_SP_tel).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + text(call, R.id.click_call_SP_tel), dial.getDataString());
	}

	@Test
	public void unknownBarcodeNotFound() throws Exception {
		scan("7890000000000");
		// Search still opens the detail screen, and loaded stops waiting once its dialog appears.
		assertEquals("Produto não encontrado!", dialogMessage());
	}

	@Test
	public void genericsOfAScannedProduct() throws Exception {
		ProductDetailActivity d = scan("7891000001011");
		d.findViewById(R.id.btGenerico).performClick();
		assertGenerics(follow(d, GenericoActivity.class));
	}

	@Test
	public void alertMeRefusesMissingOrInvalidFields() throws Exception {
		AlertMeActivity a = alertMe();
		a.findViewById(R.id.btConfirmar).performClick();
		// A blank submit marks all three rows with an asterisk.
		assertEquals("Nome *", label(a, 0));
		assertEquals("E-mail *", label(a, 1));
		assertEquals("Avisar durante *", label(a, 2));
		fillAlert(a, "Maria", "maria@exemplo");
		a.findViewById(R.id.btConfirmar).performClick();
		// With the name and period filled, only the invalid e-mail stays marked.
		assertEquals("Nome", label(a, 0));
		assertEquals("E-mail *", label(a, 1));
		// Runs pending work first, so a dialog raised late would still be seen; none is expected.
		idle();
		assertNull(dialogMessage());
	}

	/** Opens the detail as ProductListActivity does: the row's product in the session. */
	private ProductDetailActivity detail(String id) throws Exception {
		Product p = new Product();
		p.setProductId(id);
		session.setCurrentProduct(p);
		return loaded(startAndComeBack(ProductDetailActivity.class, new Intent()));
	}

	private static ProductDetailActivity loaded(ProductDetailActivity d) throws Exception {
		// Also ends on a dialog, so a product that fails to load still returns its screen for the
		// caller to check.
		waitFor(() -> d.findViewById(R.id.productDetailScrollView).getVisibility() == View.VISIBLE || dialogMessage() != null);
		return d;
	}

	/** Search's scanner button, its help, then a blank and a barcode camera frame; the result goes back to Search. */
	private ProductDetailActivity scan(String code) throws Exception {
		SearchActivity search = start(SearchActivity.class);
		// The scan starts from Search so that the scanner's result has an activity to return to.
		search.findViewById(R.id.btScanner).performClick();
		ScannerActivity scanner = follow(search, ScannerActivity.class);
		scanner.findViewById(R.id.btAjuda).performClick();
		assertEquals("Ajuda Scanner", text(follow(scanner, ScannerHelpActivity.class), R.id.title));

		// Robolectric gives the SurfaceView a fake holder; calling surfaceCreated on each of its
		// callbacks lets the preview react as it would when a surface appears.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.cameraPreview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
		// cameraPreview is a private field, so it is read by reflection to reach the Camera it
		// holds.
		Camera camera = ((CameraPreview) ReflectionHelpers.getField(scanner, "cameraPreview")).getCamera();
		// A blank frame must not end the scanner; only a readable code does.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertFalse(scanner.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, code));
		assertTrue(scanner.isFinishing());
		// The scanner's result code and intent are handed to Search, which then starts the detail
		// screen.
		shadowOf(search).receiveResult(scanner.getIntent(), shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		return loaded(follow(search, ProductDetailActivity.class));
	}

	/** An NV21 preview frame of the camera's preview size: white, or the EAN-13 code rendered across it. */
	private static byte[] frame(Camera camera, String code) {
		Camera.Size s = camera.getParameters().getPreviewSize();
		// NV21 holds a full-size luma plane and a half-size chroma plane, so a 640x480 preview
		// takes 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[s.width * s.height * 3 / 2];
		// Luma 255 is white and chroma 128 is neutral, so the frame starts as a plain white image.
		Arrays.fill(nv21, (byte) 255);
		Arrays.fill(nv21, s.width * s.height, nv21.length, (byte) 128);
		if (code != null) {
			// ZXing stretches the EAN-13 bars across the whole frame at full height; each dark
			// module sets luma to 0, black, and leaves chroma neutral.
			BitMatrix m = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, s.width, s.height);
			for (int y = 0; y < s.height; y++)
				for (int x = 0; x < s.width; x++)
					if (m.get(x, y))
						nv21[y * s.width + x] = 0;
		}
		return nv21;
	}

	private static void assertGenerics(GenericoActivity g) throws Exception {
		assertEquals("Novalgina 1g 10 comprimidos", text(g, R.id.title));
		ListView list = g.findViewById(R.id.mainListView);
		// Three generics are expected, each a Dipirona Sódica product, while the title keeps the
		// scanned or opened product's name.
		waitFor(() -> list.getAdapter().getCount() == 3);
		for (int i = 0; i < 3; i++)
			assertTrue(((Product) list.getAdapter().getItem(i)).getProductShortDescription().startsWith("Dipirona Sódica"));
	}

	/** The out-of-stock product's button. */
	private AlertMeActivity alertMe() throws Exception {
		ProductDetailActivity d = detail("1008");
		// For 1008 the checkout button shows the bt_aviseme image, and it leads to the alert form.
		assertEquals(R.drawable.bt_aviseme, shadowOf(((ImageView) d.findViewById(R.id.btCheckout)).getDrawable()).getCreatedFromResId());
		d.findViewById(R.id.btCheckout).performClick();
		return follow(d, AlertMeActivity.class);
	}

	/** Types name and e-mail and picks "30 dias" on the period's choice screen. */
	private static void fillAlert(AlertMeActivity a, String name, String email) {
		ViewGroup form = a.findViewById(R.id.layoutForm);
		((EditText) form.getChildAt(0).findViewById(R.id.editField)).setText(name);
		((EditText) form.getChildAt(1).findViewById(R.id.editField)).setText(email);
		// The period row opens a separate choice screen instead of taking typed text.
		form.getChildAt(2).performClick();
		FormChoiceActivity choice = follow(a, FormChoiceActivity.class);
		ListView list = choice.findViewById(R.id.formListView);
		// The row view is built from the adapter rather than taken from the list's children, so
		// the click works whether or not rows were laid out.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		// The choice screen's result code and intent are passed back to the form by hand.
		shadowOf(a).receiveResult(choice.getIntent(), shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
	}

	private static String label(Activity a, int field) {
		// Reads the label of the form row at that index; a trailing asterisk marks a required
		// field that is empty or invalid.
		return text(((ViewGroup) a.findViewById(R.id.layoutForm)).getChildAt(field), R.id.labelField);
	}

	private static String text(Activity a, int id) {
		// Searches from the window's decor view, so any view in the window is found by id.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
