/*
 * Enables a submit button only while both of two text fields are non-empty, re-checking on every
 * text change.
 */
package com.norvavo.android.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

public class RequiredFieldsWatcher implements TextWatcher {
    EditText firstField;
    EditText secondField;
    Button submitButton;

    public RequiredFieldsWatcher(EditText firstField, EditText secondField, Button submitButton) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.submitButton = submitButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //Do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads both fields rather than the changed text s, so one watcher can be attached to both
        // fields. Example: if the first holds a and the second is empty, the button stays
        // disabled.
        boolean stateCondition1 = !TextUtils.isEmpty(firstField.getText());
        boolean stateCondition2 = !TextUtils.isEmpty(secondField.getText());
        submitButton.setEnabled(stateCondition1 && stateCondition2);
    }

    @Override
    public void afterTextChanged(Editable s) {
        //Do nothing
    }
}
