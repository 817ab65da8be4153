/*
 * The billing library's short example, under Robolectric, doing the caller's part: it pays
 * through Specification.pay once with a bad parameter, once with Alipay installed and once
 * without it (confirming the install dialog, then the package-added broadcast), then queries.
 * Robolectric's shadows do the device's part; the stand-ins in stubs/ answer for the billing
 * server and the Alipay client. Run: mvn -B test -Pexample -Dtest=BillingExample
 */
package billingexample;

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
import com.draratro.playnow.android.billing.Order;
import com.draratro.playnow.android.billing.ResultListener;
import com.draratro.playnow.android.billing.Specification;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingExample {
	static final String ALIPAY = "com.alipay.android.app";

	final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<String>();
	final ResultListener listener = new ResultListener() {
		public void handleResult(int resultCode, String resultMsg, Order[] orders) {
			results.add(resultCode + " " + resultMsg + " " + Arrays.toString(orders));
		}
	};
	Activity activity;

	@Test
	public void run() throws Exception {
		BillingServer server = BillingServer.start();
		try {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent(IAlixPay.class.getName()).setPackage(ALIPAY), new ComponentName(ALIPAY, "AlixPayService"), new AlixPayService());
			Specification billing = new Specification(activity);

			System.out.println("== pay with an empty cpId");
			billing.pay("", "P1", "I1", "Sword", "A sharp sword", 2.0, null, listener);
			awaitResult();

			System.out.println("== pay with Alipay installed");
			installAlipay();
			billing.pay("CP1", "P1", "I1", "Sword", "A sharp sword", 2.0, null, listener);
			awaitResult();
			printCache();

			System.out.println("== pay without Alipay");
			shadowOf(activity.getPackageManager()).deletePackage(ALIPAY);
			billing.pay("CP1", "P2", "I2", "Shield", "A strong shield", 3.5, null, listener);
			AlertDialog dialog = null;
			for (int i = 0; i < 100 && dialog == null; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
				dialog = ShadowAlertDialog.getLatestAlertDialog();
			}
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Intent install = shadowOf(activity).getNextStartedActivity();
			System.out.println("asked to install: " + install.getData() + " (" + install.getType() + ")");
			installAlipay();
			activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + ALIPAY)));
			awaitResult();
			printCache();

			System.out.println("== query");
			billing.query(listener);
			if (!awaitResult())
				System.out.println("nothing left to report");
			printCache();
		} finally {
			server.stop();
		}
	}

	void installAlipay() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = ALIPAY;
		shadowOf(activity.getPackageManager()).installPackage(alipay);
	}

	/** Runs the main looper for the library's threads until the listener answers, 10 s at most. */
	boolean awaitResult() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			String result = results.poll(20, TimeUnit.MILLISECONDS);
			if (result != null) {
				System.out.println("listener: " + result);
				return true;
			}
		}
		return false;
	}

	/** What the order cache holds once the library's thread has settled the order. */
	void printCache() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		String cache = activity.getSharedPreferences(activity.getPackageName(), 0).getAll().toString();
		System.out.println("order cache: " + cache.replace("\n@@\n", "|"));
	}
}
