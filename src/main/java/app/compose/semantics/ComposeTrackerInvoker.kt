package app.compose.semantics

import app.data.ScreenAction
import app.gesture.GestureData
import app.screenaction.ComposeAvailability
import app.screenaction.gesture.GestureTarget
import com.uxcam.screenaction.log.Verbose
import java.lang.reflect.Method

/**
 * Screen-action tracking for Jetpack Compose: hands the gesture to the Compose plug-in's
 * ComposeActionFinder when Compose and the plug-in are in the app, and does nothing otherwise.
 */
object ComposeTrackerInvoker {
    private val trackerMethod: Method? by lazy {
        if (ComposeAvailability.availability.value != true) {
            null
        } else {
            try {
                Class.forName("app.compose.semantics.ComposeActionFinder").getDeclaredMethod(
                    "p",
                    String::class.java,
                    GestureTarget::class.java,
                    GestureData::class.java,
                    java.lang.Boolean.TYPE,
                    Function1::class.java,
                ).apply { isAccessible = true }
            } catch (e: ReflectiveOperationException) {
                null
            } catch (e: LinkageError) {
                null
            }
        }
    }

    @JvmStatic
    fun invokeTracker(
        screenTag: String,
        root: GestureTarget,
        gesture: GestureData,
        bypass: Boolean,
        callback: (ScreenAction?) -> Unit,
    ) {
        val method = trackerMethod ?: return
        try {
            method.invoke(method.declaringClass.getField("INSTANCE").get(null), screenTag, root, gesture, bypass, callback)
        } catch (e: Exception) {
            Verbose.debugW("Compose screen action tracking failed: ${e.message}", Verbose.LogTag.DEFAULT)
        }
    }
}
