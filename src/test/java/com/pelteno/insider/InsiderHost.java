package com.pelteno.insider;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import java.util.ArrayList;

/**
 * The marketing SDK's core, which is not part of the app, reaches its components through these
 * package-level entry points; the start and the tests call them the same way.
 */
public final class InsiderHost {
    private InsiderHost() {
    }

    /** Stores the session payload as the SDK does when a session ends. */
    public static void storeSessionPayload(Context context, String json) {
        x0_2.i(context, e1_2.INSIDER.b()).edit()
                .putString(b1_2.STORED_LATEST_SESSION_DATA.b(), json)
                .commit();
    }

    public static void scheduleJob(Context context, long latencySeconds) {
        SessionPayloadJobService.f(context, latencySeconds);
    }

    public static void scheduleWorker(Context context) {
        SessionPayloadWorker.d(context);
    }

    public static boolean buildGeofences(Context context, Activity activity, ArrayList<Location> locations) {
        return HuaweiGeofence.buildGeofences(context, activity, locations);
    }

    public static void removeGeofences() {
        HuaweiGeofence.removeGeofences();
    }
}
