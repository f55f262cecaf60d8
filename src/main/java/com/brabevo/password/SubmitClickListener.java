/*
 * Handles the dialog's OK button by passing the typed password to the fragment's listener;
 * AlertDialog then dismisses itself.
 */
package com.brabevo.password;

import android.content.DialogInterface;

class SubmitClickListener implements DialogInterface.OnClickListener {

    final PasswordDialogFragment fragment;

    SubmitClickListener(PasswordDialogFragment fragment) {

        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        fragment.submitPassword();
    }
}
