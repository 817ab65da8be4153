/*
 * Shows a non-cancelable alert dialog for a SelectPresenter when run, using the presenter's
 * context and its static OK and Cancel labels.
 */
package com.draratro.playnow.android.billing;

import android.app.AlertDialog;
import android.content.DialogInterface;

final class AlertDialogRunner implements Runnable {
    private SelectPresenter owner;
    private final String title;
    private final String message;
    private final DialogInterface.OnClickListener positiveListener;
    private final DialogInterface.OnClickListener negativeListener;

    AlertDialogRunner(SelectPresenter owner, String title, String message,
                      DialogInterface.OnClickListener okClickListener,
                      DialogInterface.OnClickListener cancelClickListener) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        positiveListener = okClickListener;
        negativeListener = cancelClickListener;
    }

    @Override
    public final void run() {
        try {
            // The builder lives on the presenter and is created only once, so a later run keeps
            // the first title and message and only sets buttons again.
            if (owner.dialogBuilder == null) {
                owner.dialogBuilder=
                        new AlertDialog.Builder(owner.context)
                                .setTitle(title).setMessage(message).setCancelable(false);
            }
            // A null listener leaves that button off, or keeps a button that an earlier run set on
            // the shared builder.
            if (positiveListener != null) {
                owner.dialogBuilder.setPositiveButton(SelectPresenter.okLabel, positiveListener);
            }
            if (negativeListener != null) {
                owner.dialogBuilder.setNegativeButton(SelectPresenter.cancelLabel, negativeListener);
            }
            owner.dialogBuilder.show();
        } catch (Exception e) {
            // Failures to build or show are only logged, so the caller gets no signal.
            BillingLog.logException(e);
        }
    }
}
