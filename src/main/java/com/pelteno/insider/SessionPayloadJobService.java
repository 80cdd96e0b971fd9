/*
 * Sends a stored JSON session payload from a background thread and keeps the job open until the
 * send path calls back. f schedules a one-off job with the builder from b. onStartJob starts a
 * thread that runs e and returns true, so the job stays active until c calls jobFinished. e
 * removes the payload key before parsing, so a stored payload is read once whether or not it
 * parses or sends.
 */
package com.pelteno.insider;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Random;

import org.json.JSONObject;

public class SessionPayloadJobService extends JobService {

    final void c(final JobParameters params) {
        try {
            // false tells the scheduler not to run this job again.
            jobFinished(params, false);
            Q1_2.a(R1_2.sessionPayloadServiceIsStopped, 4);
        } catch (Exception exception) {
            U_2.g.D(exception);
        }
    }

    private static JobInfo.Builder b(Context context, long latency) {
        try {
            // nextInt(9000000) gives 0 to 8999999, so ids fall between 1000000 and 9999999.
            int jobId = new Random().nextInt(9000000) + 1000000;

            ComponentName componentName = new ComponentName(
                    context, SessionPayloadJobService.class);

            // latency is in seconds. For example, 10 gives a 10000 ms minimum delay and a 15000 ms
            // override deadline, after which the job runs even if its network requirement is
            // unmet.
            JobInfo.Builder builder = new JobInfo.Builder(jobId, componentName)
                    .setMinimumLatency(latency * 1000L)
                    .setOverrideDeadline((latency + 5L) * 1000L)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

            // setRequiresBatteryNotLow exists only from API 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(false);
            }

            return builder;
        } catch (Exception e) {
            U_2.g.D(e);
            // A null builder makes f skip scheduling.
            return null;
        }
    }

    private void e(final JobParameters params) {
        try {
            final String prefName = e1_2.INSIDER.b();
            SharedPreferences prefs = x0_2.i(getApplicationContext(), prefName);
            n1_2.h = prefs.getBoolean(b1_2.DEBUG_MODE.b(), false);

            final String sessionPayloadPrefKey = b1_2.STORED_LATEST_SESSION_DATA.b();
            final String storedJsonStringData = prefs.getString(sessionPayloadPrefKey, null);
            // Stops early only when nothing is stored and U_2.g.v() is true; otherwise an empty
            // value continues and ends at the not-found branch.
            if ((storedJsonStringData == null || storedJsonStringData.isEmpty()) && U_2.g.v()) {
                Q1_2.a(R1_2.sessionPayloadServiceIsStopped, 4, "SDK is disabled and no stored data");
                c(params);
                return;
            }

            // commit writes synchronously, so the key is gone before parsing or sending starts.
            prefs.edit().remove(sessionPayloadPrefKey).commit();

            JSONObject storedSessionData = null;
            if (storedJsonStringData != null && !storedJsonStringData.isEmpty()) {
                try {
                    storedSessionData = new JSONObject(storedJsonStringData);
                } catch (Exception e) {
                    U_2.g.D(e);
                }
            }

            // A parse failure or an empty object like {} both count as no data, and the job
            // finishes.
            if (storedSessionData == null || storedSessionData.length() <= 0) {
                Q1_2.a(R1_2.sessionPayloadServiceIsRunningButNotFoundStoredData, 4);
                c(params);
                return;
            }

            Q1_2.a(R1_2.sessionPayloadServiceIsRunning, 4);
            Q1_2.a(R1_2.sessionStopRequest, 4, String.valueOf(storedSessionData));

            P0_2 sender = new P0_2(getApplicationContext());
            p1_2 callback = new SessionPayloadJobService$a(this, params);
            // The job stays open here; it finishes only when the callback's a() runs c.
            sender.k(storedSessionData, callback);
        } catch (Exception e) {
            c(params);
            U_2.g.D(e);
        }
    }

    static void f(Context context, long latency) {
        try {
            JobInfo.Builder builder = b(context, latency);
            if (builder != null) {
                JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
                scheduler.schedule(builder.build());
            }
        } catch (Exception e) {
            U_2.g.D(e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            // onStartJob runs on the main thread, so e runs on a new thread; returning true marks
            // the job as still in progress.
            new Thread(() -> e(params)).start();
        } catch (Exception e) {
            c(params);
            U_2.g.D(e);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a job stopped by the system is not rescheduled.
        return false;
    }
}
