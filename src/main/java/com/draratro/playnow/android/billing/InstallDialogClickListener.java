/*
 * Handles the decline button of the install prompt: it closes the dialog and has the finder's
 * Specification release its receiver.
 */
package com.draratro.playnow.android.billing;

import android.content.DialogInterface;

final class InstallDialogClickListener implements DialogInterface.OnClickListener {
    private ServiceFinder service;

    InstallDialogClickListener(ServiceFinder service) {
        this.service = service;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        service.specification.releaseReceiver();
    }
}
