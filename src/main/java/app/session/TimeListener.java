/*
 * Callback interface that receives one long timestamp per onTimestamp call.
 */
package app.session;

public interface TimeListener {
    void onTimestamp(long timestamp);
}
