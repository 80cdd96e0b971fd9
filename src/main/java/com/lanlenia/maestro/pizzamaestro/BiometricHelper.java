/*
 * Stores one string token in app-private shared preferences and returns it only after a biometric
 * or device-credential prompt succeeds. Each public call is moved onto the main thread by
 * runOnMainThread. storeToken and fetchToken check availability and the stored token before
 * opening a prompt with SaveTokenCallback or RetrieveTokenCallback. Those callbacks read and write
 * the same "biometric_prefs" file through prefsOf. getToken turns the asynchronous prompt into a
 * blocking result with a one-count latch, which either fetchToken's early exits or the callback
 * release.
 */
package com.lanlenia.maestro.pizzamaestro;

import static android.content.ContentValues.TAG;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

public class BiometricHelper {

    private final Context context;
    /**
     * Main-thread executor, so prompt callbacks run on the main thread and never on the thread
     * blocked in getToken.
     */
    private final Executor executor;
    /**
     * Posts work to the main looper when a public method is called from another thread.
     */
    private final Handler handler;

    public BiometricHelper(Context context) {
        this.context = context;
        this.executor = ContextCompat.getMainExecutor(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Only BIOMETRIC_SUCCESS yields true; each other code, including unlisted ones, logs a reason
     * and falls through to false.
     */
    public boolean isBiometricAvailable() {
        BiometricManager biometricManager = BiometricManager.from(context);
        switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return true;

            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                Log.d(TAG, "No biometric data enrolled");
                break;

            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                Log.d(TAG, "Biometric hardware currently unavailable");
                break;

            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                Log.d(TAG, "No biometric hardware available");
                break;

            default:
                Log.d(TAG, "Unknown biometric error");
                break;
        }
        return false;
    }

    public void saveToken(String token) {
        // Returns before anything is stored; the write happens later in SaveTokenCallback, and
        // only if the prompt succeeds.
        runOnMainThread(() -> storeToken(token));
    }

    /**
     * Blocks the calling thread until fetchToken or a prompt outcome releases the latch. Returns
     * null when biometrics are unavailable, no token is stored, authentication does not succeed,
     * the wait is interrupted, or it is called on the main thread.
     */
    public String getToken() {
        if (Looper.getMainLooper().isCurrentThread()) {
            // The prompt callbacks run on the main thread, so waiting here would never end.
            Log.d(TAG, "getToken cannot wait on the main thread");
            return null;
        }
        // A single-element array lets the main-thread callback hand its value to this thread,
        // which reads it after the latch opens.
        final String[] result = {null};
        // Count of one: whichever of fetchToken's early exits or the callback runs first releases
        // the wait.
        CountDownLatch latch = new CountDownLatch(1);

        runOnMainThread(() -> fetchToken(result, latch));

        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; result[0] is returned as it stands,
            // usually still null.
            Thread.currentThread().interrupt();
            Log.d(TAG, "Thread interrupted");
        }

        return result[0];
    }

    public void deleteToken() {
        // Deleting needs no prompt; it only removes the preference.
        runOnMainThread(this::deleteStoredToken);
    }

    private void storeToken(String token) {
        // An existing token is never overwritten, so replacing it requires deleteToken first.
        if (hasToken()) {
            Log.d(TAG, "A token is already available");
            return;
        }

        if (!isBiometricAvailable()) {
            Log.d(TAG, "Biometric authentication is not available");
            return;
        }

        BiometricPrompt biometricPrompt = createPrompt(new SaveTokenCallback(this, token));
        authenticate(biometricPrompt, context.getString(StringResources.titleRes));
    }

    private void fetchToken(String[] result, CountDownLatch latch) {
        if (!isBiometricAvailable()) {
            Log.d(TAG, "Biometric not available");
            // Each early exit counts down; without it getToken would wait forever.
            latch.countDown();
            return;
        }

        if (hasToken()) {
            BiometricPrompt biometricPrompt = createPrompt(new RetrieveTokenCallback(this, result, latch));
            authenticate(biometricPrompt, context.getString(StringResources.titleRes));
        } else {
            Log.d(TAG, "No token available to retrieve");
            latch.countDown();
        }
    }

    private void deleteStoredToken() {
        if (hasToken()) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following hasToken already sees the removal.
            getPrefs().edit().remove("token").apply();
            Log.d(TAG, "Token deleted successfully");
        } else {
            Log.d(TAG, "No token available to delete");
        }
    }

    public boolean hasToken() {
        // Presence means the "token" key holds a non-null string; an empty string still counts as
        // a token.
        return getPrefs().getString("token", null) != null;
    }

    private void runOnMainThread(Runnable runnable) {
        // On the main thread the work runs inline, so its checks finish before the public call
        // returns; otherwise it is queued and runs later.
        if (Looper.getMainLooper().isCurrentThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    private BiometricPrompt createPrompt(AuthCallback callback) {
        // The cast requires the helper's context to be a FragmentActivity; any other context
        // throws ClassCastException here.
        return new BiometricPrompt(
                (FragmentActivity) context,
                executor,
                callback
        );
    }

    private void authenticate(BiometricPrompt prompt, String title) {
        prompt.authenticate(
                new BiometricPrompt.PromptInfo.Builder()
                        .setTitle(title)
                        .setDeviceCredentialAllowed(true)
                        .build()
        );
    }

    /**
     * Package-level access lets the callbacks in their own files reach the private preferences.
     */
    static SharedPreferences prefsOf(BiometricHelper helper) {
        return helper.getPrefs();
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences("biometric_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Inner class, so subclasses are built with helper.super(); its overrides only delegate to the
     * base class.
     */
    abstract class AuthCallback extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }

    }
}
