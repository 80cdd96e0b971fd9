package com.lanlenia.maestro.pizzamaestro

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewConfiguration
import app.gesture.GestureNames
import app.session.ServiceLocator
import com.uxcam.datamodel.TrackedEvent
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Locale

/**
 * AppHost's gesture steps. Touches go to the activity's window as the device hands them on (the
 * decor view passes each to the window's callback), with the time between them passing on the
 * main thread, so the window callback the SDK installs sees them as on a device:
 * {"do":"touch","gesture":"tap"|"doubleTap"|"longPress"|"rageTap","x":..,"y":..} ("taps": how many
 * quick taps a rage tap is, 6 when not given) and {"do":"touch","gesture":"swipe","x":..,"y":..,"toX":..,"toY":..}.
 * {"do":"gestures"} prints the session's screens so far, each with the gestures made on it, and
 * the events the SDK logged (rage taps).
 */
object GestureSteps {

    fun handles(action: String) = action == "touch" || action == "gestures"

    fun run(app: AppDriver, step: JSONObject): List<String> =
        if (step.getString("do") == "gestures") timeline() else touch(app, step)

    /** Makes the step's gesture on the activity's window (the app's MainActivity unless another is in front). */
    fun touch(app: AppDriver, step: JSONObject, activity: Activity = app.activity): List<String> {
        val x = step.getDouble("x").toFloat()
        val y = step.getDouble("y").toFloat()
        val finger = Finger(activity)
        when (val gesture = step.getString("gesture")) {
            "tap" -> finger.tap(x, y)
            "doubleTap" -> {
                finger.tap(x, y, pauseAfter = 100)
                finger.tap(x, y)
            }
            "longPress" -> {
                finger.down(x, y)
                finger.pause(ViewConfiguration.getLongPressTimeout() + 100L)
                finger.up(x, y)
            }
            "swipe" -> finger.swipe(x, y, step.getDouble("toX").toFloat(), step.getDouble("toY").toFloat())
            "rageTap" -> repeat(step.optInt("taps", 6)) { finger.tap(x, y, pauseAfter = 50) }
            else -> throw IllegalArgumentException("Unknown gesture: $gesture")
        }
        // The last tap is confirmed once no second tap can follow it.
        finger.pause(ViewConfiguration.getDoubleTapTimeout() + 50L)
        return app.settle()
    }

    /** The session's timeline: each screen with its gestures (screen pixels, seconds since the start), then its events. */
    fun timeline(): List<String> {
        val buffer = ServiceLocator.getInstance().getEventBuffer()
        val lines = ArrayList<String>()
        for (screen in ArrayList(buffer.events)) {
            val how = if (screen.isManual) "manual" else if (screen.isFragment) "fragment" else "automatic"
            lines.add("screen ${screen.name} at ${seconds(screen.time)} ($how)")
            for (gesture in ArrayList(screen.gestures)) {
                val rage = if (gesture.isRage) " rage" else ""
                lines.add("  ${GestureNames.nameOf(gesture.gestureType)} at (${gesture.x}, ${gesture.y}) ${seconds(gesture.time)} on ${gesture.activityName}$rage")
            }
        }
        for (event in ArrayList(buffer.trackedEvents)) {
            event as TrackedEvent
            lines.add("event ${event.name} at ${seconds(event.time)} on ${event.screen} ${event.params ?: ""}".trimEnd())
        }
        if (lines.isEmpty()) lines.add("no screens yet")
        return lines
    }

    private fun seconds(time: Float) = String.format(Locale.ENGLISH, "%.2fs", time)

    /** One finger on the activity's window; time passes on the main thread between its events. */
    private class Finger(private val activity: Activity) {
        private var downTime = 0L

        fun down(x: Float, y: Float) {
            downTime = SystemClock.uptimeMillis()
            send(MotionEvent.ACTION_DOWN, x, y)
        }

        fun move(x: Float, y: Float) = send(MotionEvent.ACTION_MOVE, x, y)

        fun up(x: Float, y: Float) = send(MotionEvent.ACTION_UP, x, y)

        fun tap(x: Float, y: Float, pauseAfter: Long = 0) {
            down(x, y)
            pause(50)
            up(x, y)
            pause(pauseAfter)
        }

        /** Down, five moves 20 ms apart, up at the end: fast enough to fling. */
        fun swipe(x: Float, y: Float, toX: Float, toY: Float) {
            down(x, y)
            for (i in 1..5) {
                pause(20)
                move(x + (toX - x) * i / 5, y + (toY - y) * i / 5)
            }
            up(toX, toY)
        }

        fun pause(millis: Long) {
            if (millis > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        }

        private fun send(action: Int, x: Float, y: Float) {
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0)
            activity.window.decorView.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
