/*
 * Shows a non-cancelable progress dialog on the Alipay owner's activity when run, with a message,
 * no title and a determinate bar.
 */
package com.draratro.playnow.android.billing;

import android.app.ProgressDialog;

final class ProgressDialogRunner implements Runnable {
    private Alipay owner;
    private final CharSequence title;
    private final CharSequence message;
    private final boolean indeterminate;

    ProgressDialogRunner(Alipay owner, CharSequence msg) {
        this.owner = owner;
        title = null;
        message = msg;
        indeterminate = false;
    }

    @Override
    public final void run() {
        // Only one dialog is kept on the owner; while it exists, a later run does nothing and its
        // message is never shown.
        if (owner.progressDialog == null) {
            owner.progressDialog = new ProgressDialog(owner.activity);
            owner.progressDialog.setTitle(title);
            owner.progressDialog.setMessage(message);
            owner.progressDialog.setIndeterminate(indeterminate);
            owner.progressDialog.setCancelable(false);
            owner.progressDialog.setOnCancelListener(new DialogCancelListener(owner.activity));
            owner.progressDialog.show();
        }
    }
}
