package com.bralanix.emespy;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Moves the focus of RegistrationKeyPanel to the next key field once this one holds its four
 * digits.
 */
public class KeyWatcher implements TextWatcher {
    private RegistrationKeyPanel panel;
    private EditText edit;

    public KeyWatcher(RegistrationKeyPanel panel, EditText edit) {
        this.panel = panel;
        this.edit = edit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The fields have consecutive ids, so the next one is at id + 1.
        if (s.length() == 4)
            panel.findViewById(edit.getId() + 1).requestFocus();
    }
}
