/*
 * Stops and cancels sessions. cancelSession launches a cancel through the gateway on an IO
 * supervisor scope when its feature flag is on, and otherwise, or on failure, writes a
 * cancel-marker session folder. cleanupSession clears the active flag, cancels the tracking job,
 * drops the activity data and current screen, and resets app-start timing. On a verification
 * failure it also clears buffered events. Shared objects come from the ServiceLocator singleton
 * and from the repository cast to SessionDataStore.
 */
package app.session

import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import app.orientation.ErrorFormatter
import app.orientation.Keys
import app.util.StorageUtils
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SessionCoordinator(
    val serviceHandler: Keys,
    val sessionRepository: PendingMarker,
) {

    val asyncScope: CoroutineScope = CoroutineScope(
        SupervisorJob().plus(Dispatchers.IO)
    )

    /** Cancels the session through the cancel gateway, or falls back to the legacy cancel file */
    fun cancelSession(source: String?) {
        // This warning is logged on every call and always names AlreadyInBackground as the reason,
        // whatever the source.
        Verbose.w(
            "[COORDINATOR_CANCEL_SESSION] Reason=AlreadyInBackground",
            Verbose.LogTag.SESSION,
        )

        if (FeatureFlags.isEnabled("cancel_gateway_enabled")) {
            try {
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
                }
                val holder = ServiceLocator.instance!!
                val cm = holder.cancelManager
                // A failed cast lands in the catch and falls back to the cancel file. The try
                // covers only obtaining the gateway and launching it; an exception inside the
                // launched coroutine does not reach the fallback.
                val delegate = cm.lazyHolder2.value as CancelGateway
                asyncScope.launch {
                    delegate.cancelSession(FreeBox.INSTANCE, BackgroundReason.ALREADY_IN_BACKGROUND, source)
                }
            } catch (e: Exception) {
                Verbose.e(
                    ErrorFormatter.format(e, StringBuilder("[COORDINATOR_CANCEL_SESSION] Gateway cancel failed: ")),
                    Verbose.LogTag.SESSION,
                )
                createCancelSessionFile()
            }
        } else {
            createCancelSessionFile()
        }
    }

    /** Resets the session state once the session stops */
    fun cleanupSession(stopRequested: Boolean) {
        val lc = LifecycleManager.instance
        // With no lifecycle manager the state is null, so isVerificationPhase is false.
        val lifecycleState = lc?.stateFlow?.value
        val isVerificationPhase =
            lifecycleState is FailedState && lifecycleState.reason == ErrorCode.VERIFICATION_FAILED
        Verbose.debugI(
            "[COORDINATOR_CLEANUP] LifecycleState=$lifecycleState " +
                "VerificationStarted=false",
            Verbose.LogTag.SESSION,
        )
        (sessionRepository as SessionDataStore).sdkActive.set(false)

        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        }
        val holder = ServiceLocator.instance!!
        val gh = holder.lazyHolder2.value as TrackHolder
        // The tracking job may be null, and in that case nothing is cancelled.
        gh.job?.cancel()

        val initialized = DataModelConfig.isInitialized
        Verbose.debugD("Clearing UXCam activity data")

        if ((sessionRepository as SessionDataStore).activityData != null) {
            try {
                Verbose.debugD("Activity cleanup for session stop", Verbose.LogTag.DEFAULT)
            } catch (e: Exception) {
                Verbose.debugD(
                    "Error in activity cleanup: ${e.message ?: e.toString()}",
                    Verbose.LogTag.DEFAULT,
                )
            }
            Verbose.debugI("[COORDINATOR_CLEANUP] OnStopTaskCalled=true", Verbose.LogTag.SESSION)
        }
        // Activity data is cleared whether or not it was set.
        sessionRepository.setActivityData(null)

        ServiceLocator.getInstance()
            .getScreenTagManager()
            .setCurrentScreen(null)

        // This only ever sets the flag to true; a false argument leaves any earlier value
        // unchanged.
        if (stopRequested) {
            (sessionRepository as SessionDataStore).stopRequested = true
        }

        if (ServiceLocator.instance == null) {
            ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        }
        val holder2 = ServiceLocator.instance!!
        val apm = AppStartTracker.getInstance()
        Verbose.debugD("metrics: ${apm.timing}")
        // App-start timing is reset so the next session begins without a start time or cold-start
        // mark.
        apm.pendingRecord = true
        apm.coldStart = false
        apm.startTimeMillis = 0L
        DataModelConfig.isRecording = false

        if (isVerificationPhase) {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            }
            val holder3 = ServiceLocator.instance!!
            // Buffered tracked events are dropped only when the lifecycle failed with
            // VERIFICATION_FAILED.
            holder3.getEventBuffer().trackedEvents.clear()
        }
    }

    /** Legacy cancel-session file creation (fallback when the cancel gateway is disabled or fails) */
    companion object {
        @JvmStatic
        fun createCancelSessionFile() {
            val initialized = DataModelConfig.isInitialized
            // Each call builds a new folder path under the root from a random UUID, so repeated
            // cancels never share a folder.
            val lastSessionId = StorageUtils.rootPath(true) + "/" + UUID.randomUUID() + "/"

            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            }
            val holder = ServiceLocator.instance!!
            val creatorLock = SessionFileCreator.LOCK
            val cachedGestures = holder.getEnvironmentProvider()
            val networkSource = holder.networkSource
            // The TimelineManager is built once and cached on the holder.
            val timelineManager = holder.getTimelineManager()

            val i = SessionFileCreator(cachedGestures, networkSource, timelineManager)
            // The session type 4 matches the suffix of the marker file created below.
            i.sessionType = 4
            i.start("", null, lastSessionId, null, false)
            Analytics.logEvent("createdCancelledSessionFile", null)

            try {
                // createNewFile throws if start did not create the folder. That error is logged
                // rather than passed on.
                File(lastSessionId, "cancel_session-4").createNewFile()
                Verbose.i(
                    "[COORDINATOR_CANCEL_SESSION] LegacyCancelFileCreated=true " +
                        "Path=$lastSessionId",
                    Verbose.LogTag.SESSION,
                )
            } catch (e: Exception) {
                Verbose.e(
                    ErrorFormatter.format(e, StringBuilder("[COORDINATOR_CANCEL_SESSION] FailedToCreateCancelFile Error=")),
                    Verbose.LogTag.SESSION,
                )
            }
        }
    }
}
