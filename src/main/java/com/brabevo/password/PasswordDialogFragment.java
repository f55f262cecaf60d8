package com.brabevo.password;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brabevo.securevideos.R;

/**
 * Dialog that reads a password and hands it to a PasswordCallback as a char array. The OK button
 * stays disabled when the dialog is first shown.
 */
public class PasswordDialogFragment extends DialogFragment {

    public static final String TAG = PasswordDialogFragment.class.getSimpleName();

    /**
     * The parent fragment or activity, which must implement this interface to receive the password
     */
    private PasswordCallback listener;

    /**
     * The OK button of the dialog
     */
    Button okButton;

    public static PasswordDialogFragment newInstance() {
        return new PasswordDialogFragment();
    }


    /**
     * Read password in {@link EditText} and pass it to {@link #listener}
     */
    final void submitPassword() {
        // Assumes the dialog is built by onCreateDialog(), so findViewById finds the password
        // field with id text1.
        AlertDialog dialog = (AlertDialog) getDialog();
        EditText editText = (EditText) dialog.findViewById(android.R.id.text1);
        Editable text = editText.getText();
        // Copies the text into a char array so the listener gets characters and not a String. An
        // empty field gives a zero-length array.
        char[] password = new char[text.length()];
        text.getChars(0, text.length(), password, 0);
        // Throws a NullPointerException if called after onDetach() has cleared the listener.
        listener.onPasswordSubmitted(this, password);
    }

    private void setupViews(View view) {
        EditText editText = (EditText) view.findViewById(android.R.id.text1);
        editText.addTextChangedListener(new PasswordTextWatcher(this));
        editText.setOnEditorActionListener(new EditorActionListener(this));
        CheckBox showPasswordView = (CheckBox) view.findViewById(R.id.checkBox);
        showPasswordView.setOnCheckedChangeListener(new CheckedChangeListener(
                this, editText));
        // Applies the initial checkbox state once, because the change listener only fires on later
        // toggles.
        applyPasswordVisibility(editText, showPasswordView.isChecked());
    }


    /**
     * Apply an input type to an {@link EditText} but keep its selection.
     *
     * @param editText    The {@link EditText} to apply to
     * @param inputTypeId The input type id
     */
    private void applyInputType(EditText editText, int inputTypeId) {
        // Changing the input type can move the cursor, so the selection is saved first and
        // restored afterwards.
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        editText.setInputType(inputTypeId);
        editText.setSelection(start, end);
    }

    void applyPasswordVisibility(EditText et, boolean show) {
        // Both variants keep TYPE_CLASS_TEXT. Only the variation changes whether the characters
        // are masked.
        final int inputType = show ? (
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD |
                        InputType.TYPE_CLASS_TEXT)
                : (InputType.TYPE_TEXT_VARIATION_PASSWORD |
                InputType.TYPE_CLASS_TEXT);
        applyInputType(et, inputType);
    }

    /**
     * Takes the parent fragment, or else the activity, as the password listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A parent fragment takes priority over the activity. Whichever is used must implement
        // PasswordCallback, otherwise the cast throws ClassCastException.
        Fragment parentFrag = getParentFragment();
        if (parentFrag != null) {
            this.listener = (PasswordCallback) parentFrag;
        } else {
            this.listener = (PasswordCallback) activity;
        }
    }


    /**
     * Builds the password dialog shown by the fragment
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Build the dialog and set up the button click handlers
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Passing a null root is acceptable here because the view becomes the dialog's custom
        // view.
        View view = inflater.inflate(R.layout.dialog_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("Enter password")
                .setView(view)
                        // Add action buttons
                .setPositiveButton(android.R.string.ok, new SubmitClickListener(this));
        AlertDialog dialog =
                builder.create();
        // Allows customization of title
        Bundle args = getArguments();
        if (args != null && args.containsKey("title")) {
            dialog.setTitle(args.getString("title"));
        }
        // The OK button only exists once the dialog is shown, so it is fetched in the show
        // listener.
        dialog.setOnShowListener(new DialogShowListener(this));
        // Touching outside the dialog does not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        setupViews(view);
        return dialog;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the parent so it is not held after detach.
        listener = null;
    }

}
