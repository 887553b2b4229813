/* Part of the web service stand-in (see WebService): carts, delivery and payment options, orders and boletos, extra-bucks credits, coupons and prescriptions. */
package webservice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

import webservice.WebService.Req;

import static webservice.WebService.*;

class Orders {

	static final String NO_CART = "Sessão expirada ou carrinho não encontrado.";
	static final String[] DETAIL = {"orderId", "orderStatus", "orderDate", "orderPaymentType", "orderFreight", "orderDiscount",
			"orderTotal", "orderItens"};

	final WebService ws;
	final JSONObject data;
	/** A cart holds "items" (productId to quantity), "cep", "cupom", and at checkout its "customerId" and chosen "deliverId". */
	final Map<String, JSONObject> carts = new HashMap<>(), orders = new LinkedHashMap<>(), coupons = new LinkedHashMap<>();
	final List<Object[]> prescriptions = new ArrayList<>();

	Orders(WebService ws) throws Exception {
		this.ws = ws;
		data = ws.store;
		for (JSONObject c : WebService.<JSONObject>each(data.optJSONArray("coupons")))
			coupons.put(c.optString("code"), c);
		for (JSONObject o : WebService.<JSONObject>each(data.optJSONArray("orders"))) {
			JSONObject c = ws.cus.customers.get(o.optString("customerId"));
			String id = o.optString("paymentId");
			place(c, o.optJSONObject("items"), mainCep(c), delivery(o.optString("deliverId"), mainCep(c)), payment(id), id.equals("1"), "",
					o.optString("date"), o.optString("status"), o.optString("credit"));
		}
	}

	static String mainCep(JSONObject c) {
		for (JSONObject a : WebService.<JSONObject>each(c.optJSONArray("addresses")))
			if (a.optBoolean("addressPrincipal"))
				return digits(a.optString("addressZipcode"));
		return "";
	}

	/** {items at catalogue prices, buy-together discount, freight to the CEP, coupon discount} */
	double[] totals(JSONObject items, String cep, String code) {
		double sub = 0, pair = 0;
		for (String id : items.keySet()) {
			JSONObject p = ws.cat.product(id);
			sub += p == null ? 0 : ws.cat.price(p) * items.optInt(id);
		}
		for (JSONArray c : WebService.<JSONArray>each(ws.catalog.optJSONArray("casados")))
			if (items.optInt(c.optString(0)) > 0 && items.optInt(c.optString(1)) > 0)
				pair += c.optDouble(2);
		double freight = cep.length() != 8 || sub == 0 || sub >= data.optDouble("freeFreightAbove") ? 0
				: data.optJSONArray("freight").optDouble(cep.charAt(0) - '0');
		JSONObject cp = coupons.get(code.toUpperCase());
		return new double[] {sub, pair, freight, couponError(cp, null) == null ? Math.min(cp.optDouble("value"), sub - pair) : 0};
	}

	/** Why the coupon can't be used (by that customer, when one is given), or null. */
	String couponError(JSONObject cp, String customer) {
		long now = System.currentTimeMillis();
		return cp == null ? "Cupom não encontrado." : cp.optBoolean("used") ? "Cupom já utilizado."
				: time(cp.optString("start")) > now || time(cp.optString("end")) < now ? "Cupom fora da validade."
				: customer != null && !cp.optString("customer").isEmpty() && !cp.optString("customer").equals(customer)
						? "Cupom de outro cliente." : null;
	}

	static long time(String s) {
		try {
			return new SimpleDateFormat(DATE).parse(s).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	JSONObject delivery(String id, String cep) {
		for (JSONObject d : WebService.<JSONObject>each(data.optJSONArray("deliveries")))
			if (d.optString("id").equals(id) && cep.length() == 8 && cep.startsWith(d.optString("ceps")))
				return d;
		return null;
	}

	String payment(String id) {
		for (JSONArray p : WebService.<JSONArray>each(data.optJSONArray("payments")))
			if (p.optString(0).equals(id))
				return p.optString(1);
		return null;
	}

	Object cartCheck(Req r) throws Exception {
		JSONObject in = new JSONObject(r.p("carrinhoJson")).getJSONObject("cart"), items = new JSONObject();
		String id = in.optString("cartId");
		JSONObject cart = carts.get(id);
		if (cart == null)
			carts.put(id = "" + ++ws.seq, cart = new JSONObject().put("cep", "").put("cupom", ""));
		JSONArray out = new JSONArray();
		for (JSONObject i : WebService.<JSONObject>each(in.optJSONArray("cartItens"))) {
			String pid = i.optString("cartItemProductId");
			int qty = i.optInt("cartItemQtd"), stock = ws.cat.product(pid) == null ? -1 : ws.cat.product(pid).optInt("stock");
			String msg = stock < 0 ? "Produto não encontrado." : stock == 0 ? "Produto sem estoque."
					: qty > stock ? "Quantidade indisponível: restam " + stock + " unidade(s)." : "";
			items.put(pid, qty);
			out.put(new JSONObject().put("cartItemId", id + "-" + pid).put("cartItemProductId", pid)
					.put("cartItemPrice", money(stock < 0 ? 0 : ws.cat.price(ws.cat.product(pid))))
					.put("cartItemStatus", msg.isEmpty() ? 0 : 1).put("cartItemErroMsg", msg));
		}
		cart.put("items", items);
		// The app leaves out a key whose field is empty: no CEP, no coupon.
		cart.put("cep", digits(in.optString("cartCep")));
		cart.put("cupom", couponError(coupons.get(in.optString("cartCupom").toUpperCase()), null) == null ? in.optString("cartCupom") : "");
		double[] t = totals(items, cart.optString("cep"), cart.optString("cupom"));
		return new JSONObject().put("cart", new JSONObject().put("cartId", id).put("cartValFrete", money(t[2]))
				.put("cartValDesconto", money(t[3])).put("cartItens", out));
	}

	/** The cart named by cartId, when customerId and token are valid; the cart then belongs to that customer. */
	JSONObject cart(Req r) throws Exception {
		JSONObject c = ws.cus.auth(r, "customerId"), cart = c == null ? null : carts.get(r.p("cartId"));
		return cart == null ? null : cart.put("customerId", c.optString("id"));
	}

	/** The cart's CEP, else the main address's. */
	String cartCep(JSONObject cart) {
		return cart.optString("cep").isEmpty() ? mainCep(ws.cus.customers.get(cart.optString("customerId"))) : cart.optString("cep");
	}

	Object listarTipoEntrega(Req r) throws Exception {
		JSONObject cart = cart(r);
		if (cart == null)
			return refused(NO_CART);
		String cep = cartCep(cart);
		double freight = totals(cart.optJSONObject("items"), cep, "")[2];
		JSONArray out = new JSONArray();
		for (JSONObject d : WebService.<JSONObject>each(data.optJSONArray("deliveries")))
			if (delivery(d.optString("id"), cep) != null) {
				JSONObject o = new JSONObject().put("deliverId", d.optString("id")).put("deliverDescription", d.optString("desc"))
						.put("deliverPrice", money(freight + d.optDouble("add")));
				if (d.has("alert"))
					o.put("deliverAlert", d.optString("alert"));
				if (d.has("days"))
					o.put("deliverSchedule", schedule(d.optInt("days")));
				out.put(o);
			}
		return new JSONObject().put("entregas", out);
	}

	/** The next working days (no Sundays), each with every period. */
	JSONArray schedule(int days) throws Exception {
		JSONArray out = new JSONArray(), periods = new JSONArray();
		for (JSONArray p : WebService.<JSONArray>each(data.optJSONArray("periods")))
			periods.put(new JSONObject().put("IdPeriod", p.optString(0)).put("deliverPeriodDesc", p.optString(1)));
		for (int i = 1; out.length() < days; i++)
			if (!date("u", i).equals("7"))
				out.put(new JSONObject().put("scheduleDate", date("dd/MM/yyyy", i)).put("schedulePeriod", periods));
		return out;
	}

	/** Also remembers the chosen delivery (shippingId), whose price the installments and the order include. */
	Object listarFormaPagamento(Req r) throws Exception {
		JSONObject cart = cart(r);
		if (cart == null)
			return refused(NO_CART);
		cart.put("deliverId", r.p("shippingId"));
		JSONArray out = new JSONArray();
		for (JSONArray p : WebService.<JSONArray>each(data.optJSONArray("payments")))
			out.put(new JSONObject().put("paymentId", p.optString(0)).put("paymentDescription", p.optString(1)));
		return new JSONObject().put("payments", out);
	}

	Object selecionarCheque(Req r) throws Exception {
		return cart(r) == null ? refused(NO_CART) : new JSONObject().put("cheque30dias", data.optInt("cheque30dias"));
	}

	double cartTotal(JSONObject cart) {
		String cep = cartCep(cart);
		double[] t = totals(cart.optJSONObject("items"), cep, cart.optString("cupom"));
		JSONObject d = delivery(cart.optString("deliverId"), cep);
		return t[0] - t[1] + t[2] + (d == null ? 0 : d.optDouble("add")) - t[3];
	}

	int installments(JSONArray card, double total) {
		int n = 1;
		while (n < card.optInt(2) && total / (n + 1) >= data.optDouble("minInstallment"))
			n++;
		return n;
	}

	Object listarOperadoras(Req r) throws Exception {
		JSONObject cart = cart(r);
		if (cart == null)
			return refused(NO_CART);
		double total = cartTotal(cart);
		JSONArray out = new JSONArray();
		for (JSONArray k : WebService.<JSONArray>each(data.optJSONArray("cards"))) {
			JSONArray pays = new JSONArray();
			for (int n = 1; n <= installments(k, total); n++)
				pays.put(new JSONObject().put("creditcardpaymentId", "" + n).put("creditcardpaymentDescription", n + "x")
						.put("creditcardpaymentValue", money(total / n)));
			out.put(new JSONObject().put("creditcardId", k.optString(0)).put("creditcardDescription", k.optString(1))
					.put("creditcardPayments", pays));
		}
		return new JSONObject().put("creditcards", out);
	}

	static JSONObject refuse(String msg) throws Exception {
		return fail("orderStatus", "orderErroMsg", msg);
	}

	/** Checks the order in "data", prices it from the catalogue, the delivery and the coupon, and stores it. */
	Object finalizarPedido(Req r) throws Exception {
		JSONObject d = new JSONObject(r.p("data")), in = d.optJSONObject("cart"), dv = d.optJSONObject("deliver"),
				pm = d.optJSONObject("payment"), c = ws.cus.auth(d.optString("customerId"), r.p("token")), a = null, items = new JSONObject();
		if (c == null)
			return refuse(SESSION);
		for (JSONObject o : WebService.<JSONObject>each(c.optJSONArray("addresses")))
			if (o.optString("addressId").equals(d.optString("addressId")))
				a = o;
		JSONObject cart = in == null ? null : carts.get(in.optString("cartId"));
		if (a == null || cart == null)
			return refuse(a == null ? "Selecione um endereço de entrega." : "Carrinho não encontrado.");
		for (JSONObject i : WebService.<JSONObject>each(in.optJSONArray("cartItens")))
			if (i.optInt("cartItemQtd") > 0)
				items.put(i.optString("cartItemProductId"), items.optInt(i.optString("cartItemProductId")) + i.optInt("cartItemQtd"));
		if (items.length() == 0)
			return refuse("Seu carrinho está vazio.");
		for (String id : items.keySet()) {
			JSONObject p = ws.cat.product(id);
			if (p == null || items.optInt(id) > p.optInt("stock"))
				return refuse("Estoque insuficiente: " + (p == null ? id : p.optString("name")) + ".");
		}
		String cep = digits(a.optString("addressZipcode")), code = in.optString("cartCupom");
		if (!code.isEmpty() && couponError(coupons.get(code.toUpperCase()), c.optString("id")) != null)
			return refuse(couponError(coupons.get(code.toUpperCase()), c.optString("id")));
		JSONObject dl = dv == null ? null : delivery(dv.optString("deliverId"), cep);
		if (dl == null)
			return refuse("Escolha uma forma de entrega para este endereço.");
		String date = dv.optString("scheduleDate"), period = dv.optString("schedulePeriod");
		if (dl.has("days") && !(WebService.<JSONObject>each(schedule(dl.optInt("days"))).stream()
				.anyMatch(k -> k.optString("scheduleDate").equals(date)) && WebService.<JSONArray>each(data.optJSONArray("periods"))
				.stream().anyMatch(p -> p.optString(0).equals(period) || p.optString(1).equals(period))))
			return refuse("Escolha a data e o período da entrega.");
		String pid = pm == null ? "" : pm.optString("paymentId"), pay = payment(pid);
		if (pay == null)
			return refuse("Escolha a forma de pagamento.");
		double[] t = totals(items, cep, code);
		double total = t[0] - t[1] + t[2] + dl.optDouble("add") - t[3];
		if (pid.equals("2")) {
			JSONArray card = WebService.<JSONArray>each(data.optJSONArray("cards")).stream()
					.filter(k -> k.optString(0).equals(pm.optString("creditcardId"))).findFirst().orElse(null);
			int n = num(pm.optString("creditcardpaymentId"), 0);
			if (card == null || n < 1 || n > installments(card, total))
				return refuse("Dados do cartão de crédito inválidos.");
			pay += " " + card.optString(1) + " em " + n + "x";
		}
		if (pid.equals("3") && pm.optString("chequeNum").trim().isEmpty())
			return refuse("Preencha os dados do cheque.");
		if (pid.equals("4") && amount(pm.optString("moneyval")) < total - 0.005)
			return refuse("O valor em dinheiro é menor que o total do pedido (R$ " + money(total) + ").");
		JSONObject o = place(c, items, cep, dl, pay, pid.equals("1"), code, date(DATE, 0), "Pagamento Pendente", "I");
		if (!code.isEmpty())
			coupons.get(code.toUpperCase()).put("used", true);
		carts.remove(in.optString("cartId"));
		return new JSONObject().put("orderStatus", 0).put("orderId", o.optString("orderId"));
	}

	static double amount(String s) {
		try {
			return Double.parseDouble(s.replace(',', '.'));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Stores an order with its items, totals and the extra-bucks credit it earns (creditStatus D, I or U). */
	JSONObject place(JSONObject c, JSONObject items, String cep, JSONObject dl, String pay, boolean boleto, String code, String date,
			String status, String credit) throws Exception {
		double[] t = totals(items, cep, code);
		double freight = t[2] + dl.optDouble("add"), bucks = 0;
		String id = "" + (5001 + orders.size());
		JSONArray its = new JSONArray();
		for (String pid : items.keySet()) {
			JSONObject p = ws.cat.product(pid);
			bucks += p.optDouble("credit", 0) * items.optInt(pid);
			its.put(new JSONObject().put("orderItemId", id + "-" + (its.length() + 1)).put("orderItemProductId", pid)
					.put("orderItemProductShortDescription", p.optString("name")).put("orderItemProductQtd", items.optInt(pid))
					.put("orderItemProductPrice", money(ws.cat.price(p))));
		}
		JSONObject o = new JSONObject().put("orderId", id).put("orderStatus", status).put("orderDate", date)
				.put("orderBoleto", boleto ? "/boleto/" + id : "").put("orderPaymentType", pay).put("orderFreight", money(freight))
				.put("orderDiscount", money(t[1] + t[3])).put("orderTotal", money(t[0] - t[1] - t[3] + freight)).put("orderItens", its)
				.put("customerId", c.optString("id")).put("creditVal", money(bucks)).put("creditStatus", credit);
		orders.put(id, o);
		return o;
	}

	List<JSONObject> mine(JSONObject c) {
		return orders.values().stream().filter(o -> o.optString("customerId").equals(c.optString("id"))).collect(Collectors.toList());
	}

	/** The order named by the key, if the id and token's customer owns it. */
	JSONObject own(Req r, String key) {
		JSONObject c = ws.cus.auth(r, "id"), o = orders.get(r.p(key));
		return c != null && o != null && o.optString("customerId").equals(c.optString("id")) ? o : null;
	}

	static String boletoUrl(Req r, JSONObject o) {
		return o.optString("orderBoleto").isEmpty() ? "" : r.url(o.optString("orderBoleto"));
	}

	Object listarPedidos(Req r) throws Exception {
		JSONObject c = ws.cus.auth(r, "id");
		if (c == null)
			return refused(SESSION);
		JSONArray out = new JSONArray();
		for (JSONObject o : mine(c))
			out.put(new JSONObject(o, new String[] {"orderId", "orderStatus", "orderDate"}).put("orderBoleto", boletoUrl(r, o)));
		return new JSONObject().put("orders", out);
	}

	Object detalhePedido(Req r) throws Exception {
		JSONObject o = own(r, "orderId");
		if (o == null)
			return refused("Pedido não encontrado.");
		for (JSONObject i : WebService.<JSONObject>each(o.optJSONArray("orderItens")))
			i.put("orderItemProductImage", r.img(ws.cat.product(i.optString("orderItemProductId")).optString("img")));
		return new JSONObject(o, DETAIL).put("orderBoleto", boletoUrl(r, o));
	}

	Object reenviarBoleto(Req r) throws Exception {
		JSONObject o = own(r, "orderNum");
		return o != null && !o.optString("orderBoleto").isEmpty() ? ok("boletoStatus") : fail("boletoStatus", "boletoStatusErroMsg",
				o == null ? "Pedido não encontrado." : "Este pedido não foi pago com boleto.");
	}

	Object boleto(Req r) {
		JSONObject o = orders.get(r.name());
		return o == null || o.optString("orderBoleto").isEmpty() ? null : Catalog.page("Boleto - Pedido " + o.optString("orderId"),
				"Valor: R$ " + o.optString("orderTotal") + "<br>Pedido de " + o.optString("orderDate")
						+ "<br>Pagável em qualquer banco até o vencimento, 3 dias após o pedido.");
	}

	Object listarCredito(Req r) throws Exception {
		JSONObject c = ws.cus.auth(r, "id");
		if (c == null)
			return refused(SESSION);
		JSONArray out = new JSONArray();
		for (JSONObject o : mine(c))
			if (o.optDouble("creditVal") > 0)
				out.put(new JSONObject(o, new String[] {"orderId", "orderStatus", "orderDate", "creditVal", "creditStatus"}));
		return new JSONObject().put("credits", out);
	}

	/** Every repeated "order" must be the customer's with an available (D) credit; they become used (U) and one coupon of their sum. */
	Object resgateCredito(Req r) throws Exception {
		JSONObject c = ws.cus.auth(r, "id");
		Set<String> ids = new LinkedHashSet<>(r.all("order"));
		String msg = c == null ? SESSION : ids.isEmpty() ? "Selecione os créditos a resgatar." : null;
		double sum = 0;
		for (String id : ids) {
			JSONObject o = orders.get(id);
			if (msg == null && (o == null || !o.optString("customerId").equals(c.optString("id"))
					|| !o.optString("creditStatus").equalsIgnoreCase("D")))
				msg = "O crédito do pedido " + id + " não está disponível para resgate.";
			sum += o == null ? 0 : o.optDouble("creditVal");
		}
		if (msg != null)
			return fail("creditStatus", "creditErroMsg", msg);
		for (String id : ids)
			orders.get(id).put("creditStatus", "U");
		String code = "DE" + ++ws.seq;
		coupons.put(code, new JSONObject().put("code", code).put("value", Math.round(sum * 100) / 100.0).put("customer", c.optString("id"))
				.put("used", false).put("date", date(DATE, 0)).put("start", date(DATE, 0)).put("end", date(DATE, 90)));
		return ok("creditStatus");
	}

	/** The customer's coupons; cupomCode is the code the customer would get by e-mail (the app does not read it). */
	Object listarCupom(Req r) throws Exception {
		JSONObject c = ws.cus.auth(r, "id");
		if (c == null)
			return refused(SESSION);
		JSONArray out = new JSONArray();
		for (JSONObject k : coupons.values())
			if (k.optString("customer").equals(c.optString("id")))
				out.put(new JSONObject().put("cupomCode", k.optString("code")).put("cupomDate", k.optString("date"))
						.put("cupomVal", money(k.optDouble("value"))).put("cupomValidDateStart", k.optString("start"))
						.put("cupomValidDateEnd", k.optString("end")).put("cupomStatus",
								k.optBoolean("used") ? "Utilizado" : couponError(k, null) != null ? "Vencido" : "Disponível"));
		return new JSONObject().put("cupons", out);
	}

	/** Up to 3 photos (file parts image1..3), each with doctor and CRM; image1 is required. */
	Object enviarReceita(Req r) throws Exception {
		List<Object[]> got = new ArrayList<>();
		for (int i = 1; i <= 3; i++) {
			byte[] img = r.files.get("image" + i);
			if (img != null && img.length > 0) {
				if (r.p("medico" + i).trim().isEmpty() || r.p("crm" + i).trim().isEmpty())
					return fail("receitaStatus", "receitaErroMsg", "Informe o médico e o CRM da receita " + i + ".");
				got.add(new Object[] {r.p("cartId"), img, r.p("medico" + i), r.p("crm" + i)});
			}
		}
		if (r.files.get("image1") == null || r.files.get("image1").length == 0)
			return fail("receitaStatus", "receitaErroMsg", "Envie a foto da receita.");
		prescriptions.addAll(got);
		return ok("receitaStatus");
	}
}
