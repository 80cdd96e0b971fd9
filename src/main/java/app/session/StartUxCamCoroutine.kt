/*
 * Decides whether to start a recording session and with which start intent. Starting is allowed
 * when multi-session recording is enabled or not yet started, or when forceStart is set. It is
 * then blocked by the opt_out preference, a StoppedState, or a FailedState caused by verification
 * failure. A missing app key moves the db manager to a failed state instead of starting. Any
 * exception is logged and also moves the db manager to a failed precondition state.
 */
package app.session

import android.content.Context
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import org.json.JSONArray

internal class StartUxCamCoroutine(
    private val sessionStatus: UXConfig.MultiSessionRecordStatus,
    private val forceStart: Boolean,
    private val starter: SessionManager3,
) {
    suspend operator fun invoke() {
        try {
            val multiSessionRecordEnabled =
                sessionStatus == UXConfig.MultiSessionRecordStatus.ENABLED ||
                    sessionStatus == UXConfig.MultiSessionRecordStatus.DISABLED_BUT_NOT_STARTED ||
                    forceStart

            val context = starter.context
            // A null context counts as not opted out, because the null chain does not equal true.
            val isOptOutStatus =
                context
                    ?.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
                    ?.getBoolean("opt_out", false) == true

            if (isOptOutStatus) {
                Verbose.debugD(" : Opt out status TRUE")
            }

            val state = starter.dbManager.stateFlow.value
            if (!isOptOutStatus &&
                starter.dbManager.stateFlow.value !is StoppedState &&
                !(
                    state is FailedState &&
                        state.reason == ErrorCode.VERIFICATION_FAILED
                    ) &&
                multiSessionRecordEnabled
            ) {
                // Null and empty keys both fail here, so a session never starts without an app
                // key.
                val key = starter.configRepository.getConfig().getAppKey()
                if (key.isNullOrEmpty()) {
                    Verbose.e(
                        "UXCam app key is not configured. Please call UXCam.startWithConfiguration() with a valid app key.",
                        Verbose.LogTag.SESSION,
                    )

                    starter.dbManager.transitionToFailed(
                        ErrorCode.PRECONDITION_FAILED,
                        "Start preconditions failed",
                    )
                } else {
                    val networkSource = ServiceLocator.getInstance().networkSource
                    // The network source's parsed entries are reset to an empty array before each
                    // start.
                    networkSource.parsedEntries = JSONArray()
                    // Intent precedence: forceStart gives ManualStart with the current config,
                    // ENABLED gives IdleState2, and the remaining allowed status,
                    // DISABLED_BUT_NOT_STARTED, gives InternalState.
                    val intent =
                        if (forceStart) {
                            ManualStart(starter.configRepository.getConfig(), null, null)
                        } else if (sessionStatus == UXConfig.MultiSessionRecordStatus.ENABLED) {
                            IdleState2.INSTANCE
                        } else {
                            InternalState()
                        }

                    starter.startSession(intent, false)
                }
            } else {
                // Only a disallowed multi-session status sets stopRequested; opt-out or a stopped
                // or verification-failed state leaves the flag as it is.
                if (!multiSessionRecordEnabled) {
                    starter.sessionRepository.stopRequested = true
                }
            }
        } catch (e: Exception) {
            Verbose.e("UXCamStarterImplV2 Exception while starting UXCam :" + e.message)
            starter.dbManager.transitionToFailed(
                ErrorCode.PRECONDITION_FAILED,
                e.message,
            )
            e.printStackTrace()
        }
    }
}
