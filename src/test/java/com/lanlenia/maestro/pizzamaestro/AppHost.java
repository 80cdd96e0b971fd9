package com.lanlenia.maestro.pizzamaestro;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.pelteno.insider.InsiderHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's start: Robolectric plays Android. Boots MainActivity, then runs the steps file named by
 * the system property "steps" (a JSON array) and prints what the bridge hands to the web layer for
 * each step; the log goes to standard output as it is written. Steps:
 * <ul>
 * <li>{"do":"call","plugin":"pgPlugin","method":"...","options":{...}}: a plugin call as the web
 * layer posts it ("plugin" defaults to pgPlugin; "addListener" with {"eventName":...} adds a
 * listener, whose events are printed as they come);</li>
 * <li>{"do":"newIntent","data":"a deep link","extras":{...}}: an intent delivered to the running
 * activity, a deep link or a notification tap;</li>
 * <li>{"do":"stop"}: the activity is paused and stopped, as when the user leaves the app.</li>
 * <li>{"do":"sensor","enrolled":false} or {"do":"sensor","answer":"success|failure|error"}: the
 * fingerprint sensor; the device starts with a fingerprint enrolled, and an answer goes to the
 * prompt on screen;</li>
 * <li>{"do":"push","id":"...","data":{...},"notification":{"title":...,"body":...}}: a push message,
 * handed to the app's messaging service as the messaging host hands it;</li>
 * <li>{"do":"sms","value":"..."}: a received SMS value, passed to the plugin's onNewSMS.</li>
 * <li>{"do":"insiderSession","payload":{...},"send":"job","latency":5} (or "send":"worker"): the
 * marketing SDK stores its session payload and schedules its sending through the JobScheduler job
 * or the WorkManager worker;</li>
 * <li>{"do":"wait","seconds":15}: time passes; due jobs and work run;</li>
 * <li>{"do":"geofences","locations":[{"identifier":...,"latitude":...,"longitude":...,"radius":...}]}
 * and {"do":"removeGeofences"}: the marketing SDK registers or removes its geofences.</li>
 * <li>{"do":"sdk","call":"startWithConfiguration","appKey":"...","verbose":true}: a call to the
 * recording SDK's public facade, by name; the SDK's lifecycle states are printed as they change.</li>
 * </ul>
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=examples/tour.json
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        String stepsFile = System.getProperty("steps");
        if (stepsFile == null) {
            throw new IllegalArgumentException("Name a steps file: -Dsteps=examples/tour.json");
        }
        JSONArray steps = new JSONArray(new String(Files.readAllBytes(Paths.get(stepsFile)), StandardCharsets.UTF_8));
        ShadowLog.stream = System.out;

        System.out.println("== starting MainActivity");
        AppDriver app = AppDriver.start();
        SdkDriver sdk = SdkDriver.start();
        System.out.println("== recording SDK backend (stand-in) at " + sdk.getBackend().baseUrl());
        System.out.println("== MainActivity resumed; bridge plugins loaded: pgPlugin="
                + (app.activity.getBridge().getPlugin("pgPlugin") != null));

        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println();
            System.out.println("== step " + (i + 1) + ": " + step);
            print(step.getString("do").equals("sdk") ? sdk.call(step) : run(app, step));
        }
        System.out.println("== done");
    }

    private static List<String> run(AppDriver app, JSONObject step) throws Exception {
        String action = step.getString("do");
        switch (action) {
            case "call":
                return app.call(step.optString("plugin", "pgPlugin"), step.getString("method"), step.optJSONObject("options"));
            case "newIntent":
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (step.has("data")) {
                    intent.setData(Uri.parse(step.getString("data")));
                }
                for (Map.Entry<String, String> extra : toMap(step.optJSONObject("extras")).entrySet()) {
                    intent.putExtra(extra.getKey(), extra.getValue());
                }
                return app.newIntent(intent);
            case "stop":
                List<String> answers = app.stop();
                System.out.println("<< launcher entries enabled: " + app.launcherEntries());
                return answers;
            case "sensor":
                if (step.has("enrolled")) {
                    app.enrolFingerprint(step.getBoolean("enrolled"));
                }
                return step.has("answer") ? app.answerPrompt(step.getString("answer")) : app.settle();
            case "push":
                return app.push(step.optString("id", null), toMap(step.optJSONObject("data")),
                        toMap(step.optJSONObject("notification")));
            case "insiderSession":
                InsiderHost.storeSessionPayload(app.activity, step.getJSONObject("payload").toString());
                if (step.getString("send").equals("job")) {
                    InsiderHost.scheduleJob(app.activity, step.getLong("latency"));
                } else {
                    InsiderHost.scheduleWorker(app.activity);
                }
                return app.settle();
            case "wait":
                return app.waitFor(step.getLong("seconds"));
            case "geofences":
                ArrayList<Location> locations = new ArrayList<>();
                JSONArray places = step.getJSONArray("locations");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject place = places.getJSONObject(i);
                    Location location = new Location("insider");
                    location.setLatitude(place.getDouble("latitude"));
                    location.setLongitude(place.getDouble("longitude"));
                    Bundle placeExtras = new Bundle();
                    placeExtras.putString("identifier", place.getString("identifier"));
                    placeExtras.putInt("radius", place.getInt("radius"));
                    location.setExtras(placeExtras);
                    locations.add(location);
                }
                System.out.println("<< geofences initialised: "
                        + InsiderHost.buildGeofences(app.activity.getApplicationContext(), app.activity, locations));
                return app.settle();
            case "removeGeofences":
                InsiderHost.removeGeofences();
                return app.settle();
            case "sms":
                myCustomPlugin.onNewSMS(step.getString("value"));
                return app.settle();
            default:
                throw new IllegalArgumentException("Unknown step: " + action);
        }
    }

    private static Map<String, String> toMap(JSONObject object) throws Exception {
        Map<String, String> map = new LinkedHashMap<>();
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        }
        return map;
    }

    private static void print(List<String> answers) {
        if (answers.isEmpty()) {
            System.out.println("<< (no answer to the web layer)");
        }
        for (String answer : answers) {
            System.out.println("<< " + answer);
        }
    }
}
