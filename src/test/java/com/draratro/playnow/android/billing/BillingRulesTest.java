/*
 * Checks the billing library's internal rules against a local HttpServer whose answer for each
 * last path segment a test sets with answer(). Each request is logged in asked as "name?query",
 * and every listener call becomes "code msg [orders]" in results. Each order prints as
 * tradeNo[status|cpId|productId|itemId|subject|body|amt], so "A[1|CP|P|I|S|B|9.5]" is A with
 * status 1. The statuses read as 0 unknown, 1 paid, 2 failed and 3 notified. Every test gets a new
 * server and activity, and takes its PayService and cache from BillingFactory.getInstance for that
 * activity.
 */
package com.draratro.playnow.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules the billing jobs rest on, against a billing server whose answers each test sets. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {
	/** Path's last part ("create", "query", "notify") to the HTTP code and body it answers. */
	final Map<String, Object[]> answers = new HashMap<String, Object[]>();
	/**
	 * Requests in the order they arrived; tests check entries by index.
	 */
	final List<String> asked = new ArrayList<String>();
	final List<String> results = new ArrayList<String>();
	/**
	 * With a null message and no orders the line reads, for example, "405 The billing server is
	 * not working now null".
	 */
	final ResultListener listener = (code, msg, orders) -> results.add(code + " " + msg + " " + Arrays.toString(orders));
	HttpServer server;
	Activity activity;
	PayService payService;

	@Before
	public void start() throws Exception {
		// The library's requests arrive here, so the server address it is configured with must be
		// this host and port. @After frees the port for the next test.
		server = HttpServer.create(new InetSocketAddress("localhost", 18765), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The last path segment is the key, so "/billing/query" is looked up as "query".
			String name = path.substring(path.lastIndexOf('/') + 1);
			asked.add(name + "?" + exchange.getRequestURI().getQuery());
			// A name with no answer set gets 404 with an empty body.
			Object[] answer = answers.getOrDefault(name, new Object[] { 404, "" });
			byte[] body = ((String) answer[1]).getBytes(StandardCharsets.UTF_8);
			// In HttpServer a length of -1 means no body, while 0 would mean a chunked body.
			exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		payService = BillingFactory.getInstance(activity).getOrderCreator();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	void answer(String name, int code, String body) {
		answers.put(name, new Object[] { code, body });
	}

	/**
	 * One order with itemId I1 and fee 2.5, so it matches the orders that cached() builds.
	 */
	static String xml(String tradeNo, int status) {
		return "<orders><order><outTradeNo>" + tradeNo + "</outTradeNo><itemId>I1</itemId><notifyStatus>" + status
				+ "</notifyStatus><fee>2.5</fee></order></orders>";
	}

	OrderDao cache() {
		return BillingFactory.getInstance(activity).getOrderDao();
	}

	/**
	 * Writes straight to the cache and skips the server, so a test begins from any order state.
	 */
	Order cached(String tradeNo, int status) throws BillingException {
		Order order = new Order();
		order.setTradeNo(tradeNo);
		order.setStatus(status);
		order.setCpId("CP");
		order.setProductId("P");
		order.setItemId("I1");
		order.setSubject("S");
		order.setBody("B");
		order.setAmt(2.5);
		cache().save(order);
		return order;
	}

	@Test
	public void newOrderIsAllowedOnlyWithoutUnknownOrPaidOrders() throws Exception {
		// An empty cache allows a new order. Orders with status 2 or 3 do not block one and do not
		// reach the listener.
		assertTrue("empty cache", payService.canCreateNewOrder("I1", listener));
		cached("A", 2);
		cached("B", 3);
		assertTrue("failed and notified orders", payService.canCreateNewOrder("I1", listener));
		assertTrue(results.isEmpty());

		cached("C", 0);
		answer("query", 200, xml("C", 0));
		assertFalse("still unknown", payService.canCreateNewOrder("I1", listener));
		assertTrue(results.isEmpty());
		assertTrue(payService.canCreateNewOrder("other item", listener));
	}

	/**
	 * C is unknown and the server now says paid; D has already failed.
	 */
	@Test
	public void paidOrderIsDeliveredFirstThenNotifiedAndDropped() throws Exception {
		cached("C", 0);
		cached("D", 2);
		answer("query", 200, xml("C", 1));
		answer("notify", 200, "C,D");
		// Both orders come back in one 200 call. Only C, the unknown one, is queried, with a tt
		// parameter after it. Then C and D are notified together, and because the notify reply
		// lists both, both leave the cache.
		assertFalse(payService.canCreateNewOrder("I1", listener));
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("200 null ["));
		assertTrue(results.get(0).contains("C[1|") && results.get(0).contains("D[2|"));
		assertTrue(asked.get(0), asked.get(0).startsWith("query?out_trade_no=C&tt="));
		assertTrue(asked.get(1), asked.get(1).startsWith("notify?out_trade_no=C,D&"));
		assertEquals(0, cache().findAllOrders().length);
	}

	@Test
	public void serverFailureIsReportedWhenCheckingCachedOrders() throws Exception {
		cached("C", 0);
		answer("query", 500, "down");
		// An HTTP 500 from the query becomes 405. Once the server is stopped, the failed
		// connection becomes 410.
		assertFalse(payService.canCreateNewOrder("I1", listener));
		assertEquals("405 The billing server is not working now null", results.get(0));
		server.stop(0);
		assertFalse(payService.canCreateNewOrder("I1", listener));
		assertEquals("410 Network error null", results.get(1));
	}

	@Test
	public void queryDeliversKnownOrdersAndNotifiesTheSettled() throws Exception {
		// With an empty cache, query succeeds without sending any request.
		assertTrue(payService.query(listener));
		assertTrue(asked.isEmpty());

		// A notified order (3) is only notified again, not reported, then deleted because the
		// reply names it.
		cached("N", 3);
		answer("notify", 200, "N");
		assertTrue(payService.query(listener));
		assertTrue(results.isEmpty());
		assertEquals(0, cache().findAllOrders().length);

		// An order still unknown on the server is neither reported nor changed.
		cached("U", 0);
		answer("query", 200, xml("U", 0));
		assertTrue(payService.query(listener));
		assertTrue(results.isEmpty());
		assertEquals(0, cache().findAllOrders()[0].getStatus());

		answer("query", 200, xml("U", 2));
		answer("notify", 200, "X"); // the server confirms another order: U stays, notified
		assertTrue(payService.query(listener));
		assertEquals("200 null [U[2|CP|P|I1|S|B|2.5]]", results.get(0));
		// It was notified, so its status moves from 2 to 3. It stays cached because the notify
		// reply did not name it.
		assertEquals(3, cache().findAllOrders()[0].getStatus());
	}

	@Test
	public void payResultStatusDecidesTheOrder() throws Exception {
		Alipay alipay = new Alipay(activity);
		answer("notify", 200, "T");
		Order order = cached("T", 0);
		// 9000 marks the order paid (1) and reports it with a null message. The order is then
		// notified and deleted.
		Alipay.setResult(alipay, "resultStatus={9000};memo={};result={x}", listener, order);
		assertEquals("200 null [T[1|CP|P|I1|S|B|2.5]]", results.get(0));
		assertEquals(0, cache().findAllOrders().length);

		order = cached("T", 0);
		// 6000 gives no listener call, since results still holds one entry.
		Alipay.setResult(alipay, "resultStatus={6000};memo={updating};result={}", listener, order);
		assertEquals(1, results.size());
		Alipay.setResult(alipay, "resultStatus={4001};memo={bad order};result={}", listener, order);
		// 4001 marks the order failed (2) and passes the memo on as the message.
		assertEquals("200 bad order [T[2|CP|P|I1|S|B|2.5]]", results.get(1));
		Alipay.setResult(alipay, "resultStatus={7000};memo={odd};result={}", listener, order);
		// Any other status gives 501 with the memo. A string without resultStatus gives 402.
		assertEquals("501 odd null", results.get(2));
		Alipay.setResult(alipay, "no result", listener, order);
		assertEquals("402 Unknown payment result null", results.get(3));
	}

	@Test
	public void ordersAreParsedFromTheServersXml() throws Exception {
		String url = "http://localhost:18765/billing/query";
		answer("query", 200, "<orders><order><outTradeNo>A</outTradeNo><cpId>CP</cpId><productId>P</productId>"
				+ "<itemId>I</itemId><subject>S</subject><orderBody>B</orderBody><notifyStatus>1</notifyStatus>"
				+ "<fee>9.5</fee></order><order><outTradeNo>B</outTradeNo><unknown>x</unknown></order></orders>");
		// Tags the parser does not know are skipped. Missing fields stay null or 0.0, as order B
		// shows. The query string reaches the server unchanged.
		Order[] orders = OrderUtils.getOrders(url, "out_trade_no=A,B", activity);
		assertEquals("[A[1|CP|P|I|S|B|9.5], B[0|null|null|null|null|null|0.0]]", Arrays.toString(orders));
		assertEquals("query?out_trade_no=A,B", asked.get(0));

		// The body ends inside the second order, so only the complete first order is returned.
		answer("query", 200, "<orders><order><outTradeNo>A</outTradeNo></order><order><outTradeNo>B");
		assertEquals(1, OrderUtils.getOrders(url, "q", activity).length);
		answer("query", 200, "<orders></orders>");
		// No orders, an HTTP 404 and a null url all give null instead of an exception.
		assertNull(OrderUtils.getOrders(url, "q", activity));
		answer("query", 404, "");
		assertNull(OrderUtils.getOrders(url, "q", activity));
		assertNull(OrderUtils.getOrders(null, "q", activity));
		// A status that is not a number gives BillingException 500, HTTP 500 gives 405, and no
		// server gives 410.
		answer("query", 200, xml("A", 0).replace(">0<", ">paid<"));
		assertCode(500, url);
		answer("query", 500, "down");
		assertCode(405, url);
		server.stop(0);
		assertCode(410, url);
	}

	@Test
	public void wapGatewayPageLeadsToTheLinkItGives() throws Exception {
		// HttpServer picks the longest matching context, so /gateway requests come here and not to
		// the "/" handler.
		server.createContext("/gateway", exchange -> {
			asked.add("gateway");
			// the gateway's page the first time, plain text if it is asked again
			byte[] body = (asked.size() == 1 ? "<a href=\"http://localhost:18765/billing/create?cp=CP\">"
					: "gateway again").getBytes(StandardCharsets.UTF_8);
			// The WML content type on the first answer is what this test pairs with the link being
			// followed. asked already holds this request, so a size of 1 means it is the first.
			exchange.getResponseHeaders().set("Content-Type", asked.size() == 1 ? "text/vnd.wap.wml" : "text/plain");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		answer("create", 200, "out_trade_no=\"9\"");
		assertEquals("out_trade_no=\"9\"",
				ConnectionUtils.getStringContent("http://localhost:18765/gateway", "cp=CP", activity));
		// The link was followed once, to create with the query it carried, and the create body is
		// what getStringContent returned.
		assertEquals("[gateway, create?cp=CP]", asked.toString());
	}

	/**
	 * Passes only if getOrders throws a BillingException with this code.
	 */
	void assertCode(int code, String url) {
		try {
			OrderUtils.getOrders(url, "q", activity);
			fail();
		} catch (BillingException e) {
			assertEquals(code, e.getCode());
		}
	}

	@Test
	public void serverErrorsBecomeBillingCodes() throws Exception {
		// A normal body and null both pass. "ERROR:440" throws code 440, and an ERROR suffix that
		// is not a number throws code 0, whose message is "Unknown error".
		ErrorChecker.checkError("out_trade_no=\"1\"");
		ErrorChecker.checkError(null);
		for (Object[] c : new Object[][] { { "ERROR:440", 440 }, { "ERROR:oops", 0 } }) {
			try {
				ErrorChecker.checkError((String) c[0]);
				fail();
			} catch (BillingException e) {
				assertEquals(c[1], e.getCode());
			}
		}
		assertEquals("Unknown error", new BillingException(0).getMessage());
		ServerProxy proxy = new ServerProxy(activity);
		answer("notify", 500, "");
		try {
			proxy.notifyServer("A");
			fail();
		} catch (Exception e) {
			// A failed notify surfaces as BillingException 405.
			assertEquals(405, ((BillingException) e).getCode());
		}
		answer("create", 200, "ERROR:440");
		// createOrder returns an ERROR body as it came, so checking it is left to ErrorChecker.
		assertEquals("ERROR:440", proxy.createOrder("CP", "P", "I", "a b", "c", 1.0, "alipay"));
		// Index 1 because the notify request was index 0. The subject is form-encoded, so "a b"
		// arrives as "a+b", and more parameters follow fee and payment.
		assertTrue(asked.get(1), asked.get(1).startsWith("create?cp=CP&product=P&item=I&subject=a+b&body=c&fee=1.0&payment=alipay&"));
	}

	@Test
	public void orderCacheRoundTrips() throws Exception {
		Order a = cached("A", 0);
		Order b = cached("B", 1);
		b.setItemId("I2");
		// Saving B again with a new item replaces the entry with the same trade number. That is
		// why I1 then has two orders (A and C), not three.
		cache().save(b);
		cached("C", 3);
		assertEquals(2, cache().findOrdersByItem("I1").length);
		assertEquals("[B[1|CP|P|I2|S|B|2.5]]", Arrays.toString(cache().findOrdersByItem("I2")));
		a.setStatus(2);
		cache().update(new Order[] { a });
		cache().delete("C");
		// Deleting a trade number that is not there does not throw.
		cache().delete("missing");
		assertEquals("[A[2|CP|P|I1|S|B|2.5]]", Arrays.toString(cache().findOrdersByItem("I1")));
		cache().batchDelete(new String[] { "A", "B" });
		assertEquals(0, cache().findAllOrders().length);
	}

	@Test
	public void debugLogIsWrittenOnlyWhileTheCheckFileExists() throws Exception {
		// Both paths come from PropertyLoader. The check file's presence at init decides debug
		// mode, and lines go to the write file.
		File check = new File(PropertyLoader.getValue("log_file_for_check"));
		File log = new File(PropertyLoader.getValue("log_file_for_write"));
		log.delete();
		try {
			check.createNewFile();
			BillingLog.close();
			BillingLog.init();
			assertTrue(BillingLog.isDebugMode());
			BillingLog.log("first line");
			BillingLog.close();
			check.delete();
			BillingLog.init();
			assertFalse(BillingLog.isDebugMode());
			BillingLog.log("second line");
			String written = new String(Files.readAllBytes(log.toPath()));
			// Each written line has two tabs before its text. The line logged after debug mode
			// went off was never written.
			assertTrue(written, written.contains("\t\tfirst line"));
			assertFalse(written.contains("second line"));

			// a log file that cannot be opened leaves debug mode off, and logging goes on quietly
			check.createNewFile();
			log.delete();
			log.mkdir();
			BillingLog.close();
			BillingLog.init();
			assertFalse(BillingLog.isDebugMode());
			BillingLog.log("third line");
		} finally {
			// Removes both files and re-inits, so later tests start with debug mode off.
			check.delete();
			log.delete();
			BillingLog.close();
			BillingLog.init();
		}
	}
}
