/*
 * Walks the catalog screens against the stub web service: home, category levels, product list,
 * brand filter and search. Screens are reached as a user reaches them, by clicking and then
 * following the activity the click started. Lists are checked once their adapter reaches the
 * expected count and the list is visible. Many steps use the come-back variants, so each screen
 * must still show its load after a pause and resume. Row helpers render each adapter view and
 * collect its TextView texts in layout order, so the assertions compare what the user would read.
 */
package br.com.lordeto.mcommerce_onofre;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import br.com.lordeto.mcommerce_onofre.shopping.Category;
import br.com.lordeto.mcommerce_onofre.shopping.CustomerDAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home showcase, categories, product list with paging, brand filter, text search. */
public class CatalogTest extends AppTest {

	@Test
	public void homeShowsShowcaseAndOpensBannerAndBlog() throws Exception {
		// Home is paused and resumed right after starting, so the showcase has to load after the
		// screen returns.
		HomeActivity home = startAndComeBack(HomeActivity.class, new Intent());
		// Before any login, the welcome label shows the guest text.
		assertEquals("Seja bem vindo", text(home, R.id.labelWelcome));
		Gallery gallery = home.findViewById(R.id.galleryImages);
		// The gallery gets an adapter only once the showcase has loaded.
		waitFor(() -> gallery.getAdapter() != null);
		// The stub service returns three banners.
		assertEquals(3, gallery.getAdapter().getCount());
		// The web view's HTML comes from the showcase and must contain the text the test looks
		// for.
		assertTrue(shadowOf((WebView) home.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data.contains("Frete grátis"));

		// Tapping the first banner opens that product's detail, whose title then loads from the
		// service.
		gallery.performItemClick(null, 0, 0);
		ProductDetailActivity detail = follow(home, ProductDetailActivity.class);
		waitFor(() -> "Shampoo Pantene Restauração 400ml".equals(text(detail, R.id.title)));

		// The blog button opens the web view screen on a fixed URL with its own title.
		home.findViewById(R.id.btBlog).performClick();
		WebViewActivity blog = follow(home, WebViewActivity.class);
		assertEquals("Blog", text(blog, R.id.title));
		assertEquals("http://blog.drugstore.example/", shadowOf((WebView) blog.findViewById(R.id.webView1)).getLastLoadedUrl());

		// Logs in through CustomerDAO directly. A home screen started afterwards shows the
		// greeting and name from that login.
		assertEquals("OK", new CustomerDAO(session).login("demo@exemplo.com.br", "demo123"));
		HomeActivity logged = start(HomeActivity.class);
		assertEquals("Olá", text(logged, R.id.labelWelcome));
		assertEquals("Maria", text(logged, R.id.labelName));
	}

	@Test
	public void categoriesLeadThroughChildrenToProductList() throws Exception {
		// Each open call checks the names a level shows and clicks one. The next level is followed
		// from the screen that was clicked.
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.btMedicamentos).performClick();
		Activity groups = open(home, "Medicamentos", "Medicamentos", "Saúde");
		Activity sections = open(groups, "Dor e Febre", "Dor e Febre", "Gripe e Resfriado", "Antibióticos e Controlados");
		Activity analgesicos = open(sections, "Analgésicos", "Analgésicos", "Antitérmicos");
		// The last level leads to a product list titled after the chosen category, with six
		// products.
		ProductListActivity list = followAndComeBack(analgesicos, ProductListActivity.class);
		assertEquals("Analgésicos", text(list, R.id.title));
		waitRows(list, 6);

		// A second chain starts from the same home screen, through another button.
		home.findViewById(R.id.btOfertas).performClick();
		// This button opens a fixed category screen with its own title.
		Activity fixed = open(home, "Lançamentos", "Lançamentos", "Ofertas");
		assertEquals("Ofertas e Lançamentos", text(fixed, R.id.title));
		open(fixed, "Lançamentos Saúde", "Lançamentos Saúde", "Lançamentos Beleza e Bebê");

		session.setCurrentCategory(null); // none chosen: the screen asks for the categories of no ids
		CategoryActivity none = start(CategoryActivity.class);
		// With no category, the screen shows zero rows and keeps its default title.
		waitRows(none, 0);
		assertEquals("Categorias", text(none, R.id.title));
	}

	@Test
	public void productListPagesShowsPricesAndOpensDetail() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		home.findViewById(R.id.btOfertas).performClick();
		Activity fixed = open(home, "Ofertas", "Lançamentos", "Ofertas");
		Activity ofertas = open(fixed, "Ofertas da Semana", "Ofertas da Semana", "Ofertas Mamãe e Bebê");
		ProductListActivity list = follow(ofertas, ProductListActivity.class);
		// The first page holds 20 products.
		ListView rows = waitRows(list, 20);
		// A row reads, in order: name, brand, old price, new price and a warning.
		assertEquals(List.of("Novalgina 1g 10 comprimidos", "Sanofi", "De: R$ 15.90", "Por: R$ 13.50",
				"SE PERSISTIREM OS SINTOMAS, O MÉDICO DEVERÁ SER CONSULTADO."), row(rows, 0));

		// Rendering row 19, the last one on the page, starts the next page load, which brings one
		// more product.
		row(rows, 19);
		waitRows(list, 21);
		// The 21st product comes from page two.
		assertEquals("Pomada Hipoglós 80g", row(rows, 20).get(0));

		// Clicking the first row opens that product's detail.
		rows.performItemClick(null, 0, 0);
		ProductDetailActivity detail = follow(list, ProductDetailActivity.class);
		waitFor(() -> "Novalgina 1g 10 comprimidos".equals(text(detail, R.id.title)));
	}

	@Test
	public void brandFilterReloadsListAndClears() throws Exception {
		// Starts the list for a category given by ids. It shows six products before any filter.
		ProductListActivity list = listOf("Analgésicos", "10", "101", "1011");
		waitRows(list, 6);
		session.setCurrentCategory(null); // as a search on another screen leaves it
		list.findViewById(R.id.btRight).performClick();
		// The filter screen is paused and resumed before its brands can load.
		ProductFilterActivity filter = followAndComeBack(list, ProductFilterActivity.class);
		// layout_filter stays hidden while no brand is chosen.
		assertEquals(View.GONE, filter.findViewById(R.id.layout_filter).getVisibility());
		ListView brands = filter.findViewById(R.id.mainListView);
		// This category has five brands, and the fifth is the one clicked.
		waitFor(() -> brands.getAdapter().getCount() == 5);
		assertEquals("Sanofi", row(brands, 4).get(0));
		brands.performItemClick(null, 4, 4);
		// back passes the filter's result to the list, which reloads with that brand only: two
		// products.
		back(filter, list);
		ListView rows = waitRows(list, 2);
		assertEquals("Novalgina 1g 10 comprimidos", row(rows, 0).get(0));
		assertEquals("Dorflex 10 comprimidos", row(rows, 1).get(0));

		list.findViewById(R.id.btRight).performClick();
		ProductFilterActivity again = follow(list, ProductFilterActivity.class);
		// The chosen brand is still shown when the filter is opened again.
		assertEquals("Sanofi", text(again, R.id.labelBrand));
		// Clearing returns the list to its six unfiltered products.
		again.findViewById(R.id.labelClear).performClick();
		back(again, list);
		waitRows(list, 6);
	}

	@Test
	public void searchTermListsMatchingProducts() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		// The search action starts the product list with the term as its title.
		type(search, "aspirina");
		ProductListActivity list = follow(search, ProductListActivity.class);
		assertEquals("aspirina", text(list, R.id.title));
		// A product with no old price shows an empty third text.
		assertEquals(List.of("Aspirina 500mg 20 comprimidos", "Bayer", "", "Por: R$ 14.90",
				"SE PERSISTIREM OS SINTOMAS, O MÉDICO DEVERÁ SER CONSULTADO."), row(waitRows(list, 1), 0));
	}

	@Test
	public void searchRefusesTermsShorterThanTwoCharacters() throws Exception {
		SearchActivity search = start(SearchActivity.class);
		// A one-character term shows a message and starts nothing.
		type(search, "a");
		assertEquals("Favor informar o termo de busca", dialogMessage());
		assertNull(shadowOf(search).getNextStartedActivity());
		// Two characters are enough. The term travels in the "search" extra.
		type(search, "dr");
		assertEquals("dr", shadowOf(search).getNextStartedActivity().getStringExtra("search"));
		EditText edit = search.findViewById(R.id.editSearch);
		edit.setText("pantene");
		// The button is found by position, as the view right after the EditText in its parent.
		ViewGroup bar = (ViewGroup) edit.getParent();
		bar.getChildAt(bar.indexOfChild(edit) + 1).performClick();
		assertEquals("pantene", shadowOf(search).getNextStartedActivity().getStringExtra("search"));
	}

	@Test
	public void pagingLoadsUpToTheLastPageAndRestartsOnFilter() throws Exception {
		// Even with an empty category id, the list still fills a first page of 20.
		ProductListActivity list = listOf("Ofertas da Semana", "2", "43", "");
		ListView rows = waitRows(list, 20);
		// This listing has two pages in total.
		assertEquals(2, (int) list.productDAO.getNumPages());
		// A middle row does not ask for more, so the page stays at 1.
		row(rows, 10);
		idle();
		assertEquals(1, (int) list.productDAO.getPage());
		// The last row of page one loads page two, bringing the count to 21.
		row(rows, 19);
		waitRows(list, 21);
		// The last row of the last page asks for nothing more. After 300 ms and an idle, the count
		// and page are unchanged.
		row(rows, 20);
		Thread.sleep(300);
		idle();
		assertEquals(21, rows.getAdapter().getCount());
		assertEquals(2, (int) list.productDAO.getPage());

		list.findViewById(R.id.btRight).performClick();
		ProductFilterActivity filter = follow(list, ProductFilterActivity.class);
		ListView brands = filter.findViewById(R.id.mainListView);
		waitFor(() -> brands.getAdapter().getCount() > 0);
		// Choosing a brand restarts paging: the page goes back to 1 and two rows show.
		brands.performItemClick(null, position(brands, "Sanofi"), 0);
		back(filter, list);
		waitRows(list, 2);
		assertEquals(1, (int) list.productDAO.getPage());
	}

	private ProductListActivity listOf(String name, String department, String section, String category) {
		// Builds the category in memory, setting only the name and the three ids.
		Category c = new Category();
		c.setCategoryName(name);
		c.setDepartmentId(department);
		c.setSectionId(section);
		c.setCategoryId(category);
		session.setCurrentCategory(c);
		return start(ProductListActivity.class);
	}

	/** Follows to the started CategoryActivity, checks its rows and clicks the one named click. */
	private static Activity open(Activity from, String click, String... names) throws Exception {
		// Reached through followAndComeBack, so every level is paused and resumed before its rows
		// load.
		Activity next = followAndComeBack(from, CategoryActivity.class);
		// The row count must equal the number of names, so one extra row fails the test.
		ListView rows = waitRows(next, names.length);
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], row(rows, i).get(0));
		// Clicks the row that contains the text, not the position of click within names.
		rows.performItemClick(null, position(rows, click), 0);
		return next;
	}

	private static ListView waitRows(Activity a, int count) throws Exception {
		ListView rows = a.findViewById(R.id.mainListView);
		// Waits for at least count rows and a visible list, then asserts exactly count, so a list
		// that grows past count fails.
		waitFor(() -> rows.getAdapter().getCount() >= count && rows.getVisibility() == View.VISIBLE);
		assertEquals(count, rows.getAdapter().getCount());
		return rows;
	}

	/** The texts a list row shows, in layout order. */
	private static List<String> row(AdapterView<?> list, int position) {
		List<String> texts = new ArrayList<>();
		// Renders a fresh row with no convertView, so the texts come from the adapter's data and
		// not from a recycled view.
		collect(list.getAdapter().getView(position, null, list), texts);
		return texts;
	}

	private static void collect(View v, List<String> texts) {
		// Depth-first: any TextView, including subclasses such as Button, adds its text, a
		// ViewGroup recurses into its children, and other views are skipped.
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	private static int position(AdapterView<?> list, String text) {
		// Returns the first row whose texts include the exact string. If none matches, it throws
		// an AssertionError naming the text.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row(list, i).contains(text))
				return i;
		throw new AssertionError(text + " not listed");
	}

	private static String text(Activity a, int id) {
		// Throws a ClassCastException if the view is not a TextView, and a NullPointerException if
		// the id is absent.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(SearchActivity search, String term) {
		EditText edit = search.findViewById(R.id.editSearch);
		edit.setText(term);
		// No idle follows, so callers read the started activity or the dialog right away.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** Hands the finished screen's result back to the screen that started it for a result. */
	private static void back(Activity finished, Activity caller) {
		// The screen must already have called finish before its result is passed on.
		assertTrue(finished.isFinishing());
		// receiveResult delivers the finished screen's result code and data to the caller's
		// onActivityResult.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// The caller must stay open after taking the result.
		assertFalse(caller.isFinishing());
	}
}
