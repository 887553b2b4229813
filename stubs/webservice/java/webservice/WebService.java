/* Replaces the store's remote JSON web service and Google Directions: one local HTTP server on 127.0.0.1 that computes every answer from data/ and the state it keeps in memory. */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Builds a table from request path to handler in the constructor, pairing each space-separated
 * name with the handler at the same position, then starts a server whose one context looks up the
 * exact path, or else the path's first segment with its trailing slash. Each handler receives a
 * Req parsed from the query string and the body. A null result becomes a 404 and an exception
 * becomes a 500 carrying the exception's text. A JSONObject is sent as JSON, a byte array as PNG
 * and anything else as HTML. The catalog and store JSON are loaded from classpath resources under
 * /webservice/ when the object is built, and a missing or malformed one throws
 * IllegalStateException. The helpers ok and fail put 0 or 1 under the given status key.
 */
public class WebService {

	interface Handler { Object handle(Req r) throws Exception; }

	static final String SESSION = "Sessão expirada. Faça o login novamente.", EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	final JSONObject catalog = load("catalog.json"), store = load("store.json");
	final Map<String, Handler> routes = new HashMap<>();
	final HttpServer server;
	final Catalog cat;
	final Customers cus;
	final Orders ord;
	int seq = 100;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("webservice.port", 8089);
		System.out.println("webservice: " + start(port).getUrl());
	}

	public static WebService start(int port) throws Exception {
		return new WebService(port);
	}

	WebService(int port) throws Exception {
		cat = new Catalog(this);
		cus = new Customers(this);
		ord = new Orders(this);
		String w = "/WebserviceIphone/";
		route(w + "Cliente.asmx/", "Login Logout ReenviarSenha VerificarCliente SelecionarCliente CadastrarCliente AtualizarCliente",
				cus::login, cus::logout, cus::reenviarSenha, cus::verificarCliente, cus::selecionarCliente, cus::cadastrarCliente,
				cus::atualizarCliente);
		route(w + "Endereco.asmx/", "AtualizarEndereco BuscarEndereco ListarEndereco",
				cus::atualizarEndereco, cus::buscarEndereco, cus::listarEndereco);
		route(w + "ListaProduto.asmx/", "ListAdd ListarProdutosListaCliente AtualizarLista", cus::listAdd, cus::listarLista,
				cus::atualizarLista);
		route(w, "categoria.asmx/Categorias filtros.asmx/ListaFiltros Produto.asmx/PesquisaProdutos Produto.asmx/SelecionarProduto"
				+ " Vitrine.asmx/ListarVitrine Aviseme.asmx/AdicionarAviseme Regioes.asmx/ListarRegioes Lojas.asmx/ListarLojas"
				+ " Carrinho.asmx/CartCheck Receita.asmx/EnviarReceita",
				cat::categorias, cat::listaFiltros, cat::pesquisaProdutos, cat::selecionarProduto, cat::listarVitrine,
				cat::adicionarAviseme, cat::listarRegioes, cat::listarLojas, ord::cartCheck, ord::enviarReceita);
		route(w + "Pedido.asmx/", "ListarTipoEntrega ListarFormaPagamento SelecionarCheque ListarOperadorasCartao FinalizarPedido"
				+ " ListarPedidos DetalhePedido ReenviarBoleto", ord::listarTipoEntrega, ord::listarFormaPagamento,
				ord::selecionarCheque, ord::listarOperadoras, ord::finalizarPedido, ord::listarPedidos, ord::detalhePedido,
				ord::reenviarBoleto);
		route(w + "ExtraBucks.asmx/", "ListarCredito ResgateCredito ListarCupom", ord::listarCredito, ord::resgateCredito,
				ord::listarCupom);
		route("/", "maps/api/directions/json bula/ video/ boleto/ img/", cat::directions, cat::bula, cat::video, ord::boleto,
				r -> r.name().endsWith(".png") ? read(resource("img/" + r.name())) : null);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::serve);
		server.start();
	}

	void route(String prefix, String paths, Handler... handlers) {
		String[] p = paths.split(" ");
		for (int i = 0; i < p.length; i++)
			routes.put(prefix + p[i], handlers[i]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs on the server's single dispatcher thread, so the state needs no locking. */
	void serve(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Handler h = routes.getOrDefault(path, routes.get(path.substring(0, path.indexOf('/', 1) + 1)));
		int code = 200;
		Object res;
		try {
			res = h == null ? null : h.handle(new Req(x));
			if (res == null) {
				code = 404;
				res = "Not found";
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			res = String.valueOf(e);
		}
		byte[] out = res instanceof byte[] ? (byte[]) res : res.toString().getBytes(UTF_8);
		x.getResponseHeaders().set("Content-Type", res instanceof JSONObject ? "application/json; charset=utf-8"
				: res instanceof byte[] ? "image/png" : "text/html; charset=utf-8");
		x.sendResponseHeaders(code, out.length);
		x.getResponseBody().write(out);
		x.close();
	}

	/** One request: query, url-encoded or multipart form fields (a bare key is ""), file parts and the Host it was sent to. */
	static class Req {
		final Map<String, List<String>> p = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		final String path, host;

		Req(HttpExchange x) throws IOException {
			path = x.getRequestURI().getPath();
			String h = x.getRequestHeaders().getFirst("Host");
			host = h != null ? h : "127.0.0.1:" + x.getLocalAddress().getPort();
			form(x.getRequestURI().getRawQuery());
			byte[] body = x.getRequestBody().readAllBytes();
			String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/"))
				multipart(new String(body, ISO_8859_1), type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
			else
				form(new String(body, UTF_8));
		}

		void form(String s) {
			if (s != null && !s.isEmpty())
				for (String kv : s.split("&")) {
					int i = kv.indexOf('=');
					add(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
				}
		}

		/** Text parts arrive URL-encoded by the app; parts with a filename are files. */
		void multipart(String body, String boundary) {
			for (String part : body.split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				if (h < 0 || !part.endsWith("\r\n"))
					continue;
				String head = part.substring(0, h), data = part.substring(h + 4, part.length() - 2);
				String name = head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
				if (head.contains("filename="))
					files.put(name, data.getBytes(ISO_8859_1));
				else
					add(name, dec(new String(data.getBytes(ISO_8859_1), UTF_8)));
			}
		}

		static String dec(String s) {
			return URLDecoder.decode(s, UTF_8);
		}

		void add(String k, String v) {
			p.computeIfAbsent(k, n -> new ArrayList<>()).add(v);
		}

		String p(String k) {
			List<String> v = p.get(k);
			return v == null ? "" : v.get(0);
		}

		List<String> all(String k) {
			return p.getOrDefault(k, List.of());
		}

		String url(String path) {
			return "http://" + host + path;
		}

		String img(String file) {
			return url("/img/" + file + ".png");
		}

		String name() {
			return path.substring(path.lastIndexOf('/') + 1);
		}
	}

	static InputStream resource(String name) {
		return WebService.class.getResourceAsStream("/webservice/" + name);
	}

	static byte[] read(InputStream in) throws IOException {
		if (in == null)
			return null;
		try (in) {
			return in.readAllBytes();
		}
	}

	static JSONObject load(String name) {
		try {
			return new JSONObject(new String(read(resource(name)), UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("webservice data " + name, e);
		}
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> each(JSONArray a) {
		List<T> l = new ArrayList<>();
		for (int i = 0; a != null && i < a.length(); i++)
			l.add((T) a.opt(i));
		return l;
	}

	static JSONObject ok(String status) throws Exception {
		return new JSONObject().put(status, 0);
	}

	static JSONObject fail(String status, String msgKey, String msg) throws Exception {
		return new JSONObject().put(status, 1).put(msgKey, msg);
	}

	/** Refusal of a call whose reply has no status key: the app reads no message and shows its own. */
	static JSONObject refused(String msg) throws Exception {
		return new JSONObject().put("erroMsg", msg);
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String digits(String s) {
		return s.replaceAll("\\D", "");
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static final String DATE = "dd/MM/yyyy HH:mm";

	/** Now plus the given days, in the given format. */
	static String date(String format, int days) {
		return new SimpleDateFormat(format).format(new Date(System.currentTimeMillis() + days * 86400000L));
	}
}
