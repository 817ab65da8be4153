/*
 * Turns cancelling a dialog into a Back key press on the activity, calling onKeyDown with a null
 * event.
 */
package com.draratro.playnow.android.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogCancelListener implements
		DialogInterface.OnCancelListener {
	private Activity activity;

	DialogCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
