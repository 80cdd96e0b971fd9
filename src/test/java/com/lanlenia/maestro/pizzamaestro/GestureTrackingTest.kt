package com.lanlenia.maestro.pizzamaestro

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.gesture.GestureNames
import app.session.EventBuffer
import app.session.ServiceLocator
import com.uxcam.UXCam
import com.uxcam.datamodel.TrackedEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Gestures and screen names of the recording SDK, made on the running app as a user makes them.
 * Each test is a class of its own, and so a process of its own: the app starts once in a process.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GestureTrackingTest {
    protected lateinit var app: AppDriver
    protected lateinit var sdk: SdkDriver

    protected fun startSession() {
        startRecording().let { (app, sdk) -> this.app = app; this.sdk = sdk }
    }

    protected fun touch(gesture: String, x: Int, y: Int, activity: Activity = app.activity) =
        touch(JSONObject().put("gesture", gesture).put("x", x).put("y", y), activity)

    protected fun touch(step: JSONObject, activity: Activity = app.activity) = GestureSteps.touch(app, step, activity)

    protected val timeline: EventBuffer get() = ServiceLocator.getInstance().getEventBuffer()

    /** Each screen as "name: gesture@x,y ...", a rage tap marked with "!". */
    protected fun screens() = timeline.events.map { screen ->
        screen.name + ": " + screen.gestures.joinToString(" ") {
            "${GestureNames.nameOf(it.gestureType)}@${it.x},${it.y}" + if (it.isRage) "!" else ""
        }
    }
}

class TapAndSwipeTest : GestureTrackingTest() {
    @Test
    fun tapAndSwipeOnTheRunningActivityAreRecordedWithTheirScreenInTheSessionData() {
        startSession()
        app.waitFor(2)
        touch("tap", 100, 200)
        touch(JSONObject().put("gesture", "swipe").put("x", 160).put("y", 400).put("toX", 160).put("toY", 100))

        assertEquals(listOf("MainActivity: tap@100,200 scroll@160,400 swipeUp@160,100"), screens())
        val tap = timeline.events[0].gestures[0]
        assertEquals("MainActivity", tap.activityName)
        // Seconds since the session started: the tap came 2 s in and was confirmed 300 ms later.
        assertEquals(2.3f, tap.time, 0.05f)

        // The stop writes them into the session's data file, which the backend stores.
        sdk.call(JSONObject().put("call", "stopSessionAndUploadData"))
        assertEquals("Stopped", sdk.states.last())
        val screen = ReportSteps.storedData { true }.values.single().getJSONArray("screens").getJSONObject(0)
        val gestures = screen.getJSONArray("gestures")
        assertEquals("MainActivity", screen.getString("name"))
        assertEquals(listOf("tap", "scroll", "swipeUp"), (0 until gestures.length()).map { gestures.getJSONObject(it).getString("name") })
    }
}

class RageTapTest : GestureTrackingTest() {
    @Test
    fun quickTapsInOneSpotMakeARageTap() {
        startSession()
        app.waitFor(2)
        // Four quick taps are two double taps: fewer than the three the rule asks for.
        touch(JSONObject().put("gesture", "rageTap").put("x", 200).put("y", 300).put("taps", 4))
        touch("tap", 20, 30)
        touch(JSONObject().put("gesture", "rageTap").put("x", 200).put("y", 300))
        // The run ends with the next tap elsewhere, and is reported then.
        touch("tap", 20, 30)

        assertEquals(listOf("MainActivity: doubleTap@200,300 doubleTap@200,300 tap@20,30 " +
            "doubleTap@200,300! doubleTap@200,300! doubleTap@200,300! tap@20,30"), screens())
        val rage = timeline.trackedEvents.map { it as TrackedEvent }.single { it.name == "rageTap" }
        assertEquals("MainActivity", rage.screen)
        assertEquals(mapOf("activity" to "MainActivity"), rage.params)
        assertEquals(timeline.events[0].gestures[3].time, rage.time, 0.001f)
    }
}

class ScreenNamesTest : GestureTrackingTest() {
    @Test
    fun screensAreNamedFromTheActivityItsFragmentsAndByHand() {
        startSession()
        // By hand, through the facade.
        sdk.call(JSONObject().put("call", "tagScreenName").put("name", "Checkout"))
        app.waitFor(2)
        touch("tap", 100, 200)
        // From the fragment that is shown.
        app.activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MenuFragment()).commitNow()
        app.waitFor(2)
        touch("tap", 110, 210)
        // Another activity comes to the front: named after it once its window has the focus, and touched.
        app.controller.pause()
        val order = Robolectric.buildActivity(OrderActivity::class.java).setup().windowFocusChanged(true).get()
        app.waitFor(2)
        touch("tap", 50, 60, order)

        assertEquals(listOf("MainActivity: ", "Checkout: tap@100,200", "MenuFragment: tap@110,210", "OrderActivity: tap@50,60"), screens())
        assertEquals(listOf(false, true, false, false), timeline.events.map { it.isManual })
        assertEquals(listOf(false, false, true, false), timeline.events.map { it.isFragment })
    }
}

class BlockedGesturesTest : GestureTrackingTest() {
    @Test
    fun gesturesOnBlockedViewsTooSoonAfterAScreenOrOutsideTheSessionAreNotKept() {
        startSession()
        // Within the first second of the session's first screen: no screen before it to file it on.
        touch("tap", 100, 200)
        app.waitFor(2)
        // A view the app occludes with its gestures: a tap on it is dropped, one beside it is kept.
        val card = View(app.activity)
        app.activity.addContentView(card, FrameLayout.LayoutParams(100, 100))
        app.settle()
        UXCam.occludeView(card, true)
        val at = IntArray(2).also { card.getLocationOnScreen(it) }
        touch("tap", at[0] + 50, at[1] + 50)
        touch("tap", 200, 400)
        // Within a second of a new screen: the tap belongs to the screen before, at the new one's start.
        sdk.call(JSONObject().put("call", "tagScreenName").put("name", "Checkout"))
        touch("tap", 120, 220)

        assertEquals(listOf("MainActivity: tap@200,400 tap@120,220", "Checkout: "), screens())
        assertEquals(timeline.events[1].time, timeline.events[0].gestures[1].time, 0.001f)

        // After the stop, touches reach the tracker, which lets none through.
        sdk.call(JSONObject().put("call", "stopSessionAndUploadData"))
        touch("tap", 200, 400)
        assertTrue(AppDriver.logs("UXCam").contains("Gesture blocked on gatekeeper: sdkActive=false isRunning=false"))
    }
}

/** A fragment the app shows. */
class MenuFragment : Fragment()

/** Another activity of the app. */
class OrderActivity : Activity()
