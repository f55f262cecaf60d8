package com.brabevo.password;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables OK while the password field holds text and disables it while the field is empty.
 */
class PasswordTextWatcher implements TextWatcher {

    final PasswordDialogFragment fragment;

    PasswordTextWatcher(PasswordDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button exists only once the dialog is shown (DialogShowListener keeps it).
        if (fragment.okButton != null) {
            fragment.okButton.setEnabled(s.length() > 0);
        }
    }
}
