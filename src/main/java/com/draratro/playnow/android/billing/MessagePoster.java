/*
 * Sends the APK path to the owner's handler as message code 2, so MessageHandler shows the install
 * dialog on the handler's thread.
 */
package com.draratro.playnow.android.billing;

import android.os.Message;

final class MessagePoster implements Runnable {
	private ServiceFinder owner;

	private final String apkPath;

	MessagePoster(ServiceFinder owner, String apkLocalPath) {
		this.owner = owner;
		apkPath = apkLocalPath;
	}

	@Override
	public final void run() {
		Message msg = new Message();
		msg.what = 2;
		msg.obj = apkPath;
		owner.handler.sendMessage(msg);
	}
}
