package com.pelteno.insider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import com.lanlenia.maestro.pizzamaestro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsiderComponentsTest {

    private static List<String> insiderLog() {
        return AppDriver.logs("Insider");
    }

    @Test
    public void jobSendsTheStoredPayloadOnceAndAnEmptyOneIsNotSent() {
        AppDriver app = AppDriver.start();
        InsiderHost.storeSessionPayload(app.activity, "{\"session\":\"s1\"}");
        InsiderHost.scheduleJob(app.activity, 5);
        app.waitFor(3);
        assertFalse(insiderLog().contains("sessionPayloadServiceIsRunning"));
        app.waitFor(3);
        assertTrue(insiderLog().toString(), insiderLog().contains(
                "session payload of com.lanlenia.maestro.pizzamaestro (would be sent): {\"session\":\"s1\"}"));
        assertTrue(insiderLog().contains("sessionPayloadServiceIsStopped"));

        InsiderHost.storeSessionPayload(app.activity, "not json");
        InsiderHost.scheduleJob(app.activity, 1);
        app.waitFor(2);
        assertTrue(insiderLog().contains("sessionPayloadServiceIsRunningButNotFoundStoredData"));
    }

    @Test
    public void workerSendsThePayloadThroughWorkManagerAfterItsDelay() {
        AppDriver app = AppDriver.start();
        InsiderHost.storeSessionPayload(app.activity, "{\"session\":\"s2\"}");
        InsiderHost.scheduleWorker(app.activity);
        assertTrue(insiderLog().contains("sessionPayloadWorkerScheduled"));
        app.waitFor(13);
        assertTrue(insiderLog().toString(), insiderLog().contains("sessionStopRequest [{\"session\":\"s2\"}]"));
        assertTrue(insiderLog().contains("sessionPayloadWorkerStopped"));
    }

    @Test
    public void geofencesAreRegisteredAfterTheOldOnesAreDeletedThenRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(InsiderHost.buildGeofences(activity, activity, new ArrayList<>(Arrays.asList(place("a"), place("b")))));
        ShadowLooper.idleMainLooper();
        assertTrue(insiderLog().contains("addGeofencesToClient"));
        assertTrue(InsiderHost.buildGeofences(activity, activity, new ArrayList<>(Arrays.asList(place("b")))));
        ShadowLooper.idleMainLooper();
        List<String> service = AppDriver.logs("GeofenceService");
        assertEquals("registered [b@0.0,0.0 r=100.0m]", service.get(service.size() - 1));

        InsiderHost.removeGeofences();
        ShadowLooper.idleMainLooper();
        assertTrue(insiderLog().contains("geofencesRemoved [Huawei]"));
    }

    private static Location place(String id) {
        Location location = new Location("test");
        Bundle extras = new Bundle();
        extras.putString("identifier", id);
        extras.putInt("radius", 100);
        location.setExtras(extras);
        return location;
    }
}
