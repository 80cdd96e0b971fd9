/*
 * Keeps one token string in app-private SharedPreferences and puts a biometric or
 * device-credential prompt in front of saving and reading it. Save and delete are moved onto the
 * main thread by runOnMainThread. Saving writes the token only after a successful prompt, and only
 * when no token is stored yet. getBiometricToken makes a background caller wait on a
 * CountDownLatch until a prompt callback on the main executor releases it. Prompts cast the
 * context to FragmentActivity, so the service must be built with an activity.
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

public class BiometricsService {
    /**
     * Save, read, delete and the availability check all share this file and key; a non-null value
     * under KEY_TOKEN is what counts as a stored token.
     */
    private static final String PREFS_NAME = "biometric_prefs";
    private static final String KEY_TOKEN = "token";
    private final Context context;
    private final Executor executor;

    private final Handler mainHandler; // global handler to post Runnable tasks

    // constructor
    public BiometricsService(Context context) {
        this.context = context;
        // The main executor makes every prompt callback run on the main thread, which is why
        // getBiometricToken refuses to wait there.
        this.executor = ContextCompat.getMainExecutor(context);
        this.mainHandler = new Handler(Looper.getMainLooper()); // main thread handler for UI tasks
    }

    /**
     * When called off the main thread the task is only posted, so saveBiometricToken and
     * deleteBiometricToken return before their work has run and report nothing back.
     */
    private void runOnMainThread(Runnable task) {
        if (Looper.getMainLooper().isCurrentThread()) {
            task.run(); // run task directly on main thread
        } else {
            mainHandler.post(task); // post the task to run on the main thread
        }
    }

    public void saveBiometricToken(final String token) {
        runOnMainThread(() -> {
            // An existing token is never overwritten; to replace it, deleteBiometricToken has to
            // run first.
            if (isBiometricTokenAvailable()){
                Log.d(TAG, "A token is already available");
                return;
            }
            if (!isBiometricAvailable()) {
                Log.d(TAG, "Biometric authentication is not available");
                return;
            }

            BiometricPrompt biometricPrompt = getBiometricPrompt(new BiometricCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    // apply() writes to disk asynchronously, but the in-memory value is visible at
                    // once to isBiometricTokenAvailable.
                    getSharedPreferences().edit().putString(KEY_TOKEN, token).apply();
                    Log.d(TAG, "Token saved successfully");
                }
            });

            // Only success is overridden here, so a cancelled, failed or errored prompt stores
            // nothing and only the pass-through callbacks run.
            showBiometricPrompt(biometricPrompt, context.getString(R.string.title_biometric_prompt));
        });
    }

    /**
     * Blocks the caller until the latch is released and returns null on every path except a
     * successful prompt with a stored token. On the main thread it returns null at once.
     */
    public String getBiometricToken() {
        if (Looper.getMainLooper().isCurrentThread()) {
            // The prompt callbacks run on the main thread, so waiting here would never end.
            Log.d(TAG, "getBiometricToken cannot wait on the main thread");
            return null;
        }
        // The one-element array lets the main-thread callback hand its value to the waiting
        // thread; countDown before await returns makes the write visible.
        final String[] tokenHolder = {null};
        final CountDownLatch latch = new CountDownLatch(1);

        runOnMainThread(() -> {
            if (isBiometricAvailable()) {

                if (isBiometricTokenAvailable()){
                    BiometricPrompt biometricPrompt = getBiometricPrompt(new BiometricCallback() {
                        @Override
                        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            tokenHolder[0] = getSharedPreferences().getString(KEY_TOKEN, null);
                            Log.d(TAG, "Token retrieved");
                            // Counting down after the read lets the waiting thread see the token
                            // when it wakes.
                            latch.countDown();
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            // The prompt stays open for a retry, so the caller keeps waiting.
                            super.onAuthenticationFailed();
                            Log.d(TAG, "Authentication failed");
                        }

                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            Log.d(TAG, "Authentication error: " + errString);
                            // Errors, including the user cancelling the prompt, release the caller
                            // with tokenHolder still null.
                            latch.countDown();
                        }
                    });

                    showBiometricPrompt(biometricPrompt, context.getString(R.string.title_biometric_prompt));
                }else {
                    Log.d(TAG, "No token available to retrieve");
                    // Every branch that shows no prompt counts down at once, so await cannot stall
                    // on these paths.
                    latch.countDown();
                }

            } else {
                Log.d(TAG, "Biometric not available");
                latch.countDown();
            }
        });


        try {
            // There is no timeout; the caller resumes only after one of the countDown calls above
            // runs, or on interrupt.
            latch.await(); // Wait for async completion
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and tokenHolder is returned as it stands, null
            // unless a success callback already filled it.
            Thread.currentThread().interrupt();
            Log.d(TAG, "Thread interrupted");
        }

        return tokenHolder[0];
    }

    public void deleteBiometricToken() {
        runOnMainThread(() -> {
            if(isBiometricTokenAvailable()){
                // Removal shows no prompt.
                getSharedPreferences().edit().remove(KEY_TOKEN).apply();
                Log.d(TAG, "Token deleted successfully");
            }else {
                Log.d(TAG, "No token available to delete");
            }
        });
    }

    public boolean isBiometricAvailable() {
        BiometricManager biometricManager = BiometricManager.from(context);
        // canAuthenticate() without arguments; only BIOMETRIC_SUCCESS yields true, and every other
        // status logs a reason and yields false.
        return switch (biometricManager.canAuthenticate()) {
            case BiometricManager.BIOMETRIC_SUCCESS -> true;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> {
                Log.d(TAG, "No biometric hardware available");
                yield false;
            }
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                Log.d(TAG, "No biometric data enrolled");
                yield false;
            }
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                Log.d(TAG, "Biometric hardware currently unavailable");
                yield false;
            }
            default -> {
                Log.d(TAG, "Unknown biometric error");
                yield false;
            }
        };
    }

    public boolean isBiometricTokenAvailable(){
        return getSharedPreferences().getString(KEY_TOKEN, null) != null;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The overrides only call super; the abstract base lets the anonymous subclasses override just
     * the callbacks they need.
     */
    private abstract class BiometricCallback extends BiometricPrompt.AuthenticationCallback {
        @Override
        public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
        }
    }

    private BiometricPrompt getBiometricPrompt(BiometricCallback biometricCallback) {
        // Throws ClassCastException unless the service was built with a FragmentActivity.
        return new BiometricPrompt((FragmentActivity) context, executor, biometricCallback);
    }

    private void showBiometricPrompt(BiometricPrompt biometricPrompt, String title) {
        // With device credentials allowed, the PIN, pattern or password can stand in for a
        // biometric, and no negative button is set.
        biometricPrompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setDeviceCredentialAllowed(true)
                .build()
        );
    }
}
