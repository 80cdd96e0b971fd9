/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. The messages its session-payload components log.
 */
package com.pelteno.insider;

public enum R1_2 {
    sessionPayloadServiceIsStopped,
    sessionPayloadServiceIsRunningButNotFoundStoredData,
    sessionPayloadServiceIsRunning,
    sessionStopRequest,
    sessionPayloadWorkerScheduled,
    sessionPayloadWorkerStarted,
    sessionPayloadWorkerStopped,
    sessionPayloadWorkerNothingToSend,
    sessionPayloadWorkerSendingData
}
