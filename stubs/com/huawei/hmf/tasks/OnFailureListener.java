/*
 * Stand-in for the HMS task API (not served by any registry; see GeofenceService).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
