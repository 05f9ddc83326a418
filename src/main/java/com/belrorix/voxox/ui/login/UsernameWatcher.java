package com.belrorix.voxox.ui.login;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the username error left by the last login attempt as soon as the name is edited.
 */
class UsernameWatcher implements TextWatcher {
    final LoginActivity activity;

    UsernameWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.usernameField.setError(null);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
