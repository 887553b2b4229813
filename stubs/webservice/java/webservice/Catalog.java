/* Part of the web service stand-in (see WebService): categories, product search and detail, brands, showcase, alerts, stores and Google Directions. */
package webservice;

import java.text.Normalizer;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import webservice.WebService.Req;

import static webservice.WebService.*;

class Catalog {

	final JSONObject data;
	final Map<String, JSONObject> products = new LinkedHashMap<>();
	final List<JSONObject> alerts = new ArrayList<>();

	Catalog(WebService ws) {
		data = ws.catalog;
		for (JSONObject p : WebService.<JSONObject>each(data.optJSONArray("products")))
			products.put(p.optString("id"), p);
	}

	JSONObject product(String id) {
		return products.get(id);
	}

	/** The unit price charged: the discount price when there is one. */
	double price(JSONObject p) {
		double d = p.optDouble("disc", 0), v = p.optDouble("price");
		return d > 0 && d < v ? d : v;
	}

	String brand(JSONObject p) {
		return data.optJSONObject("brands").optString(p.optString("brand"));
	}

	/** Children of the node the ids name: departments of a group, sections of a department, categories of a section. */
	Object categorias(Req r) throws Exception {
		String[] q = {r.p("groupId"), r.p("departmentId"), r.p("sectionId"), r.p("categoryId")};
		JSONArray out = new JSONArray();
		for (JSONArray n : WebService.<JSONArray>each(data.optJSONArray("categories"))) {
			String[] id = Arrays.copyOf(n.optString(0).split("/"), 4);
			if (child(q, n.optString(0)))
				out.put(new JSONObject().put("categoryName", n.optString(1)).put("groupId", id[0]).put("departmentId", id[1])
						.put("sectionId", id[2] == null ? "" : id[2]).put("categoryId", id[3] == null ? "" : id[3])
						.put("subCategories", hasChildren(id) ? "S" : "N"));
		}
		return new JSONObject().put("category", out);
	}

	boolean hasChildren(String[] id) {
		String[] q = Arrays.stream(id).map(s -> s == null ? "" : s).toArray(String[]::new);
		return WebService.<JSONArray>each(data.optJSONArray("categories")).stream().anyMatch(n -> child(q, n.optString(0)));
	}

	/** A node path is "group/department/section/category"; department ids are unique, so below a group the group is not compared. */
	static boolean child(String[] q, String path) {
		String[] n = path.split("/");
		int level = q[1].isEmpty() ? 1 : q[2].isEmpty() ? 2 : q[3].isEmpty() ? 3 : 4;
		if (n.length != level + 1 || level == 1 && !n[0].equals(q[0]))
			return false;
		for (int i = 1; i < level; i++)
			if (!n[i].equals(q[i]))
				return false;
		return true;
	}

	static String norm(String s) {
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}

	/** Products matching a text (name or brand), a category node (and everything below it) and the generics of a product. */
	List<JSONObject> select(String term, String d, String s, String c, String genericOf) {
		String node = String.join("/", d, s, c).replaceAll("/+$", ""), t = norm(term.trim());
		JSONObject ref = product(genericOf);
		List<Object> gen = genericOf.isEmpty() ? null : ref == null ? List.of() : each(ref.optJSONArray("gen"));
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject p : products.values())
			if (norm(p.optString("name") + " " + brand(p)).contains(t) && (gen == null || gen.contains(p.optString("id")))
					&& (node.isEmpty() || WebService.<String>each(p.optJSONArray("cats")).stream()
							.anyMatch(k -> k.equals(node) || k.startsWith(node + "/"))))
				out.add(p);
		return out;
	}

	Object pesquisaProdutos(Req r) throws Exception {
		List<JSONObject> all = select(r.p("searchterm"), r.p("departmentId"), r.p("sectionId"), r.p("categoryId"), r.p("genericoId"));
		all.removeIf(p -> !r.p("filter").isEmpty() && !p.optString("brand").equals(r.p("filter")));
		int size = Math.max(1, num(r.p("pagesize"), 20)), from = (Math.max(1, num(r.p("page"), 1)) - 1) * size;
		JSONArray out = new JSONArray();
		for (JSONObject p : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())))
			out.put(new JSONObject().put("productId", p.optString("id")).put("productShortDescription", p.optString("name"))
					.put("productImage", r.img(p.optString("img"))).put("productPrice", money(p.optDouble("price")))
					.put("productPriceWithDiscount", money(p.optDouble("disc", 0))).put("productMedText", medText(p))
					.put("productBrand", brand(p)).put("productPromo", p.optString("promo"))
					.put("productPromoUrl", p.has("promoImg") ? r.img(p.optString("promoImg")) : ""));
		return new JSONObject().put("pages", String.valueOf((all.size() + size - 1) / size)).put("products", out);
	}

	String medText(JSONObject p) {
		return data.optJSONObject("medTexts").optString(p.optString("med"));
	}

	/** The brands of the category or search result set, with how many of its products each has. */
	Object listaFiltros(Req r) throws Exception {
		Map<String, Integer> count = new TreeMap<>(Comparator.comparing((String b) -> data.optJSONObject("brands").optString(b)));
		for (JSONObject p : select(r.p("termo"), r.p("departmentId"), r.p("sectionId"), r.p("categoryId"), ""))
			count.merge(p.optString("brand"), 1, Integer::sum);
		JSONArray out = new JSONArray();
		for (Map.Entry<String, Integer> b : count.entrySet())
			out.put(new JSONObject().put("filterId", b.getKey()).put("filterBrand", data.optJSONObject("brands").optString(b.getKey()))
					.put("filterQtd", String.valueOf(b.getValue())));
		return new JSONObject().put("filters", out);
	}

	Object selecionarProduto(Req r) throws Exception {
		JSONObject p = product(r.p("id"));
		if (r.p("id").isEmpty() && !r.p("codbarras").isEmpty())
			p = products.values().stream().filter(x -> x.optString("ean").equals(r.p("codbarras").trim())).findFirst().orElse(null);
		if (p == null)
			return new JSONObject().put("productId", JSONObject.NULL);
		String id = p.optString("id");
		JSONArray more = new JSONArray(), refs = new JSONArray(), rel = new JSONArray();
		for (String f : WebService.<String>each(p.optJSONArray("more")))
			more.put(r.img(f));
		for (JSONArray g : WebService.<JSONArray>each(data.optJSONArray("skus")))
			for (String o : WebService.<String>each(g))
				if (!o.equals(id) && each(g).contains(id))
					refs.put(new JSONObject().put("productRefId", o).put("productRefImage", r.img(product(o).optString("img")))
							.put("productRefShortDesc", product(o).optString("name")));
		for (String o : WebService.<String>each(p.optJSONArray("rel")))
			rel.put(new JSONObject().put("productRelatedId", o).put("productRelatedImage", r.img(product(o).optString("img")))
					.put("productRelatedShortDesc", product(o).optString("name")));
		JSONObject out = new JSONObject().put("productId", id).put("productShortDescription", p.optString("name"))
				.put("productDescription", p.optString("desc")).put("productPrice", money(p.optDouble("price")))
				.put("productPriceWithDiscount", money(p.optDouble("disc", 0))).put("productMedText", medText(p))
				.put("productBrand", brand(p)).put("productPromo", p.optString("promo"))
				.put("productGenerico", p.has("gen") ? "S" : "N").put("productBula", p.has("bula") ? r.url("/bula/" + id) : "")
				.put("productVideo", p.has("video") ? r.url("/video/" + id) : "").put("productImage", r.img(p.optString("img")))
				.put("productAlert", p.optString("alert")).put("productMoreImages", more).put("productRef", refs)
				.put("productType", p.optString("type")).put("productStock", String.valueOf(p.optInt("stock")))
				.put("productRelated", rel).put("productCreditVal", money(p.optDouble("credit", 0)));
		for (JSONArray c : WebService.<JSONArray>each(data.optJSONArray("casados")))
			for (int i = 0; i < 2; i++)
				if (c.optString(i).equals(id)) {
					JSONObject o = product(c.optString(1 - i));
					out.put("productCasado", new JSONObject().put("productCasadoId", o.optString("id"))
							.put("productCasadoImage", r.img(o.optString("img"))).put("productCasadoShortDesc", o.optString("name"))
							.put("productCasadoPrice", money(price(o))).put("productCasadoDesconto", money(c.optDouble(2))));
				}
		return out;
	}

	Object listarVitrine(Req r) throws Exception {
		JSONObject s = data.optJSONObject("showcase");
		JSONArray out = new JSONArray();
		for (JSONArray b : WebService.<JSONArray>each(s.optJSONArray("banners")))
			out.put(new JSONObject().put("showCaseCod", b.optString(0)).put("showCaseImage", r.img(b.optString(1)))
					.put("showCaseLink", b.optString(2)));
		return new JSONObject().put("showCaseText", s.optString("text")).put("showcase", out);
	}

	Object adicionarAviseme(Req r) throws Exception {
		String msg = product(r.p("id")) == null ? "Produto não encontrado." : r.p("nome").trim().isEmpty() ? "Informe seu nome."
				: !r.p("email").trim().matches(EMAIL) ? "Informe um e-mail válido."
				: num(r.p("periodo"), 0) <= 0 ? "Escolha o período do aviso." : null;
		if (msg != null)
			return fail("avisemeStatus", "avisemeErroMsg", msg);
		alerts.add(new JSONObject().put("productId", r.p("id")).put("name", r.p("nome")).put("email", r.p("email"))
				.put("days", num(r.p("periodo"), 0)).put("date", date(DATE, 0)));
		return ok("avisemeStatus");
	}

	Object listarRegioes(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONArray g : WebService.<JSONArray>each(data.optJSONArray("regions")))
			out.put(new JSONObject().put("regionId", g.optString(0)).put("regionDesc", g.optString(1)));
		return new JSONObject().put("regioes", out);
	}

	Object listarLojas(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONArray s : WebService.<JSONArray>each(data.optJSONArray("stores")))
			if (s.optString(1).equals(r.p("regionId")))
				out.put(new JSONObject().put("storeId", s.optString(0)).put("storeName", s.optString(2))
						.put("storeAddress", s.optString(3)).put("storeState", s.optString(4)).put("storePhone", s.optString(5)));
		return new JSONObject().put("stores", out);
	}

	Object bula(Req r) {
		JSONObject p = product(r.name());
		return p == null || !p.has("bula") ? null : page("Bula - " + p.optString("name"), p.optString("bula"));
	}

	Object video(Req r) {
		JSONObject p = product(r.name());
		return p == null || !p.has("video") ? null : page(p.optString("name"), "Vídeo: " + p.optString("video"));
	}

	static String page(String title, String text) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text
				+ "</p></body></html>";
	}

	/** A street-like route from origin to destination (north-south and east-west legs), as a Google encoded polyline. */
	Object directions(Req r) throws Exception {
		// Origin and destination must be "lat,lng" text here; any other text, such as an address,
		// gets NOT_FOUND and an empty routes array, whereas Google's Directions service geocodes
		// addresses and place names.
		double[] o = latLng(r.p("origin")), d = latLng(r.p("destination"));
		JSONArray routes = new JSONArray();
		if (o != null && d != null) {
			StringBuilder points = new StringBuilder();
			long[] last = {0, 0};
			// Google's route follows roads; this one is five points where latitude and longitude
			// move by halves in turn. For example, from -22.9,-43.2 to -22.97,-43.18 it goes
			// through -22.935,-43.2, then -22.935,-43.19, then -22.97,-43.19, and ends at the
			// store.
			for (int i = 0; i <= 4; i++)
				encode(points, last, o[0] + (d[0] - o[0]) * ((i + 1) / 2) / 2, o[1] + (d[1] - o[1]) * (i / 2) / 2);
			// Each route carries only overview_polyline, while Google's routes also carry legs,
			// bounds, a summary and more.
			routes.put(new JSONObject().put("overview_polyline", new JSONObject().put("points", points.toString())));
		}
		return new JSONObject().put("routes", routes).put("status", o != null && d != null ? "OK" : "NOT_FOUND");
	}

	static double[] latLng(String s) {
		try {
			String[] v = s.split(",");
			double[] d = {Double.parseDouble(v[0].trim()), Double.parseDouble(v[1].trim())};
			return v.length == 2 && Math.abs(d[0]) <= 90 && Math.abs(d[1]) <= 180 ? d : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	static void encode(StringBuilder sb, long[] last, double lat, double lng) {
		long[] v = {Math.round(lat * 1e5), Math.round(lng * 1e5)};
		for (int k = 0; k < 2; k++) {
			long x = v[k] - last[k];
			last[k] = v[k];
			for (x = x < 0 ? ~(x << 1) : x << 1; x >= 0x20; x >>= 5)
				sb.append((char) ((0x20 | (x & 0x1f)) + 63));
			sb.append((char) (x + 63));
		}
	}
}
