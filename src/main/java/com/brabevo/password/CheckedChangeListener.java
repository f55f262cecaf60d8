/*
 * Forwards the show-password checkbox's state to the dialog fragment, which switches the field
 * between visible and masked password input while keeping the cursor selection.
 */
package com.brabevo.password;

import android.widget.CompoundButton;
import android.widget.EditText;

class CheckedChangeListener implements
        CompoundButton.OnCheckedChangeListener {

    final EditText editText;
    final PasswordDialogFragment fragment;

    CheckedChangeListener(PasswordDialogFragment fragment, EditText editText) {
        this.fragment = fragment;
        this.editText = editText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        fragment.applyPasswordVisibility(editText, isChecked);
    }
}
