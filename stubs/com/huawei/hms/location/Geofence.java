/*
 * Stand-in for the HMS location kit (not served by any registry; see GeofenceService): a round
 * fence with an id.
 */
package com.huawei.hms.location;

public final class Geofence {
    public static final long GEOFENCE_NEVER_EXPIRE = -1;
    public static final int ENTER_GEOFENCE_CONVERSION = 1;
    public static final int EXIT_GEOFENCE_CONVERSION = 2;

    final String uniqueId;
    final double latitude;
    final double longitude;
    final float radius;
    final long validContinueTime;
    final int conversions;

    private Geofence(Builder builder) {
        uniqueId = builder.uniqueId;
        latitude = builder.latitude;
        longitude = builder.longitude;
        radius = builder.radius;
        validContinueTime = builder.validContinueTime;
        conversions = builder.conversions;
    }

    @Override
    public String toString() {
        return uniqueId + "@" + latitude + "," + longitude + " r=" + radius + "m";
    }

    public static final class Builder {
        private String uniqueId;
        private double latitude;
        private double longitude;
        private float radius;
        private long validContinueTime;
        private int conversions;

        public Builder setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
            return this;
        }

        public Builder setRoundArea(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setValidContinueTime(long validContinueTime) {
            this.validContinueTime = validContinueTime;
            return this;
        }

        public Builder setConversions(int conversions) {
            this.conversions = conversions;
            return this;
        }

        public Geofence build() {
            if (uniqueId == null || radius <= 0 || conversions == 0) {
                throw new IllegalArgumentException("A geofence needs an id, a radius and conversions");
            }
            return new Geofence(this);
        }
    }
}
