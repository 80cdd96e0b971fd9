package com.lanlenia.maestro.pizzamaestro;

import static android.content.ContentValues.TAG;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import java.util.concurrent.CountDownLatch;

/**
 * Releases the waiting getToken on the first outcome of any kind. results[0] stays null unless
 * authentication succeeds.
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
        // A single rejected attempt already releases the caller with null, even though the prompt
        // stays open.
        super.onAuthenticationFailed();
        Log.d(TAG, "Authentication failed");
        latch.countDown();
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
