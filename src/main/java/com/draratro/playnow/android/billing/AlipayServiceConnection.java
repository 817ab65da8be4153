/*
 * Receives the bind callbacks for the Alipay remote service. On connect it stores the IAlixPay
 * proxy in the owning Alipay object under the owner.pendingCount lock and wakes one thread waiting
 * on that lock. On disconnect it clears the proxy.
 */
package com.draratro.playnow.android.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alipay.android.app.IAlixPay;

/**
 * 支付宝服务连接
 */
final class AlipayServiceConnection implements ServiceConnection{
	private Alipay owner;
	AlipayServiceConnection(Alipay owner) {
		this.owner = owner;
	}

	public final void onServiceConnected(ComponentName className, IBinder service) {
		synchronized (owner.pendingCount) {
			owner.payService = IAlixPay.Stub.asInterface(service);
			BillingLog.log("Alipay.MyServiceConnection.onServiceConnected()  ");
			owner.pendingCount.notify();
		}
	}

	public final void onServiceDisconnected(ComponentName className) {
		owner.payService = null;
		BillingLog.log("Alipay.MyServiceConnection.onServiceDisconnected()  ");
	}
	
}
