package com.brabevo.password;

/**
 * Callback for password entered in PasswordDialogFragment
 */
public interface PasswordCallback {

    /**
     * This method is called whenever a password is submitted.
     *
     * @param dialog   the dialog in which the password was entered
     * @param password the password entered
     */
    void onPasswordSubmitted(PasswordDialogFragment dialog, char[] password);
}
