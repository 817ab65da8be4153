package com.draratro.playnow.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import billingserver.BillingServer;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The billing library's jobs through Specification, with the billing server and Alipay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Used for the installed package, the bind intent and the package-added broadcast alike.
	 */
	static final String ALIPAY = "com.alipay.android.app";

	/** Test-only Alipay service whose payer pays: the stand-in in stubs/ never does. */
	static class PaidAlixPay extends AlixPayService {
		@Override
		public String Pay(String orderInfo) {
			// Echoes the order info back inside a 9000 result.
			return "resultStatus={9000};memo={paid};result={" + orderInfo + "}";
		}
	}

	/**
	 * A blocking queue, because the listener runs on the library's threads while the test thread
	 * polls.
	 */
	final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
	final ResultListener listener = (code, msg, orders) -> results.add(code + " " + msg + " " + Arrays.toString(orders));
	BillingServer server;
	Activity activity;
	Specification billing;

	@Before
	public void start() throws Exception {
		server = BillingServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		billing = new Specification(activity);
	}

	@After
	public void stop() {
		server.stop();
	}

	void installAlipay(IAlixPay service) {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = ALIPAY;
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		// Binds are matched on the IAlixPay action together with the Alipay package.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IAlixPay.class.getName()).setPackage(ALIPAY), new ComponentName(ALIPAY, "Pay"), service.asBinder());
	}

	String awaitResult() throws InterruptedException {
		// 250 tries of about 20 ms each wait up to about 5 s. The looper is idled on every try so
		// that posts from the library run. Returns null on timeout.
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String result = results.poll(20, TimeUnit.MILLISECONDS);
			if (result != null)
				return result;
		}
		return null;
	}

	AlertDialog awaitInstallDialog() throws InterruptedException {
		// Up to 100 tries of 20 ms, idling the main looper so the library can show its dialog.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	OrderDao cache() {
		return BillingFactory.getInstance(activity).getOrderDao();
	}

	/** Waits for the library's thread to settle its orders with the server. */
	void awaitEmptyCache() throws InterruptedException {
		// Waits up to about 2 s, then fails if any order is still cached.
		for (int i = 0; i < 100 && cache().findAllOrders().length > 0; i++)
			Thread.sleep(20);
		assertEquals(0, cache().findAllOrders().length);
	}

	@Test
	public void paidOrderIsReportedAndSettledWithTheServer() throws Exception {
		installAlipay(new PaidAlixPay());
		billing.pay("CP1", "P1", "I1", "Sword", "A sharp sword", 2.0, null, listener);
		String result = awaitResult();
		// The trade number is whatever digits the server assigned. Status 1 means paid.
		assertTrue(result, result.matches("200 null \\[\\d+\\[1\\|CP1\\|P1\\|I1\\|Sword\\|A sharp sword\\|2\\.0\\]\\]"));
		awaitEmptyCache();
		assertEquals(1, server.ordersCreated());
	}

	@Test
	public void withoutAlipayAsksToInstallAndPaysOnceAdded() throws Exception {
		// A null itemId is accepted and prints as an empty field, as in "P2||Shield".
		billing.pay("CP1", "P2", null, "Shield", "A strong shield", 3.5, null, listener);
		awaitInstallDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points at an APK file, which the test reads.
		String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(apk.startsWith("Stand-in for the Alipay client's installer"));

		installAlipay(new AlixPayService());
		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ALIPAY)));
		String result = awaitResult();
		assertTrue(result, result.startsWith("200 unpaid: no Alipay client on this device ["));
		assertTrue(result, result.contains("[2|CP1|P2||Shield|A strong shield|3.5]"));
		awaitEmptyCache();
		// No receiver for the package-added broadcast remains once the order is settled.
		assertTrue("receiver released", shadowOf(activity.getApplication()).getReceiversForIntent(
				new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ALIPAY))).isEmpty());
	}

	@Test
	public void refusedInstallReleasesTheReceiver() throws Exception {
		billing.pay("CP1", "P2", "I2", "Shield", "A strong shield", 3.5, null, listener);
		awaitInstallDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Refusing clears installReceiver and starts no install activity.
		assertNull(billing.installReceiver);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void payChecksEachParameter() throws Exception {
		// Eleven characters are refused for productId and itemId. A null itemId is allowed in
		// every case here.
		String tooLong = "12345678901";
		String[][] cases = { { "", "P", null, "S", "B", "cpId" }, { "CP", tooLong, null, "S", "B", "productId" },
				{ "CP", "P", tooLong, "S", "B", "itemId" }, { "CP", "P", null, "", "B", "subject" },
				{ "CP", "P", null, "S", null, "body" } };
		for (String[] c : cases) {
			billing.pay(c[0], c[1], c[2], c[3], c[4], 1.0, null, listener);
			// The 400 is already queued when pay returns, so it is polled without waiting. Each
			// case breaks only the field it names.
			assertEquals("400 Invalid Param:" + c[5] + " null", results.poll());
		}
		billing.pay("CP", "P", null, "S", "B", 0, null, listener);
		assertEquals("400 Invalid Param:amt null", results.poll());
		// With no listener nothing is created; at this point the server has created no order at
		// all.
		billing.pay("CP", "P", null, "S", "B", 1.0, null, null); // no listener: nothing happens
		assertEquals(0, server.ordersCreated());
	}

	@Test
	public void queryReportsCachedOrdersAndSettlesThem() throws Exception {
		// Saved straight into the cache with no status set. Query reports it with status 2, then
		// settles it and removes it.
		Order order = new Order();
		order.setTradeNo("777");
		order.setCpId("CP1");
		order.setProductId("P1");
		order.setItemId("I1");
		order.setSubject("Sword");
		order.setBody("B");
		order.setAmt(2.0);
		cache().save(order);
		billing.query(listener);
		assertEquals("200 null [777[2|CP1|P1|I1|Sword|B|2.0]]", awaitResult());
		awaitEmptyCache();
	}
}
