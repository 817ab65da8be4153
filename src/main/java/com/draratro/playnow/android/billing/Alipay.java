/*
 * Starts a payment through the Alipay client and turns the client's result string into stored
 * order states and listener callbacks. pay refuses to start while the paying flag is set.
 * Otherwise it posts a progress runner to the UI thread, binds the payment service if payService
 * is null, and starts an OrderCreationTask on a new thread, passing this instance to each.
 * setResult parses resultStatus from the result string. For success or a known failure code it
 * saves the order, calls the listener, saves it again with status 3, and then notifies. finalize
 * closes the progress dialog and unbinds the service.
 */
package com.draratro.playnow.android.billing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.alipay.android.app.IAlixPay;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Alipay {
	/**
	 * Loaded once from the "msg_paying" property in the static block and handed to the progress
	 * runner on every pay call.
	 */
	private static String payingMessage;

	/**
	 * resultStatus values that setResult treats as a failed payment; 9000 (success) and 6000
	 * (ignored) are handled before this list is checked.
	 */
	static List failureCodes = new ArrayList();

	/**
	 * pay binds only while this is null, and finalize unbinds only when it is non-null.
	 */
	IAlixPay payService;

	OrderDao orderDao;

	PayService orderNotifier;

	Context context;

	Activity activity;

	ProgressDialog progressDialog;

	Integer pendingCount = 0;

	/**
	 * Set true by pay and cleared only by resetPaying; while it is true, every pay call returns
	 * false and does nothing else.
	 */
	boolean paying;

	ServerApi serverProxy;

	static String alipayMethodId;

	/**
	 * Replaced by a new connection on each pay call that passes the paying guard; finalize unbinds
	 * whichever one is current.
	 */
	ServiceConnection serviceConnection = null;

	static {
		BillingLog.log("calling Alipay.init()");
		payingMessage = PropertyLoader.getValue("msg_paying");
		alipayMethodId = PropertyLoader.getValue("alipay_method_id");
		failureCodes.add("4001");
		failureCodes.add("4003");
		failureCodes.add("4004");
		failureCodes.add("4005");
		failureCodes.add("4006");
		failureCodes.add("6001");
		BillingLog.log("called Alipay.init()");
	}

	Alipay(Activity activity) {
		BillingLog.log("calling Alipay()");
		this.activity = activity;
		this.context = activity.getApplicationContext();
		BillingFactory billingFactory = BillingFactory.getInstance(activity);
		serverProxy = billingFactory.getBillingService();
		orderNotifier = billingFactory.getOrderCreator();
		this.orderDao = billingFactory.getOrderDao();
		BillingLog.log("called Alipay()");
	}

	/**
	 * Returns the text between out_trade_no=" and the next double quote: for
	 * a"&out_trade_no="T42"&x it returns T42. A null input, or one without the marker, gives null;
	 * a marker with no closing quote makes indexOf return -1, and substring then throws.
	 */
	static String extractTradeNo(String payResult) {
		BillingLog.log("calling Alipay.extractTradeNo() ");
		String tradeNo;
		if (payResult == null) {
			tradeNo = null;
		} else {
			int index = payResult.indexOf("out_trade_no=\"");
			if (index < 0) {
				tradeNo = null;
			} else {
				// Skips past the matched marker so that rest begins at the first character of the
				// trade number.
				String rest = payResult.substring("out_trade_no=\"".length() + index);
				tradeNo = rest.substring(0, rest.indexOf("\""));
				if (BillingLog.isDebugMode()) {
					BillingLog.log("tradeNo=" + tradeNo);
					BillingLog.log("called Alipay.extractTradeNo() ");
				}
			}
		}
		return tradeNo;
	}

	/**
	 * Takes the trade number from the order, not from payResult. A string with no recognisable
	 * result gives code 402; an unknown status gives 501 with the memo and no orders, and the
	 * order is neither saved nor notified.
	 */
	static void setResult(Alipay alipay, String payResult,
			ResultListener resultListener, Order order) throws BillingException {
		BillingLog.log("calling Alipay.setResult() ");
		BillingLog.log(payResult);
		String tradeNo = order.getTradeNo();
		if (BillingLog.isDebugMode()) {
			BillingLog.log("will set result for order: " + tradeNo);
		}
		// find() searches anywhere in the string. The status group needs at least one character,
		// while memo and result may be empty; for "resultStatus={9000};memo={};result={x}" the
		// status is 9000 and the memo is empty.
		Matcher matcher = Pattern.compile("resultStatus=\\{(.+?)\\};memo=\\{(.*?)\\};result=\\{(.*?)\\}").matcher(payResult);
		if (matcher.find()) {
			String status = matcher.group(1);
			String memo = matcher.group(2);
			BillingLog.log("order paid result is:" + status + "," + memo);
			if ("9000".equals(status)) {
				if (BillingLog.isDebugMode()) {
					BillingLog.log("succeeded order: " + tradeNo);
				}
				// Status 1 is saved before the listener runs and status 3 after it returns. If the
				// listener throws, the exception leaves setResult with status 1 stored and
				// notifyOrder not called.
				order.setStatus(1);
				BillingLog.log("will update order in client");
				alipay.orderDao.update(new Order[] { order });
				if (BillingLog.isDebugMode()) {
					BillingLog.log("will call listener for order:" + tradeNo);
				}
				resultListener.handleResult(200, null, new Order[] { order });
				if (BillingLog.isDebugMode()) {
					BillingLog.log("called listener for order:" + tradeNo);
					BillingLog.log("will update order's status to NOTIFIED_CP for:" + tradeNo);
				}
				order.setStatus(3);
				alipay.orderDao.save(order);
				if (BillingLog.isDebugMode()) {
					BillingLog.log("will notify for:" + tradeNo);
				}
				alipay.orderNotifier.notifyOrder(tradeNo);
			} else if ("6000".equals(status)) {
				BillingLog.log("alipay is updating,please waiting!");
				BillingLog.log("ingored 6000");
			} else if (failureCodes.contains(status)) {
				if (BillingLog.isDebugMode()) {
					BillingLog.log("Pay failed msg:" + memo + ",status=2");
				}
				order.setStatus(2);
				Order[] orders = { order };
				BillingLog.log("will update order in client");
				alipay.orderDao.update(orders);
				if (BillingLog.isDebugMode()) {
					BillingLog.log("will call listener for order:" + tradeNo);
				}
				// A failure still reports code 200; the memo text and the order, now holding
				// status 2, tell the listener that the payment failed.
				resultListener.handleResult(200, memo, orders);
				if (BillingLog.isDebugMode()) {
					BillingLog.log("called listener for order:" + tradeNo);
					BillingLog.log("will update order's status to NOTIFIED_CP for:" + tradeNo);
				}
				order.setStatus(3);
				alipay.orderDao.save(order);
				if (BillingLog.isDebugMode()) {
					BillingLog.log("will notify server for:" + tradeNo);
				}
				alipay.orderNotifier.notifyOrder(tradeNo);
			} else {
				if (BillingLog.isDebugMode()) {
					BillingLog.log("order=" + order.getTradeNo() + ",alipayStatus=" + status + ",memo=" + memo);
					BillingLog.log("order=" + order.getTradeNo() + " status unknown");
				}
				resultListener.handleResult(501, memo, null);
			}
		} else {
			if (BillingLog.isDebugMode()) {
				BillingLog.log("order status unknown:" + tradeNo);
			}
			// The message comes from BillingException.messageForCode, so code and text stay
			// consistent with the exception table.
			resultListener.handleResult(402, BillingException.messageForCode(402), null);
		}
		BillingLog.log("called Alipay.setResult() ");
	}

	/**
	 * With an activity, the dismiss is deferred to the UI thread through DismissDialogTask;
	 * without one it is done on the calling thread and the field is cleared. Any throwable is
	 * logged and swallowed, so finalize goes on to unbind.
	 */
	final void closeProgress() {
		BillingLog.log("calling Alipay.closeProgress() ");
		try {
			if (progressDialog != null)
				if (activity != null) {
					activity.runOnUiThread(new DismissDialogTask(this));
				} else {
					progressDialog.dismiss();
					progressDialog = null;
				}
		} catch (Throwable ex) {
			BillingLog.logException(ex);
		}
		BillingLog.log("called Alipay.closeProgress() ");
	}

	/**
	 * The only place the paying flag is cleared; pay stays blocked until this is called.
	 */
	static void resetPaying(Alipay alipay) {
		alipay.paying = false;
	}

	/**
	 * Returns true once order creation has been started on a background thread, before the order
	 * exists or anything is paid; the outcome reaches resultListener later. The arguments are not
	 * validated here.
	 */
	final boolean pay(String cpId, String productId, String itemId,
			String subject, String body, double amt,
			ResultListener resultListener) {
		BillingLog.log("calling Alipay.pay() ");
		if (paying) {
			BillingLog.log("still in paying, return directly!");
			return false;
		}
		paying = true;
		// payInfo is built only for the debug log line below.
		StringBuffer buffer = new StringBuffer();
		buffer.append("cpId=").append(cpId);
		buffer.append(",productId=").append(productId);
		buffer.append(",itemId=").append(itemId);
		buffer.append(",subject=").append(subject);
		buffer.append(",body=").append(body);
		buffer.append(",amt=").append(amt);
		String payInfo = buffer.toString();
		if (BillingLog.isDebugMode()) {
			BillingLog.log("1. will pay for:" + payInfo);
		}
		BillingLog.log("calling Alipay.showProgress() ");
		activity.runOnUiThread(new ProgressDialogRunner(this, payingMessage));
		BillingLog.log("called Alipay.showProgress() ");

		// A fresh connection is made even when payService is already set; in that case it is not
		// bound.
		serviceConnection = new AlipayServiceConnection(this);
		BillingLog.log("1.1 try to bind alipay first");
		if (payService == null) {
			BillingLog.log("1.1.1 will bind alipay now");
			// Android takes only explicit service intents: name the Alipay client's package.
			context.bindService(new Intent(IAlixPay.class.getName())
					.setPackage(ServiceFinder.getServicePackageName()),
					serviceConnection, Context.BIND_AUTO_CREATE);
			BillingLog.log("1.1.2 binded alipay");
		}
		// Order creation runs off the caller's thread, so pay returns at once.
		new Thread(new OrderCreationTask(this, cpId, productId, itemId,
				subject, body, amt, resultListener)).start();
		BillingLog.log("called Alipay.pay() ");
		return true;
	}

	/**
	 * Runs on the finalizer thread when the object is collected; unbind errors are logged rather
	 * than thrown.
	 */
	@Override
	protected final void finalize() {
		BillingLog.log("calling Alipay.finalize()");
		closeProgress();
		if (payService != null) {
			try {
				context.unbindService(serviceConnection);
			} catch (Throwable ex) {
				BillingLog.logException(ex);
			}
			payService = null;
		}
		BillingLog.log("called Alipay.finalize()");
	}
}
