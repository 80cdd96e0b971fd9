package app.session

import app.gesture.GestureData
import com.uxcam.screenaction.log.Verbose
import java.util.HashMap
import java.util.Locale

class RageTapReporter(private val sessionState: EventBuffer) : GestureBufferCallback {
    override fun reportRageTaps(list: List<GestureData>?) {
        // A null or empty list reports nothing.
        if (list != null && list.isNotEmpty()) {
            // Every tap in the list is marked as a rage tap.
            for (gesture in list) {
                gesture.isRage = true
                Verbose.debugD(
                    "(" + gesture.gestureType + ", " + (gesture.time - sessionState.totalTime) + ", " + gesture.x + ", " + gesture.y +
                            ") isRage:" + gesture.isRage + ", screen: " + gesture.activityName
                )
            }
            Verbose.debugD("++++++++++++++++++++++++++++++++")

            // Report a rageTap event at the first tap's time, relative to the session start.
            val properties = HashMap<String?, Any?>()
            // The offset is rounded to 3 decimals with Locale.ENGLISH so the separator is '.',
            // which toFloat parses. For example, 12.34567 becomes "12.346", then 12.346f.
            val rageTapTimeStamp = String.format(
                Locale.ENGLISH, "%.3f", (list.get(0).time -
                        sessionState.totalTime)
            ).toFloat()
            val screenName = list.get(0).activityName
            // A missing screen name is reported as an empty string.
            properties.put("activity", screenName ?: "")
            sessionState.track("rageTap", rageTapTimeStamp, properties)
        }
    }
}
