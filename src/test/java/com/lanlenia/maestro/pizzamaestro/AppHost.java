package com.lanlenia.maestro.pizzamaestro;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.List;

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
        System.out.println("== MainActivity resumed; bridge plugins loaded: pgPlugin="
                + (app.activity.getBridge().getPlugin("pgPlugin") != null));

        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println();
            System.out.println("== step " + (i + 1) + ": " + step);
            print(run(app, step));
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
                JSONObject extras = step.optJSONObject("extras");
                if (extras != null) {
                    for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        intent.putExtra(key, extras.getString(key));
                    }
                }
                return app.newIntent(intent);
            case "stop":
                return app.stop();
            default:
                throw new IllegalArgumentException("Unknown step: " + action);
        }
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
