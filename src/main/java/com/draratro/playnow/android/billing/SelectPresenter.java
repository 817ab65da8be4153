/*
 * Shows a confirmation dialog by posting an AlertDialogRunner to the UI thread. The button labels
 * are read once from properties in the static block.
 */
package com.draratro.playnow.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

final class SelectPresenter {
	AlertDialog.Builder dialogBuilder = null;

	Context context;

	static String okLabel;

	static String cancelLabel;

	static {
		BillingLog.log("calling SelectPresenter.init()");
		okLabel = PropertyLoader.getValue("btn_label_ok");
		cancelLabel = PropertyLoader.getValue("btn_label_cancel");
		BillingLog.log("called SelectPresenter.init()");
	}

	SelectPresenter(Context context) {
		this.context = context;
	}

	/**
	 * The context must be an Activity, or the cast throws ClassCastException. runOnUiThread runs
	 * the task at once when called on the UI thread and queues it otherwise.
	 */
	final void confirm(String title, String msg,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		if (BillingLog.isDebugMode()) {
			BillingLog.log("calling SelectPresenter.confirm()");
			BillingLog.log("calling confirm() for tile=" + title + ",msg="
					+ msg);
		}
		((Activity) context).runOnUiThread(new AlertDialogRunner(this, title,
				msg, okListener, cancelListener));
		BillingLog.log("called SelectPresenter.confirm()");
	}
}
