/*
 * For message code 2, reads obj as an APK path and asks ServiceFinder to show the install
 * confirmation on this handler's thread; other codes are ignored and exceptions are only logged.
 */
package com.draratro.playnow.android.billing;

import android.os.Handler;
import android.os.Message;

final class MessageHandler extends Handler {
	private ServiceFinder owner;

	MessageHandler(ServiceFinder owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// Same code that MessagePoster sends.
			case 2:
				String apkPath = (String) msg.obj;
				ServiceFinder.showInstallConfirmDialog(owner, owner.context, apkPath);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		} catch (Exception ex) {
			BillingLog.logException(ex);
		}
	}
}
