package com.lanlenia.maestro.pizzamaestro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as Android and the web layer would: boots MainActivity through create, start and
 * resume and shows its window (until then the web view runs no script), posts plugin calls to the
 * bridge's androidBridge interface, delivers new intents and stops the activity. Each action
 * returns the scripts the bridge evaluated in the web view, that is, the answers the web layer
 * receives.
 */
final class AppDriver {
    private static final long SETTLE_MILLIS = 10_000;

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    private int nextCallbackId = 1;
    private String lastScript;

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    static AppDriver start() {
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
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

    /** Delivers an intent to the running activity (a deep link or a notification tap). */
    List<String> newIntent(Intent intent) {
        controller.newIntent(intent);
        return settle();
    }

    List<String> stop() {
        controller.pause().stop();
        return settle();
    }

    /**
     * Runs the main looper and waits for the plugin thread until both have nothing left to do, and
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
        try {
            do {
                runMainLooper(scripts);
            } while (!pluginThreadDone.await(5, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < deadline);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        runMainLooper(scripts);
        return scripts;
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
