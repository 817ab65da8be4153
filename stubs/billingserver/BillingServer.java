/*
 * Stand-in for the billing server that the billing library's ServerProxy calls (the real server
 * is not available here): a small HTTP server on this machine, at the server_url and the three
 * paths that the library's config.properties names. create makes a new order and answers its
 * order text with out_trade_no; query answers each asked order as XML, at notifyStatus 2 (unpaid,
 * as no payment reaches this server); notify answers the trade numbers it was sent, comma-joined.
 */
package billingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;

public class BillingServer {
	private final HttpServer server;
	private long nextTradeNo = System.currentTimeMillis() % 100000000L;
	/** The orders created here by trade number, each as the parameters it was created with. */
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();

	private BillingServer(HttpServer server) {
		this.server = server;
	}

	/** Starts listening where the billing library's config.properties points. */
	public static BillingServer start() throws IOException {
		ResourceBundle config = ResourceBundle.getBundle("com.draratro.playnow.android.billing.props.config");
		URI url = URI.create(config.getString("server_url"));
		HttpServer http = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		final BillingServer billing = new BillingServer(http);
		http.createContext(config.getString("create_url"), exchange -> billing.answer(exchange, billing.create(params(exchange))));
		http.createContext(config.getString("query_url"), exchange -> billing.answer(exchange, billing.query(params(exchange))));
		http.createContext(config.getString("cp_notify_url"), exchange -> billing.answer(exchange, params(exchange).get("out_trade_no")));
		http.start();
		return billing;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int ordersCreated() {
		return orders.size();
	}

	private synchronized String create(Map<String, String> params) {
		String tradeNo = String.valueOf(++nextTradeNo);
		orders.put(tradeNo, params);
		return "partner=\"" + params.get("cp") + "\"&out_trade_no=\"" + tradeNo + "\"&subject=\""
				+ params.get("subject") + "\"&body=\"" + params.get("body") + "\"&total_fee=\"" + params.get("fee") + "\"";
	}

	private synchronized String query(Map<String, String> params) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><orders>");
		for (String tradeNo : params.get("out_trade_no").split(",")) {
			Map<String, String> order = orders.get(tradeNo);
			xml.append("<order>").append(element("outTradeNo", tradeNo)).append(element("notifyStatus", "2"));
			if (order != null) {
				xml.append(element("cpId", order.get("cp"))).append(element("productId", order.get("product")))
						.append(element("itemId", order.get("item"))).append(element("subject", order.get("subject")))
						.append(element("orderBody", order.get("body"))).append(element("fee", order.get("fee")));
			}
			xml.append("</order>");
		}
		return xml.append("</orders>").toString();
	}

	private static String element(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}

	private static Map<String, String> params(HttpExchange exchange) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
