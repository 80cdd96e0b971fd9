/*
 * Stand-in for the HMS location kit's geofence service, which the phone's location services run
 * (not served by any registry, and no device here has them). It keeps the registered fences of this
 * process, each with the PendingIntent to fire, and answers as the service does: an empty list is
 * refused with ARGUMENTS_EMPTY. It watches no location, so it fires no conversion.
 */
package com.huawei.hms.location;

import android.app.PendingIntent;
import android.util.Log;

import com.huawei.hmf.tasks.Task;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GeofenceService {
    static final GeofenceService INSTANCE = new GeofenceService();
    private static final String TAG = "GeofenceService";

    private final Map<String, Geofence> registered = new LinkedHashMap<>();
    private final Map<String, PendingIntent> receivers = new LinkedHashMap<>();

    private GeofenceService() {
    }

    public synchronized Task<Void> createGeofenceList(GeofenceRequest request, PendingIntent pendingIntent) {
        if (request == null || request.geofences.isEmpty() || pendingIntent == null) {
            return Task.failure(new IllegalArgumentException("ARGUMENTS_EMPTY"));
        }
        for (Geofence geofence : request.geofences) {
            registered.put(geofence.uniqueId, geofence);
            receivers.put(geofence.uniqueId, pendingIntent);
        }
        Log.i(TAG, "registered " + registered.values());
        return Task.success(null);
    }

    public synchronized Task<Void> deleteGeofenceList(List<String> uniqueIds) {
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            return Task.failure(new IllegalArgumentException("ARGUMENTS_EMPTY"));
        }
        for (String id : uniqueIds) {
            registered.remove(id);
            receivers.remove(id);
        }
        Log.i(TAG, "deleted " + uniqueIds + ", registered " + registered.values());
        return Task.success(null);
    }
}
