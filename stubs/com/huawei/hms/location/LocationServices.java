/*
 * Stand-in for the HMS location kit (not served by any registry; see GeofenceService).
 */
package com.huawei.hms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {
    }

    public static GeofenceService getGeofenceService(Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        return GeofenceService.INSTANCE;
    }
}
