/*
 * Buttons are only available from getButton after the dialog is shown, so the positive button is
 * captured here, stored on the fragment and disabled.
 */
package com.brabevo.password;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

class DialogShowListener implements DialogInterface.OnShowListener {
    final PasswordDialogFragment fragment;

    DialogShowListener(PasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        AlertDialog d = (AlertDialog) dialog;
        fragment.okButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
        fragment.okButton.setEnabled(false);
    }
}
