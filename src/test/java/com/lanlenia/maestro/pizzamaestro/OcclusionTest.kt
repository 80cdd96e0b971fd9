package com.lanlenia.maestro.pizzamaestro

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import app.core.AppContext
import app.occlusion.ScreenshotCapturer
import app.session.FeatureFlags
import app.session.ServiceLocator
import com.uxcam.UXCam
import com.uxcam.screenshot.screenshotTaker.CrossPlatformDelegate
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.Executors

/**
 * The app with a native form over its web view (two password fields and a plain one, white), and
 * frames of it as the recording captures them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class OcclusionCapture {
    protected lateinit var app: AppDriver
    protected lateinit var pin: EditText
    protected lateinit var card: EditText
    protected lateinit var name: EditText

    @Before
    fun start() {
        app = AppDriver.start()
        val form = LinearLayout(app.activity).apply { orientation = LinearLayout.VERTICAL }
        fun field(inputType: Int) = EditText(app.activity).also {
            it.inputType = inputType
            it.setBackgroundColor(Color.WHITE)
            form.addView(it, LinearLayout.LayoutParams(200, 60).apply { topMargin = 20 })
        }
        pin = field(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        card = field(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        name = field(InputType.TYPE_CLASS_TEXT)
        app.activity.addContentView(form, LinearLayout.LayoutParams(-1, -2))
        app.settle()
    }

    /** The frame's colour at the centre of [view]. */
    protected fun colourOf(frame: Bitmap, view: View): Int {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return frame.getPixel(at[0] + view.width / 2, at[1] + view.height / 2)
    }

    /**
     * A frame of [activity] as the recording captures it (the screen's size, its occlusions
     * drawn), the main looper running meanwhile; [onIdle] runs between its turns.
     */
    protected fun capture(activity: Activity, screen: String? = null, onIdle: () -> Unit = {}): Bitmap {
        val size = activity.resources.displayMetrics
        val roots = ServiceLocator.getInstance().getRootViewsFinder().findRootViews(activity, null, size.widthPixels)
        val capturer = ScreenshotCapturer.getInstance().orchestrator(activity)
        val frame = Executors.newSingleThreadExecutor().submit<Bitmap?> {
            runBlocking {
                capturer.capture(activity, roots, size.widthPixels, size.heightPixels, screen, screen, null, null, false).first
            }
        }
        while (!frame.isDone) {
            VideoSteps.watch(0.02)
            onIdle()
        }
        return frame.get()!!
    }
}

/**
 * What the capture occludes, each case through the capture engine the recording uses (its frame
 * comes out with the occlusions drawn): sensitive fields and views occluded by hand, secure windows
 * and the input fields the WebView probe finds, the rects a cross-platform layer gives.
 */
class OcclusionTest : OcclusionCapture() {

    @Test
    fun passwordFieldsAndViewsOccludedByHandAreOccludedUnlessTheAppLeavesThemVisible() {
        UXCam.removeOcclusion(card)
        UXCam.occludeView(name, false)
        val frame = capture(app.activity)
        assertEquals(Color.BLACK, colourOf(frame, pin))
        assertEquals(Color.WHITE, colourOf(frame, card))
        assertEquals(Color.BLACK, colourOf(frame, name))
    }

    @Test
    fun aSecureWindowComesOutBlack() {
        app.activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        assertEquals(Color.BLACK, colourOf(capture(app.activity), name))
    }

    @Test
    fun theInputFieldsOfTheWebPageAreOccluded() {
        FeatureFlags.flags["webview_occlusion_new_pipeline_enabled"] = true
        try {
            // The page answers the probe's script as a browser would: its input fields, in screen pixels.
            val web = shadowOf(app.webView())
            fun frameOfPage(fields: String): Bitmap {
                var answered: Any? = null
                return capture(app.activity) {
                    val callback = web.lastEvaluatedJavascriptCallback
                    if (callback != null && callback !== answered && web.lastEvaluatedJavascript.contains("getBoundingClientRect")) {
                        answered = callback
                        callback.onReceiveValue(fields)
                    }
                }
            }
            val frame = frameOfPage("\"[[40,300,240,340]]\"")
            assertEquals(Color.BLACK, frame.getPixel(140, 320))
            assertEquals(Color.WHITE, colourOf(frame, name))
            // The page moves on to one without input fields: nothing of it is occluded any more.
            assertNotEquals(Color.BLACK, frameOfPage("\"[]\"").getPixel(140, 320))
        } finally {
            FeatureFlags.flags.remove("webview_occlusion_new_pipeline_enabled")
        }
    }

    @Test
    fun theRectsOfACrossPlatformLayerAreOccluded() {
        val delegate = AppContext.getInstance().getCrossPlatformDelegate()
        delegate.listener = CrossPlatformDelegate.Listener { it.onRectsReady(listOf(Rect(40, 300, 240, 340))) }
        val frame = capture(app.activity)
        delegate.listener = null
        assertEquals(Color.BLACK, frame.getPixel(140, 320))
        assertEquals(Color.WHITE, colourOf(frame, name))
    }
}

/**
 * The occlusions of the start configuration, as the app starts the SDK with them; a class, and so a
 * process, of its own, as the SDK starts once in a process.
 */
class ConfiguredOcclusionTest : OcclusionCapture() {

    @Test
    fun eachOcclusionCoversTheScreensItNamesOrAllButThem() {
        SdkDriver.start().call(JSONObject("""{"call": "startWithConfiguration", "appKey": "localdemokey", "occlusions": [
            {"type": "overlay", "screens": ["MainActivity"], "excludeMentionedScreens": true, "color": ${Color.RED}},
            {"type": "occludeAllTextFields", "screens": ["SignUp"]}]}"""))

        // Neither covers this screen: the overlay excludes it, the text fields' rule names another.
        assertEquals(Color.WHITE, colourOf(capture(app.activity), name))
        // The text fields' rule covers the screen it names (a field found stays occluded, so this comes second).
        assertEquals(Color.BLACK, colourOf(capture(app.activity, "SignUp"), name))
        // The overlay covers the whole frame of any other screen, in its colour.
        val frame = capture(Robolectric.buildActivity(Checkout::class.java).setup().get())
        for ((x, y) in listOf(0 to 0, frame.width / 2 to frame.height / 2, frame.width - 1 to frame.height - 1)) {
            assertEquals(Color.RED, frame.getPixel(x, y))
        }
    }

    /** A screen of the app's own: a white page. */
    class Checkout : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(View(this).apply { setBackgroundColor(Color.WHITE) })
        }
    }
}
