/*
 * Stand-in for the Alipay client's payment service: a plain in-process Binder. No payment can be
 * made here, so Pay always answers unpaid (status 6001, the payer left), in the client's result
 * form, with the order it was given.
 */
package com.alipay.android.app;

public class AlixPayService extends IAlixPay.Stub {
	static final String UNPAID = "6001";

	IRemoteServiceCallback mCallback;

	@Override
	public String Pay(String orderInfo) {
		return "resultStatus={" + UNPAID + "};memo={unpaid: no Alipay client on this device};result={"
				+ orderInfo + "}";
	}

	@Override
	public void registerCallback(IRemoteServiceCallback callback) {
		mCallback = callback;
	}

	@Override
	public void unregisterCallback(IRemoteServiceCallback callback) {
		if (mCallback == callback)
			mCallback = null;
	}
}
