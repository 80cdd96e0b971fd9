/*
 * d enqueues one prebuilt request under a fixed unique name. doWork reads the same stored session
 * JSON, removes it, and passes it to P0_2.i when it parses into a non-empty object. Every path
 * returns success, so WorkManager never retries a run, even when nothing was sent.
 */
package com.pelteno.insider;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Sends the stored session data in the background by using the {@link Worker} class.
 */
public class SessionPayloadWorker extends Worker {
    /**
     * The worker waits until any connected network is available.
     */
    private static final Constraints b = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build();
    /**
     * One static request is shared by every enqueue and starts at least 12 seconds after it is
     * enqueued.
     */
    private static final OneTimeWorkRequest c = new OneTimeWorkRequest.Builder(SessionPayloadWorker.class)
            .setConstraints(b)
            .setInitialDelay(12L, TimeUnit.SECONDS)
            .build();

    static void c() {
    }

    public SessionPayloadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    static void d(@NonNull Context context) {
        WorkManager
                .getInstance(context)
                .enqueueUniqueWork("__session_payload_worker", ExistingWorkPolicy.KEEP, c);
        Q1_2.a(R1_2.sessionPayloadWorkerScheduled, 4);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        Q1_2.a(R1_2.sessionPayloadWorkerStarted, 4);

        final String prefName = e1_2.INSIDER.b();
        SharedPreferences prefs = x0_2.i(getApplicationContext(), prefName);
        n1_2.h = prefs.getBoolean(b1_2.DEBUG_MODE.b(), false);

        final String sessionPayloadPrefKey = b1_2.STORED_LATEST_SESSION_DATA.b();
        final String storedJsonStringData = prefs.getString(sessionPayloadPrefKey, null);
        if (storedJsonStringData == null || storedJsonStringData.isEmpty()) {
            try {
                // If v() throws, the error is logged and the run continues as if it had returned
                // false.
                if (U_2.g.v()) {
                    Q1_2.a(R1_2.sessionPayloadWorkerStopped, 4, "SDK is disabled and no stored data");
                    return ListenableWorker.Result.success();
                }
            } catch (Exception e) {
                U_2.g.D(e);
            }
        }

        // The key is removed synchronously before parsing, so a payload that fails to parse is
        // discarded and not retried.
        prefs.edit().remove(sessionPayloadPrefKey).commit();

        JSONObject storedSessionData = null;
        if (storedJsonStringData != null && !storedJsonStringData.isEmpty()) {
            try {
                storedSessionData = new JSONObject(storedJsonStringData);
            } catch (Exception e) {
                U_2.g.D(e);
            }
        }

        // Covers empty input, invalid JSON and an empty object alike.
        if (storedSessionData == null || storedSessionData.length() == 0) {
            Q1_2.a(R1_2.sessionPayloadWorkerNothingToSend, 4);
            Q1_2.a(R1_2.sessionPayloadWorkerStopped, 4);
        } else {
            Q1_2.a(R1_2.sessionPayloadWorkerSendingData, 4);
            Q1_2.a(R1_2.sessionStopRequest, 4, storedJsonStringData);

            P0_2 sessionSender = new P0_2(getApplicationContext());
            // Sent on the worker's own background thread; the stopped event is logged after this
            // call returns.
            sessionSender.i(storedSessionData);

            Q1_2.a(R1_2.sessionPayloadWorkerStopped, 4);
        }

        return ListenableWorker.Result.success();
    }
}
