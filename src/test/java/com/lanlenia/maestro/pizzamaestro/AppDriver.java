package com.lanlenia.maestro.pizzamaestro;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.getcapacitor.MessageHandler;
import com.google.firebase.messaging.RemoteMessage;
import com.uxcam.UXCamContentProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/**
 * Drives the app as Android and the web layer would: boots MainActivity through create, start and
 * resume and shows its window (until then the web view runs no script), posts plugin calls to the
 * bridge's androidBridge interface, delivers new intents and stops the activity. Each action
 * returns the scripts the bridge evaluated in the web view, that is, the answers the web layer
 * receives.
 */
public final class AppDriver {
    private static final long SETTLE_MILLIS = 10_000;
    /** How long the plugin thread may wait inside a call, with the main thread idle, before the
     * call counts as waiting for something outside the app (the fingerprint sensor). */
    private static final long BLOCKED_MILLIS = 300;

    /** WorkManager's executor, as the host configures it; it counts the work it is running. */
    private static final CountingExecutor BACKGROUND = new CountingExecutor();

    final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    private int nextCallbackId = 1;
    private String lastScript;
    private volatile Thread pluginThread;
    /** When each JobScheduler job of the app was first seen pending (uptime). */
    private final Map<Integer, Long> jobsSeenAt = new HashMap<>();

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    public static AppDriver start() {
        enrolFingerprint(true);
        SessionSteps.deviceOnWifi();
        ReportSteps.installPlatformHandler();
        initWorkManager();
        // Android creates the app's content providers as its process starts, before any activity.
        Robolectric.setupContentProvider(UXCamContentProvider.class, "com.lanlenia.maestro.pizzamaestro.UXCamContentProvider");
        // As on a device, an activity's context is tied to its display (its rotation, its size).
        System.setProperty("robolectric.createActivityContexts", "true");
        // The window manager gives the resumed activity's window the input focus, as on a device.
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true));
        // An app has one JobScheduler, whichever of its contexts asks for it.
        ((ShadowContextImpl) Shadow.extract(driver.activity.getBaseContext())).setSystemService(Context.JOB_SCHEDULER_SERVICE,
                RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class));
        driver.activity.getBridge().execute(() -> driver.pluginThread = Thread.currentThread());
        driver.settle();
        return driver;
    }

    WebView webView() {
        return activity.getBridge().getWebView();
    }

    /** Posts a plugin call the way the web layer does, and returns the bridge's answers. */
    List<String> call(String pluginId, String methodName, JSONObject options) {
        JSONObject message = new JSONObject();
        try {
            message.put("callbackId", String.valueOf(nextCallbackId++));
            message.put("pluginId", pluginId);
            message.put("methodName", methodName);
            message.put("options", options == null ? new JSONObject() : options);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        MessageHandler handler = (MessageHandler) shadowOf(webView()).getJavascriptInterface("androidBridge");
        handler.postMessage(message.toString());
        return settle();
    }

    List<String> call(String methodName, String optionsJson) {
        try {
            return call("pgPlugin", methodName, new JSONObject(optionsJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The message a fromNative script hands to the web layer. */
    static JSONObject message(String script) {
        try {
            return new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
        } catch (JSONException e) {
            throw new IllegalArgumentException(script, e);
        }
    }

    /** The messages logged under a tag so far. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Delivers an intent to the running activity (a deep link or a notification tap). */
    List<String> newIntent(Intent intent) {
        controller.newIntent(intent);
        return settle();
    }

    /**
     * Initialises WorkManager as the app's startup provider does, with the host's executors; each
     * start is a new process, so it replaces an instance left by an earlier start.
     */
    private static void initWorkManager() {
        Configuration configuration = new Configuration.Builder().setExecutor(BACKGROUND).setTaskExecutor(BACKGROUND).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
    }

    /**
     * Lets time pass: delayed work on the main thread runs, the JobScheduler starts each job of
     * the app whose minimum latency has passed, and WorkManager runs the work that has become due.
     */
    public List<String> waitFor(long seconds) {
        List<String> scripts = new ArrayList<>(settle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        scripts.addAll(settle());
        JobScheduler scheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            if (SystemClock.uptimeMillis() >= jobsSeenAt.get(job.getId()) + job.getMinLatencyMillis()
                    && isAppService(job)) {
                scheduler.cancel(job.getId());
                runJob(job);
                scripts.addAll(settle());
            }
        }
        return scripts;
    }

    private boolean isAppService(JobInfo job) {
        try {
            activity.getPackageManager().getServiceInfo(job.getService(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts a job's service as the JobScheduler does, and waits until the job is finished. */
    private void runJob(JobInfo job) {
        JobService service;
        try {
            service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName())
                    .asSubclass(JobService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        JobParameters parameters = new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null);
        service.onStartJob(parameters);
        ShadowJobService shadow = Shadow.extract(service);
        long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
        while (!shadow.getIsJobFinished() && System.currentTimeMillis() < deadline) {
            runMainLooper(new ArrayList<>());
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5));
        }
    }

    /** Whether the device has a fingerprint enrolled (biometrics available). */
    static void enrolFingerprint(boolean enrolled) {
        BiometricManager manager = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(manager)).setCanAuthenticate(enrolled);
    }

    /** The sensor's answer to the prompt on screen: success, failure (one rejected finger) or error. */
    List<String> answerPrompt(String answer) {
        switch (answer) {
            case "success":
                ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
                break;
            case "failure":
                ShadowBiometricPrompt.failCurrentSessionOnce();
                break;
            case "error":
                ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                        BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled by the user");
                break;
            default:
                throw new IllegalArgumentException("Unknown sensor answer: " + answer);
        }
        return settle();
    }

    /**
     * A push message as the messaging host hands it to the app's messaging service: the message id,
     * its data, and the notification part (title, body, click_action, link), if any.
     */
    List<String> push(String messageId, Map<String, String> data, Map<String, String> notification) {
        Bundle bundle = new Bundle();
        if (messageId != null) {
            bundle.putString("google.message_id", messageId);
        }
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        if (!notification.isEmpty()) {
            bundle.putString("gcm.n.e", "1");
            for (Map.Entry<String, String> entry : notification.entrySet()) {
                bundle.putString("gcm.n." + entry.getKey(), entry.getValue());
            }
        }
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        return settle();
    }

    /** The launcher entries (activity aliases) that are enabled, as the launcher sees them. */
    List<String> launcherEntries() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(activity.getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(launcher, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    List<String> stop() {
        controller.pause().stop();
        return settle();
    }

    /**
     * Runs the main looper and waits for the plugin thread until both have nothing left to do, or
     * until the plugin thread waits on something that only the outside world can give, and
     * collects each script evaluated in the web view meanwhile.
     */
    List<String> settle() {
        List<String> scripts = new ArrayList<>();
        long deadline = System.currentTimeMillis() + SETTLE_MILLIS;
        CountDownLatch pluginThreadDone = new CountDownLatch(1);
        if (activity.getBridge() != null) {
            activity.getBridge().execute(pluginThreadDone::countDown);
        } else {
            pluginThreadDone.countDown();
        }
        long blockedSince = -1;
        try {
            do {
                runMainLooper(scripts);
                if (pluginThreadDone.await(5, TimeUnit.MILLISECONDS)) {
                    break;
                }
                Thread thread = pluginThread;
                boolean waiting = thread != null && (thread.getState() == Thread.State.WAITING
                        || thread.getState() == Thread.State.TIMED_WAITING);
                long now = System.currentTimeMillis();
                if (!waiting) {
                    blockedSince = -1;
                } else if (blockedSince < 0) {
                    blockedSince = now;
                } else if (now - blockedSince > BLOCKED_MILLIS) {
                    break;
                }
            } while (System.currentTimeMillis() < deadline);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        runMainLooper(scripts);
        while (BACKGROUND.busy() && System.currentTimeMillis() < deadline) {
            runMainLooper(scripts);
            LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(5));
        }
        runMainLooper(scripts);
        for (JobInfo job : RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class).getAllPendingJobs()) {
            jobsSeenAt.putIfAbsent(job.getId(), SystemClock.uptimeMillis());
        }
        return scripts;
    }

    /**
     * Runs tasks on a thread pool; busy while a task runs and for a short quiet time after the last
     * one, since one task often hands on to the next.
     */
    private static final class CountingExecutor implements Executor {
        private static final long QUIET_MILLIS = 200;
        private final ExecutorService pool = Executors.newCachedThreadPool();
        private final AtomicInteger running = new AtomicInteger();
        private volatile long lastActive;

        @Override
        public void execute(Runnable task) {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    lastActive = System.currentTimeMillis();
                    running.decrementAndGet();
                }
            });
        }

        boolean busy() {
            return running.get() > 0 || System.currentTimeMillis() - lastActive < QUIET_MILLIS;
        }
    }

    private void runMainLooper(List<String> scripts) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            main.runOneTask();
            if (activity.getBridge() == null) {
                continue;
            }
            String script = ((ShadowWebView) shadowOf(webView())).getLastEvaluatedJavascript();
            if (script != null && !script.equals(lastScript)) {
                scripts.add(script);
                lastScript = script;
            }
        }
    }
}
