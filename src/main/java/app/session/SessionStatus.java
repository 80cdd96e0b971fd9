/*
 * Seven session states, from waiting for data through completed or failed.
 */
package app.session;

public enum SessionStatus {

    WAITING_FOR_DATA,

    WAITING_FOR_VIDEO,

    READY,

    SCHEDULED,

    IN_PROGRESS,

    COMPLETED,

    FAILED;

}
