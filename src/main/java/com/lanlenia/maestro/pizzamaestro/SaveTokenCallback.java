/*
 * Saves the token given to its constructor under "token" only when authentication succeeds. Errors
 * and rejected attempts go to AuthCallback, which only delegates, so nothing is saved then.
 */
package com.lanlenia.maestro.pizzamaestro;

import static android.content.ContentValues.TAG;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

class SaveTokenCallback extends BiometricHelper.AuthCallback {
    private final String token;
    private final BiometricHelper helper;

    SaveTokenCallback(BiometricHelper helper, String token) {
        helper.super();
        this.helper = helper;
        this.token = token;
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        BiometricHelper.prefsOf(helper).edit().putString("token", token).apply();
        Log.d(TAG, "Token saved successfully");
    }
}
