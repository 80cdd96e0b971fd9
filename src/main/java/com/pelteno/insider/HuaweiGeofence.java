/*
 * Registers geofences with the Huawei location service, built from Location objects that carry
 * "identifier" and "radius" extras. buildGeofences stores the context and activity in static
 * fields and turns the locations into geofences, saving their IDs through InsiderGeofence. It then
 * asks removeOldGeofences to delete the IDs that InsiderGeofence returns, and registers the new
 * fences only from that deletion's callback. A successful registration sets the static
 * isGeofenceInitialized flag, which removeGeofences clears. Exceptions are not thrown to callers;
 * they go to Insider.Instance.putException.
 */
package com.pelteno.insider;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.location.Geofence;
import com.huawei.hms.location.GeofenceRequest;
import com.huawei.hms.location.GeofenceService;
import com.huawei.hms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static state; buildGeofences must run first, because every other method reads the context
 * and activity it stores.
 */
class HuaweiGeofence {
    private static Context context;
    private static Activity activity;
    private static boolean isGeofenceInitialized;

    private HuaweiGeofence() {
    }
    
    @SuppressLint("MissingPermission")
    private static void addGeofencesToClient(final GeofenceService geofenceService, GeofenceRequest geofenceRequest) {
        try {
            Intent receiverIntent = new Intent(context, InsiderGeofenceReceiver.class);
            // From Android 12 a PendingIntent must declare its mutability; request code 0 with
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for this receiver across calls.
            PendingIntent getPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                    PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE) :
                    PendingIntent.getBroadcast(context, 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            Task<Void> geofences = geofenceService.createGeofenceList(geofenceRequest, getPendingIntent);
            geofences
                    .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            j.a(k.addGeofencesToClient, 4);
                            // The flag is set only here, asynchronously, after the service
                            // confirms the list.
                            isGeofenceInitialized = true;
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Insider.Instance.putException(e);
                        }
                    });
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }

    private static GeofenceRequest buildGeofenceRequest(ArrayList<Geofence> geofenceArrayList) {
        // If the builder throws, the empty default request is returned.
        GeofenceRequest geofenceRequest = new GeofenceRequest();
        try {
            GeofenceRequest.Builder builder = new GeofenceRequest.Builder();
            // ENTER_INIT_CONVERSION reports an entry for a device that is already inside a fence
            // when it is registered.
            builder.setInitConversions(GeofenceRequest.ENTER_INIT_CONVERSION);
            builder.createGeofenceList(geofenceArrayList);
            geofenceRequest = builder.build();
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
        return geofenceRequest;
    }

    static boolean buildGeofences(Context applicationContext, Activity applicationActivity, ArrayList<Location> geofenceLocations) {
        try {
            context = applicationContext;
            activity = applicationActivity;
            ArrayList<Geofence> geofences = getGeofenceArrayList(applicationContext, geofenceLocations);
            // With no geofences, the currently registered fences are left untouched.
            if (geofences.isEmpty()) {
                return isGeofenceInitialized;
            }
            GeofenceRequest geofenceRequest = buildGeofenceRequest(geofences);
            prepareGeofenceReceiver(geofenceRequest);
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
        // Registration finishes later, so this reflects earlier successes only; a first call
        // returns false even if its registration then succeeds.
        return isGeofenceInitialized;
    }

    private static ArrayList<Geofence> getGeofenceArrayList(Context applicationContext, ArrayList<Location> geofenceLocations) {
        ArrayList<Geofence> geofences = new ArrayList<>();
        ArrayList<String> geofenceIdentifiers = new ArrayList<>();
        try {
            for (Location location : geofenceLocations) {
                Bundle extras = location.getExtras();
                // A missing identifier becomes the string "null" and a missing radius becomes 0;
                // null extras throw, are caught below, and cut the list short.
                String identifier = String.valueOf(extras.getString("identifier"));
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                int radius = extras.getInt("radius");
                j.a(k.buildGeofences, 4, latitude, longitude, identifier);
                geofences.add(new Geofence.Builder()
                        .setUniqueId(identifier)
                        .setRoundArea(latitude, longitude, radius)
                        .setValidContinueTime(Geofence.GEOFENCE_NEVER_EXPIRE)
                        .setConversions(Geofence.ENTER_GEOFENCE_CONVERSION | Geofence.EXIT_GEOFENCE_CONVERSION)
                        .build());
                geofenceIdentifiers.add(identifier);
            }
            // Runs only if the whole loop completed; when a location throws, the IDs are not
            // stored.
            InsiderGeofence.storeGeofencesToBeRemoved(applicationContext, geofenceIdentifiers);
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
        return geofences;
    }

    private static void prepareGeofenceReceiver(final GeofenceRequest geofenceRequest) {
        try {
            final GeofenceService geofenceService = LocationServices.getGeofenceService(context);
            // The new fences are added only from this callback, after deletion succeeds or reports
            // ARGUMENTS_EMPTY.
            removeOldGeofences(geofenceService, new InsiderGeofence.g() {
                @Override
                public void b() {
                    addGeofencesToClient(geofenceService, geofenceRequest);
                }
            });
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }

    static void removeGeofences() {
        try {
            final GeofenceService geofenceService = LocationServices.getGeofenceService(context);
            // The flag is cleared before deletion is attempted, whatever its outcome.
            isGeofenceInitialized = false;
            removeOldGeofences(geofenceService, new InsiderGeofence.g() {
                @Override
                public void b() {
                    j.a(k.geofencesRemoved, 4, "Huawei");
                }
            });
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }

    static void removeOldGeofences(GeofenceService geofenceService, final InsiderGeofence.g callback) {
        try {
            final List<String> geofencesToBeRemoved = InsiderGeofence.retrieveGeofencesToBeRemoved(context);
            // An empty list returns without calling the callback, so prepareGeofenceReceiver then
            // registers nothing.
            if (geofencesToBeRemoved.isEmpty()) {
                return;
            }
            geofenceService.deleteGeofenceList(geofencesToBeRemoved)
                    .addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void rtnCode) {
                            callback.b();
                        }
                    })
                    .addOnFailureListener(activity, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // A failure whose message contains ARGUMENTS_EMPTY is treated as
                            // success; any other failure is reported and the callback is skipped.
                            if (e.getMessage() != null && e.getMessage().contains("ARGUMENTS_EMPTY")) {
                                callback.b();
                            } else {
                                Insider.Instance.putException(e);
                            }
                        }
                    });
        } catch (Exception e) {
            Insider.Instance.putException(e);
        }
    }
}
