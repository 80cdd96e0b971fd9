/*
 * Holds the in-memory state of the current session: activity data, session and user properties,
 * verification listeners and lifecycle flags. Other classes reach it through the PendingMarker
 * interface or by casting to this class. Session properties are accepted only after the session
 * clock has started, while user properties are always stored. Fields read from several threads are
 * volatile or atomic.
 */
package app.session

import android.app.Application
import app.orientation.Keys
import app.util.ActivityHelper
import com.uxcam.datamodel.SessionData
import com.uxcam.datamodel.UserProperties
import com.uxcam.OnVerificationListener
import com.uxcam.screenaction.log.Verbose
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

class SessionDataStore : PendingMarker {

    @JvmField
    var activityData: ActivityData? = null
    @JvmField
    val sessionData: SessionData = SessionData()
    /**
     * A CopyOnWriteArrayList lets listeners be iterated while others are added or removed.
     */
    val listeners: CopyOnWriteArrayList<OnVerificationListener> = CopyOnWriteArrayList()
    var userProperties: UserProperties = UserProperties()
    /**
     * Activities are held through weak references so that this list does not keep them from being
     * garbage collected.
     */
    val pendingEvents: ArrayList<WeakReference<android.app.Activity>> = ArrayList()

    @Volatile @JvmField var recordingPaused: Boolean = false
    @Volatile var sessionActive: Boolean = false
    @Volatile var activityRef: WeakReference<android.app.Activity>? = null
    var stopRequested: Boolean = false
    var backgrounded: Boolean = false
    var lifecycleCallbacks: Application.ActivityLifecycleCallbacks? = null
    @JvmField val sdkActive: AtomicBoolean = AtomicBoolean(false)
    var isLifecycleRegistered: Boolean = false
    /** Set once the activity phase has looked for an activity; the tracker then hands over the next one. */
    val activityStarted: AtomicBoolean = AtomicBoolean(false)
    var activityListenerNotified: Boolean = false

    override fun clearSessionData() {
        // The map is replaced with a new empty HashMap rather than cleared, so anyone holding the
        // old map keeps its contents.
        sessionData.properties = HashMap()
    }

    override fun setActivityData(data: ActivityData?) {
        val oldName = activityData?.javaClass?.simpleName ?: "NULL"
        val newName = data?.javaClass?.simpleName ?: "NULL"
        Verbose.debugD(
            "setUXCamActivityData called: $oldName -> $newName on thread=${Thread.currentThread().name}"
        )
        this.activityData = data
    }

    override fun setSessionProperty(key: String?, value: Any?) {
        if (key == null) return
        // Properties set before the session clock reports positive elapsed time are dropped with
        // an info log, not queued.
        if (ActivityHelper.elapsedSince(Keys.sessionStartTime) > 0f) {
            sessionData.properties.put(key, value)
        } else {
            Verbose.i(
                "UXCam.setSessionProperty(): UXCam:setSessionProperty: " +
                    "No session is being recorded - session property \u2018$key\u2019 will be ignored"
            )
        }
    }

    override fun getSessionData(): SessionData = sessionData

    /**
     * Unlike session properties, user properties are stored with no session check, and a null
     * value is stored as given.
     */
    override fun setUserProperty(key: String?, value: Any?) {
        if (key == null) return
        userProperties.properties.put(key, value)
        Verbose.i(
            "User properties has been updated {$key: $value}",
            Verbose.LogTag.USER_PROPERTIES
        )
    }
}
