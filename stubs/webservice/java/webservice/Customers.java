/* Part of the web service stand-in (see WebService): customers, login tokens, addresses, the CEP table and shopping lists. */
package webservice;

import java.util.*;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

import webservice.WebService.Req;

import static webservice.WebService.*;

class Customers {

	static final String[] FIELDS = {"customerEmail", "customerTypePerson", "customerFirstName", "customerLastName", "customerCpf",
			"customerRg", "customerBirthDate", "customerGender", "customerPhoneAreaCode", "customerPhone", "customerCellPhoneAreaCode",
			"customerCellPhone", "customerRazaoSocial", "customerNomeFantasia", "customerCnpj", "customerInscricaoEstadual"};
	static final String[] ADDRESS = {"addressId", "addressDesc", "addressZipcode", "addressType", "addressStreet", "addressNum",
			"addressComplement", "addressloc", "addressLandMark", "addressState", "addressCity", "addressPhoneAreaCode", "addressPhone"};

	final WebService ws;
	/** Each customer also holds its "addresses" (as ListarEndereco answers them) and its shopping "list" (productId to quantity). */
	final Map<String, JSONObject> customers = new LinkedHashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, JSONArray> ceps = new HashMap<>();

	Customers(WebService ws) {
		this.ws = ws;
		for (JSONObject c : WebService.<JSONObject>each(ws.store.optJSONArray("customers")))
			customers.put(c.optString("id"), c);
		for (JSONArray c : WebService.<JSONArray>each(ws.store.optJSONArray("ceps")))
			ceps.put(c.optString(0), c);
	}

	JSONObject auth(String id, String token) {
		return !id.isEmpty() && id.equals(tokens.get(token)) ? customers.get(id) : null;
	}

	JSONObject auth(Req r, String idKey) {
		return auth(r.p(idKey), r.p("token"));
	}

	/** By e-mail, or by CPF (digits compared) when the text is no e-mail. */
	JSONObject find(String login) {
		String d = digits(login);
		for (JSONObject c : customers.values())
			if (c.optString("customerEmail").equalsIgnoreCase(login.trim())
					|| !login.contains("@") && d.length() == 11 && d.equals(digits(c.optString("customerCpf"))))
				return c;
		return null;
	}

	Object login(Req r) throws Exception {
		JSONObject c = find(r.p("email"));
		if (c == null || !c.optString("customerPass").equals(r.p("senha")))
			return fail("loginStatus", "loginErroMsg", c == null ? "E-mail ou CPF não cadastrado." : "Senha incorreta.");
		String token = UUID.randomUUID().toString();
		tokens.put(token, c.optString("id"));
		boolean pf = c.optString("customerTypePerson").equals("PF");
		return new JSONObject().put("loginStatus", 0).put("loginName", c.optString(pf ? "customerFirstName" : "customerNomeFantasia"))
				.put("loginId", c.optString("id")).put("loginToken", token);
	}

	Object logout(Req r) throws Exception {
		boolean in = auth(r, "id") != null;
		if (in)
			tokens.remove(r.p("token"));
		return new JSONObject().put("logoutStatus", in ? 0 : 1);
	}

	Object reenviarSenha(Req r) throws Exception {
		return find(r.p("email")) != null ? ok("rePassStatus") : fail("rePassStatus", "rePassErroMsg", "E-mail ou CPF não cadastrado.");
	}

	/** Status 0 means the e-mail is free to register. */
	Object verificarCliente(Req r) throws Exception {
		String email = r.p("email").trim();
		String msg = !email.matches(EMAIL) ? "Informe um e-mail válido." : find(email) != null ? "E-mail já cadastrado." : null;
		return msg == null ? ok("clienteAddStatus") : fail("clienteAddStatus", "clienteAddErroMsg", msg);
	}

	Object selecionarCliente(Req r) throws Exception {
		JSONObject c = auth(r, "id");
		return c == null ? fail("clienteAddStatus", "clienteAddErroMsg", SESSION) : new JSONObject(c, FIELDS).put("clienteAddStatus", 0);
	}

	Object cadastrarCliente(Req r) throws Exception {
		return save(r, null);
	}

	Object atualizarCliente(Req r) throws Exception {
		JSONObject c = auth(r, "id");
		return c == null ? fail("clienteAddStatus", "clienteAddErroMsg", SESSION) : save(r, c);
	}

	/** Checks and stores the profile (a new customer when c is null). */
	Object save(Req r, JSONObject c) throws Exception {
		String email = r.p("customerEmail").trim(), cpf = digits(r.p("customerCpf"));
		boolean pf = r.p("customerTypePerson").equals("PF");
		String msg = !email.matches(EMAIL) ? "Informe um e-mail válido." : r.p("customerPass").isEmpty() ? "Informe a senha."
				: pf && !cpf(cpf) ? "CPF inválido." : !pf && digits(r.p("customerCnpj")).length() != 14 ? "CNPJ inválido." : null;
		for (JSONObject o : customers.values())
			if (msg == null && o != c)
				msg = o.optString("customerEmail").equalsIgnoreCase(email) ? "E-mail já cadastrado."
						: pf && cpf.equals(digits(o.optString("customerCpf"))) ? "CPF já cadastrado." : null;
		if (msg != null)
			return fail("clienteAddStatus", "clienteAddErroMsg", msg);
		if (c == null)
			customers.put("" + ++ws.seq, c = new JSONObject().put("id", "" + ws.seq).put("addresses", new JSONArray())
					.put("list", new JSONObject()));
		for (String k : FIELDS)
			c.put(k, r.p(k));
		c.put("customerEmail", email).put("customerPass", r.p("customerPass"));
		return ok("clienteAddStatus");
	}

	static boolean cpf(String d) {
		if (d.length() != 11 || d.chars().distinct().count() == 1)
			return false;
		for (int n = 9; n < 11; n++) {
			int sum = 0;
			for (int i = 0; i < n; i++)
				sum += (d.charAt(i) - '0') * (n + 1 - i);
			if (sum * 10 % 11 % 10 != d.charAt(n) - '0')
				return false;
		}
		return true;
	}

	/** A (new address, the first one is main), U (update) or D (delete, never the main one); isMainAddress=1 makes it main. */
	Object atualizarEndereco(Req r) throws Exception {
		JSONObject c = auth(r, "id");
		JSONArray list = c == null ? null : c.optJSONArray("addresses");
		String act = r.p("addressAction");
		JSONObject a = null;
		for (JSONObject o : WebService.<JSONObject>each(list))
			if (o.optString("addressId").equals(r.p("addressId")))
				a = o;
		String msg = c == null ? SESSION : !act.matches("[AUD]") ? "Ação inválida." : !act.equals("A") && a == null ? "Endereço não encontrado."
				: act.equals("D") ? a.optBoolean("addressPrincipal") ? "O endereço principal não pode ser removido." : null
				: digits(r.p("addressZipcode")).length() != 8 ? "CEP inválido."
				: Stream.of("addressStreet", "addressNum", "addressCity", "addressState").anyMatch(k -> r.p(k).trim().isEmpty())
						? "Preencha endereço, número, cidade e estado." : null;
		if (msg != null)
			return fail("addressStatus", "addressErroMsg", msg);
		if (act.equals("D"))
			list.remove(each(list).indexOf(a));
		else {
			if (act.equals("A"))
				list.put(a = new JSONObject().put("addressId", "" + ++ws.seq).put("addressPrincipal", list.length() == 0));
			for (String k : ADDRESS)
				if (!k.equals("addressId"))
					a.put(k, r.p(k.equals("addressloc") ? "addressLoc" : k));
			if (r.p("isMainAddress").equals("1"))
				for (JSONObject o : WebService.<JSONObject>each(list))
					o.put("addressPrincipal", o == a);
		}
		return ok("addressStatus");
	}

	/** The CEP table's street, district, city and state; with a valid id and token also the customer's own address at that CEP. */
	Object buscarEndereco(Req r) throws Exception {
		String cep = digits(r.p("cep"));
		JSONArray row = ceps.get(cep);
		if (row == null)
			return fail("addressStatus", "addressErroMsg", "CEP não encontrado.");
		JSONObject c = auth(r, "id"), a = null, out = ok("addressStatus");
		for (JSONObject o : WebService.<JSONObject>each(c == null ? null : c.optJSONArray("addresses")))
			if (a == null && digits(o.optString("addressZipcode")).equals(cep))
				a = o;
		for (String k : ADDRESS)
			out.put(k, a == null ? "" : a.optString(k));
		if (a == null)
			out.put("addressZipcode", cep).put("addressStreet", row.optString(1)).put("addressloc", row.optString(2))
					.put("addressCity", row.optString(3)).put("addressState", row.optString(4));
		return out;
	}

	Object listarEndereco(Req r) throws Exception {
		JSONObject c = auth(r, "id");
		return c == null ? refused(SESSION) : new JSONObject().put("addresses", c.optJSONArray("addresses"));
	}

	Object listAdd(Req r) throws Exception {
		JSONObject c = auth(r, "customerId");
		String msg = c == null ? SESSION : ws.cat.product(r.p("id")) == null ? "Produto não encontrado." : null;
		if (msg != null)
			return fail("listStatus", "listErroMsg", msg);
		JSONObject list = c.optJSONObject("list");
		list.put(r.p("id"), list.optInt(r.p("id")) + 1);
		return ok("listStatus");
	}

	Object listarLista(Req r) throws Exception {
		JSONObject c = auth(r, "id");
		if (c == null)
			return refused(SESSION);
		JSONArray out = new JSONArray();
		JSONObject list = c.optJSONObject("list");
		for (String id : list.keySet()) {
			JSONObject p = ws.cat.product(id);
			out.put(new JSONObject().put("productId", id).put("productImage", r.img(p.optString("img")))
					.put("productPrice", money(ws.cat.price(p))).put("productShortDescription", p.optString("name"))
					.put("productQtd", list.optInt(id)));
		}
		return new JSONObject().put("shoppingList", out);
	}

	/** productAction "D" (or quantity 0) removes the product; any other action sets its quantity. */
	Object atualizarLista(Req r) throws Exception {
		JSONObject c = auth(r, "id");
		String id = r.p("productId");
		int qty = num(r.p("productQtd"), -1);
		boolean del = r.p("productAction").equals("D") || qty == 0;
		String msg = c == null ? SESSION : ws.cat.product(id) == null ? "Produto não encontrado." : !del && qty < 0 ? "Quantidade inválida." : null;
		if (msg != null)
			return fail("listStatus", "listErroMsg", msg);
		if (del)
			c.optJSONObject("list").remove(id);
		else
			c.optJSONObject("list").put(id, qty);
		return ok("listStatus");
	}
}
