/*
 * Implements ServerApi by posting parameter strings to server_url plus a path for each operation,
 * through ConnectionUtils or OrderUtils. The URLs and SDK version are read once in the static
 * block, and the device identity is fetched in the constructor for createOrder. Network
 * IOExceptions become code 410 and other exceptions code 500, while BillingExceptions pass through
 * unchanged. Every request carries a tt timestamp parameter.
 */
package com.draratro.playnow.android.billing;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.net.URLEncoder;

final class ServerProxy implements ServerApi {
	/**
	 * Joined to each path with no separator in between, so one of the two values must carry the
	 * slash.
	 */
	private static String serverUrl;

	private static String createUrl;

	private static String queryUrl;

	private static String cpNotifyUrl;

	private static String sdkVersion;

	private Context context;

	private DeviceIdentity telephony;

	static {
		BillingLog.log("calling ServerProxy.init()");
		serverUrl = PropertyLoader.getValue("server_url");
		createUrl = PropertyLoader.getValue("create_url");
		queryUrl = PropertyLoader.getValue("query_url");
		cpNotifyUrl = PropertyLoader.getValue("cp_notify_url");
		sdkVersion = PropertyLoader.getValue("sdk_version");
		BillingLog.log("called ServerProxy.init()");
	}

	ServerProxy(Context context) {
		BillingLog.log("calling ServerProxy()");
		this.context = context;
		telephony = BillingFactory
				.getInstance(context).getDeviceIdentity();
		BillingLog.log("called ServerProxy()");
	}

	/**
	 * Drops the first five digits of the millisecond clock: 1234567890123 becomes 67890123. The
	 * value therefore repeats about every 10^8 ms.
	 */
	private static String timestamp() {
		return (System.currentTimeMillis() + "").substring(5);
	}

	/**
	 * Null is returned as is and later appended as the text "null". UTF-8 is always supported, so
	 * the fallback to the raw value is not expected to be taken.
	 */
	private static String encode(String value) {
		if (value == null)
			return value;
		if (BillingLog.isDebugMode()) {
			BillingLog.log("calling ServerProxy.encode()");
			BillingLog.log("calling encode() for:" + value);
		}
		String result;
		try {
			result = URLEncoder.encode(value, "utf-8");
		} catch (Exception ex) {
			BillingLog.logException(ex);
			result = value;
		}
		if (BillingLog.isDebugMode()) {
			BillingLog.log("called ServerProxy.encode()");
			BillingLog.log("encode() result:" + result);
		}
		return result;
	}

	/**
	 * The trade number is sent without URL encoding. ErrorChecker turns an ERROR: response into a
	 * BillingException. The outer catch hands everything to rethrow, so a BillingException reaches
	 * callers even though this method does not declare it.
	 */
	@Override
	public final String notifyServer(String tradeNo) {
		try {
			String result;
			BillingLog.log("calling ServerProxy.cpNotifyOrder()");
			String url = serverUrl + cpNotifyUrl;
			String params = "out_trade_no=" + tradeNo + "&tt=" + timestamp();
			if (BillingLog.isDebugMode()) {
				BillingLog.log("cpNotifyUrl=" + url);
				BillingLog.log("order's tradeNo=" + tradeNo);
			}
			try {
				String response;
				BillingLog.log("will call ServerProxy.cpNotifyOrder()");
				response = ConnectionUtils.getStringContent(url, params, context);
				if (BillingLog.isDebugMode()) {
					BillingLog.log("cpNotifyOrder result:" + response);
				}
				ErrorChecker.checkError(response);
				BillingLog.log("called ServerProxy.cpNotifyOrder()");
				result = response;
			} catch (BillingException be) {
				throw be;
			} catch (IOException ioex) {
				BillingLog
						.log("failed to notify order on server due to network error.");
				BillingLog.logException(ioex);
				throw new BillingException(410);
			} catch (Exception ex) {
				BillingLog
						.log("failed to notify order on server due to unknown error.");
				BillingLog.logException(ex);
				throw new BillingException(500);
			}
			return result;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * The response is returned as is, without ErrorChecker, so any ERROR: text reaches the caller
	 * as the result.
	 */
	@Override
	public final String createOrder(String cpId, String productId,
			String itemId, String subject, String body, double amt,
			String payment) throws BillingException {
		String result;
		BillingLog.log("calling ServerProxy.createOrder()");
		String url = serverUrl + createUrl;
		BillingLog.log("calling ServerProxy.getParams()");
		StringBuffer sbParams = new StringBuffer();
		sbParams.append("cp=").append(cpId);
		sbParams.append("&product=").append(productId);
		sbParams.append("&item=").append(itemId);
		// Only subject and body are URL-encoded; the other values are appended raw, and null
		// appears as "null".
		sbParams.append("&subject=").append(encode(subject));
		sbParams.append("&body=").append(encode(body));
		sbParams.append("&fee=").append(amt);
		sbParams.append("&payment=").append(payment);
		sbParams.append("&sdkVersion=").append(sdkVersion);
		sbParams.append("&modelName=").append(Build.MODEL);
		sbParams.append("&imei=").append(telephony.getDeviceId());
		sbParams.append("&imsi=").append(telephony.getSubscriberId());
		sbParams.append("&softwareVersion=").append(Build.ID);
		sbParams.append("&tt=").append(timestamp());
		BillingLog.log("called ServerProxy.getParams()");

		// This build summary is only written to the log; it is not part of the request.
		StringBuffer sb = new StringBuffer();
		sb.append("Build.BOARD=").append(Build.BOARD);
		sb.append(",Build.BOOTLOADER=").append(Build.BOOTLOADER);
		sb.append(",Build.BRAND=").append(Build.BRAND);
		sb.append(",Build.DEVICE=").append(Build.DEVICE);
		sb.append(",Build.FINGERPRINT=").append(Build.FINGERPRINT);
		sb.append(",Build.HARDWARE=").append(Build.HARDWARE);
		sb.append(",Build.ID=").append(Build.ID);
		sb.append(",Build.MANUFACTURER=").append(Build.MANUFACTURER);
		sb.append(",Build.MODEL=").append(Build.MODEL);
		sb.append(",Build.PRODUCT=").append(Build.PRODUCT);
		sb.append(",Build.RADIO=").append(Build.RADIO);
		sb.append(",Build.TAGS=").append(Build.TAGS);
		sb.append(",Build.TYPE=").append(Build.TYPE);
		sb.append(",Build.USER=").append(Build.USER);
		sb.append(",Build.VERSION.CODENAME=").append(Build.VERSION.CODENAME);
		sb.append(",Build.VERSION.RELEASE=").append(Build.VERSION.RELEASE);
		sb.append(",Build.VERSION.INCREMENTAL=").append(
				Build.VERSION.INCREMENTAL);
		sb.append(",Build.VERSION.SDK=").append(Build.VERSION.SDK);
		sb.append(",Build.VERSION.SDK_INT=").append(Build.VERSION.SDK_INT);
		BillingLog.log(sb.toString());

		String params = sbParams.toString();
		if (BillingLog.isDebugMode()) {
			BillingLog.log("createUrl=" + url);
			BillingLog.log("order's params:" + params);
		}
		try {
			String response;
			BillingLog.log("will createOrder on server");
			response = ConnectionUtils.getStringContent(url, params, context);
			if (BillingLog.isDebugMode()) {
				BillingLog.log("created Order on server:" + response);
			}
			BillingLog.log("called ServerProxy.createOrder()");
			result = response;
		} catch (IOException ioex) {
			BillingLog
					.log("failed to create order on server due to network error.");
			BillingLog.logException(ioex);
			throw new BillingException(410);
		} catch (Exception ex) {
			BillingLog
					.log("failed to create order on server due to unknown error.");
			BillingLog.logException(ex);
			throw new BillingException(500);
		}
		return result;
	}

	/**
	 * Null or empty input returns null without any request. For {"A","B"} the parameters are
	 * "out_trade_no=A,B&tt=" followed by the timestamp.
	 */
	@Override
	public final Order[] queryOrders(String[] tradeNos) throws BillingException {
		Order[] orders = null;
		if (tradeNos != null && tradeNos.length > 0) {
			BillingLog.log("calling ServerProxy.queryOrder()");
			BillingLog.log("has tradeNos,will query Order from server");
			String url = serverUrl + queryUrl;
			StringBuffer buffer = new StringBuffer("out_trade_no=").append(
					tradeNos[0]);
			int size = tradeNos.length;
			for (int i = 1; i < size; i++) {
				buffer.append(",").append(tradeNos[i]);
			}
			buffer.append("&tt=").append(timestamp());
			String params = buffer.toString();
			if (BillingLog.isDebugMode()) {
				BillingLog.log("queryOrder for:" + params);
			}
			try {
				orders = OrderUtils.getOrders(url, params, context);
				BillingLog.log("query Order succeed");
			} catch (BillingException be) {
				BillingLog.logException(be);
				throw be;
			} catch (Exception ex) {
				BillingLog
						.log("failed to query order on server due to unknown error.");
				BillingLog.logException(ex);
				throw new BillingException(500);
			}
			BillingLog.log("called ServerProxy.queryOrder()");
		}
		return orders;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable is thrown unchanged. The
		// RuntimeException return type only lets callers write throw rethrow(...) so the compiler
		// sees the path end.
		throw (T) thrown;
	}
}
