/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. The messages its geofence component logs.
 */
package com.pelteno.insider;

public enum k {
    addGeofencesToClient,
    buildGeofences,
    geofencesRemoved
}
