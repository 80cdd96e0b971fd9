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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
 * <li>{"do":"sdk","call":"startWithConfiguration","appKey":"...","verbose":true,
 * "experimentalForceQuitVideoRecoveryEnabled":true}: a call to the recording SDK's public facade, by
 * name (the last option records the video crash-safe); the SDK's lifecycle states are printed as they change.</li>
 * <li>{"do":"touch","gesture":"tap|doubleTap|longPress|rageTap","x":..,"y":..} ("taps": how many
 * quick taps a rage tap is, 6 by default) or {"do":"touch","gesture":"swipe","x":..,"y":..,"toX":..,
 * "toY":..}: touches dispatched to the activity's window as the device dispatches them;
 * {"do":"sdk","call":"tagScreenName","name":"..."}: the screen is named by hand;
 * {"do":"gestures"}: the session's screens so far, each with the gestures made on it, and its rage taps.</li>
 * <li>{"do":"sdk","call":"setUserIdentity","identity":"..."}, {"do":"sdk","call":"setUserProperty"
 * (or "setSessionProperty"),"key":"...","value":...}, {"do":"sdk","call":"logException","message":"...",
 * "properties":{...}}, {"do":"sdk","call":"optOutOverall","optOut":true|false},
 * {"do":"sdk","call":"allowShortBreakForAnotherApp","allow":true|false},
 * {"do":"sdk","call":"disableCrashHandling","disable":true|false} and
 * {"do":"sdk","call":"setRecordingPaused","paused":true|false}: the facade's other calls.</li>
 * <li>{"do":"crash","message":"..."}: an uncaught exception on the main thread, delivered to the
 * thread's default handler as the platform's looper does; {"do":"blockMainThread","seconds":6}:
 * the main thread is busy that long; {"do":"sessionData"}: the identity, properties, exception,
 * ANR and crash reports of each session data file the backend stored since the last such step.</li>
 * <li>{"do":"watch","seconds":4}: the user looks at the app that long (real time, the main looper
 * running), so the running session records its frames; {"do":"video"}: the last session's video
 * file read back with JCodec: size, top-level boxes, frame count and size, its first frame decoded.</li>
 * <li>{"do":"gpsTime","utcMillis":...}, {"do":"codec","codec":"BASE64","text":"..."} (or "decode"),
 * {"do":"http","method":"POST","path":"...","body":{...}} and {"do":"ipc","bundle":{...}}: the SDK's small helpers (GPS week time, the text codecs, its plain
 * HTTP request/response parser against the backend stand-in, the receiver proxy's bundle).</li>
 * <li>{"do":"sdk","call":"startWithConfiguration",...,"occlusions":[{"type":"overlay"|"blur"|
 * "occludeAllTextFields","screens":[...],"excludeMentionedScreens":false,"color":...,"radius":...}]}:
 * the start with occlusions in its configuration; {"do":"sdk","call":"applyOcclusionRects","rects":
 * [[left,top,right,bottom]]}, {"do":"sdk","call":"occludeView","view":"action_bar_root","blockGestures":true}
 * and {"do":"sdk","call":"removeOcclusion","view":"action_bar_root"} (a view by its id name): the facade's
 * occlusion calls (with blockGestures, the occluded view's gestures are not recorded);
 * {"do":"frames","seconds":1,"at":[[x,y],..]}: the user
 * watches for that long, then the frames that reached the video encoder since the last such step are
 * printed (the count so far; each run of alike frames with its size and its colour at the points).</li>
 * <li>{"do":"sdk","call":"stopSessionAndUploadData"|"startNewSession"|"cancelCurrentSession"}: the
 * session ends by hand and uploads, a new one starts, or it ends without upload and the backend is
 * told; {"do":"stop"} also ends the session (the app in the background) and {"do":"resume"} brings
 * the user back (the activity restarts; a new session starts); {"do":"backend","refuse":true|false}:
 * the backend stand-in refuses every request (503) from now on, or takes them again;
 * {"do":"stored"}: once uploads in flight have landed, what the stand-in stored by session id (each
 * file and its size; a data file's events, screens with their gestures, and gestures) and the
 * sessions it was told were cancelled.</li>
 * </ul>
 * Run: mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false -Dsteps=examples/tour.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // frames are drawn for real (the capture reads their pixels)
@Config(shadows = PlatformMp4Muxer.class) // the device's MP4 muxer, which the crash-safe video's remux uses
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
        if (GestureSteps.INSTANCE.handles(action)) return GestureSteps.INSTANCE.run(app, step);
        if (SessionSteps.INSTANCE.handles(action)) return SessionSteps.INSTANCE.run(app, step);
        if (ReportSteps.INSTANCE.handles(action)) return ReportSteps.INSTANCE.run(app, step);
        if (VideoSteps.INSTANCE.handles(action)) return VideoSteps.INSTANCE.run(app, step);
        if (LeafSteps.INSTANCE.handles(action)) return LeafSteps.INSTANCE.run(step, SdkDriver.getCurrent());
        if (CaptureSteps.INSTANCE.handles(action)) return CaptureSteps.INSTANCE.run(app, step);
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
                SdkDriver.getCurrent().settle(); // the SDK's background stop runs on its own threads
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
