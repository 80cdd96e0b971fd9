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
import com.uxcam.screenshot.model.UXCamOccludeAllTextFields
import com.uxcam.screenshot.model.UXCamOverlay
import com.uxcam.screenshot.screenshotTaker.CrossPlatformDelegate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.util.concurrent.Executors

/**
 * What the capture occludes, each case through the capture engine the recording uses (its frame
 * comes out with the occlusions drawn): sensitive fields, the screen rules, secure windows and
 * the input fields the WebView probe finds, the rects a cross-platform layer gives.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OcclusionTest {
    private lateinit var app: AppDriver
    private lateinit var pin: EditText
    private lateinit var card: EditText
    private lateinit var name: EditText

    /** The app, with a native form over its web view: two password fields and a plain one, white. */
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
    fun occludeAllTextFieldsCoversThePlainFieldsOfItsScreen() {
        AppContext.getInstance().getOcclusionSettings().add(UXCamOccludeAllTextFields.Builder().setScreens(listOf("SignUp")).build())
        assertEquals(Color.BLACK, colourOf(capture(app.activity, "SignUp"), name))
    }

    @Test
    fun aScreenRuleCoversTheWholeFrameOfItsScreenOnly() {
        AppContext.getInstance().getOcclusionSettings()
            .add(UXCamOverlay.Builder().setColor(Color.BLUE).setScreens(listOf("Checkout")).build())
        val checkout = Robolectric.buildActivity(Checkout::class.java).setup().get()
        val frame = capture(checkout)
        for ((x, y) in listOf(0 to 0, frame.width / 2 to frame.height / 2, frame.width - 1 to frame.height - 1)) {
            assertEquals(Color.BLUE, frame.getPixel(x, y))
        }
        checkout.finish()
        assertEquals(Color.WHITE, colourOf(capture(app.activity), name))
    }

    @Test
    fun aSecureWindowComesOutBlack() {
        app.activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        assertEquals(Color.BLACK, colourOf(capture(app.activity), name))
    }

    @Test
    fun theInputFieldsOfTheWebPageAreOccluded() {
        FeatureFlags.flags["webview_occlusion_new_pipeline_enabled"] = true
        // The page answers the probe's script as a browser would: its one input field, in screen pixels.
        val web = shadowOf(app.webView())
        var answered: Any? = null
        val frame = capture(app.activity) {
            val callback = web.lastEvaluatedJavascriptCallback
            if (callback != null && callback !== answered && web.lastEvaluatedJavascript.contains("getBoundingClientRect")) {
                answered = callback
                callback.onReceiveValue("\"[[40,300,240,340]]\"")
            }
        }
        assertEquals(Color.BLACK, frame.getPixel(140, 320))
        assertEquals(Color.WHITE, colourOf(frame, name))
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

    /** A screen of the app's own: a white page. */
    class Checkout : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(View(this).apply { setBackgroundColor(Color.WHITE) })
        }
    }

    /** The frame's colour at the centre of [view]. */
    private fun colourOf(frame: Bitmap, view: View): Int {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        return frame.getPixel(at[0] + view.width / 2, at[1] + view.height / 2)
    }

    /**
     * A frame of [activity] as the recording captures it (the screen's size, its occlusions
     * drawn), the main looper running meanwhile; [onIdle] runs between its turns.
     */
    private fun capture(activity: Activity, screen: String? = null, onIdle: () -> Unit = {}): Bitmap {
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
