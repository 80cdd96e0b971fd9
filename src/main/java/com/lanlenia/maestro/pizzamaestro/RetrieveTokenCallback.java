package com.lanlenia.maestro.pizzamaestro;

import static android.content.ContentValues.TAG;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.CountDownLatch;

/**
 * Releases the waiting getToken on success or on an error that closes the prompt; a rejected
 * attempt leaves the prompt open for a retry. results[0] stays null unless authentication succeeds.
 */
class RetrieveTokenCallback extends BiometricHelper.AuthCallback {
    private final CountDownLatch latch;
    private final String[] results;
    private final BiometricHelper helper;

    RetrieveTokenCallback(BiometricHelper helper, String[] results, CountDownLatch latch) {
        helper.super();
        this.helper = helper;
        this.results = results;
        this.latch = latch;
    }

    @Override
    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
        super.onAuthenticationError(errorCode, errString);
        Log.d(TAG, "Authentication error: " + errString);
        latch.countDown();
    }

    @Override
    public void onAuthenticationFailed() {
        // The prompt stays open for a retry, so the caller keeps waiting.
        super.onAuthenticationFailed();
        Log.d(TAG, "Authentication failed");
    }

    @Override
    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        // Read after authentication, so a token deleted in the meantime yields null.
        results[0] = BiometricHelper.prefsOf(helper).getString("token", null);
        Log.d(TAG, "Token retrieved");
        latch.countDown();
    }
}
