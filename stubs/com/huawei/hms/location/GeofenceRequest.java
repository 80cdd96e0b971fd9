/*
 * Stand-in for the HMS location kit (not served by any registry; see GeofenceService): the fences
 * to add and the conversion that fires for a device already inside one.
 */
package com.huawei.hms.location;

import java.util.ArrayList;
import java.util.List;

public final class GeofenceRequest {
    public static final int ENTER_INIT_CONVERSION = 1;

    final List<Geofence> geofences = new ArrayList<>();
    int initConversions;

    public GeofenceRequest() {
    }

    public static final class Builder {
        private final GeofenceRequest request = new GeofenceRequest();

        public Builder setInitConversions(int initConversions) {
            request.initConversions = initConversions;
            return this;
        }

        public Builder createGeofenceList(List<Geofence> geofences) {
            request.geofences.addAll(geofences);
            return this;
        }

        public GeofenceRequest build() {
            return request;
        }
    }
}
