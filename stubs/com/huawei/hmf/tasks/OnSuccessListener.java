/*
 * Stand-in for the HMS task API (not served by any registry; see GeofenceService).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
