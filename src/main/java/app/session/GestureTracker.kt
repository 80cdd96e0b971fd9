/*
 * Turns Android gesture-detector callbacks into GestureData records attached to the current screen
 * visit. Taps, double taps, long presses, flings and scrolls enter through registerGesture, which
 * checks the guard, the screen's occlusion rule and the paused flag. enqueueGesture then stamps
 * screenshot state and orientation, and holds scroll events (type 12) in pendingGestures until
 * they are merged into one type 11 gesture. processGesture picks the screen visit and drops
 * gestures on stop-tracking views. recordGesture stores the gesture, tracks rapid tap runs in
 * gestureBuffer and resolves a screen action, which applyScreenAction turns into a responsiveness
 * flag.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.core.AppContext
import app.detection.ScreenActionCallback
import app.screenaction.session.SessionConfig
import app.gesture.GestureData
import app.gesture.GestureNames
import app.screenaction.gesture.GestureTarget
import app.data.ScreenAction
import app.internal.DefaultInternalApiFacade
import app.internal.InternalApiFactory
import app.orientation.ErrorFormatter
import app.orientation.Keys
import app.orientation.UXCamHelper
import app.autofill.CaptureRequest
import app.autofill.OcclusionEntry
import app.autofill.ScanMode
import app.screenaction.module.ScreenActionModule
import app.screenshot.ScreenshotStateHolder
import app.compose.semantics.ComposeTrackerInvoker
import app.compose.semantics.GestureDispatcher
import app.util.ActivityHelper
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.datamodel.ScreenVisit
import com.uxcam.screenaction.log.Verbose
import com.uxcam.screenaction.models.UXCamOccludeView
import com.uxcam.screenaction.models.UXCamView
import com.uxcam.screenshot.ai.ScreenshotFallbackAITextOcclusionEngine
import com.uxcam.screenshot.model.UXCamAITextOcclusion
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.max
import kotlin.math.sqrt

/**
 * Receives callbacks from both GestureDetector and ScaleGestureDetector. SessionConfig dispatches
 * screen-action lookups, RootViewsFinder supplies the window root views, and GestureBuffer holds
 * the current run of close taps between calls.
 */
class GestureTracker(
    private val occlusionHelper: SessionConfig,
    private val viewFinder: RootViewsFinder,
    private val gestureBuffer: GestureBuffer,
) : ScaleGestureDetector.SimpleOnScaleGestureListener(), GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener {

    /**
     * Holds only type 12 scroll events, in arrival order. Every reader casts the entries to
     * GestureData. The list is synchronized, and it is emptied whenever it is merged into a type
     * 11 gesture.
     */
    private val pendingGestures: MutableList<Any?> = Collections.synchronizedList(ArrayList())
    /**
     * Runs the delayed "flutter" screen-action lookups on the main thread. resetState removes
     * every pending post from this handler.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())


    init {
        // Runs once per tracker instance. It hands the third entry of
        // DataModelConfig.screenMetrics and the application context to ActivityHelper.
        ActivityHelper.setScreenMetric(DataModelConfig.screenMetrics[2], ActivityHelper.getApplicationContext())
    }

    companion object {
        /**
         * Builds the ServiceLocator and its internal API facade on first use. It then passes the
         * facade's last screen action to the callback. Only the flutter path of dispatchToViews
         * uses this method, after a 200 ms delay.
         */
        fun withApiFacade(block: ScreenActionCallback) {
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance = ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
            }
            val serviceLocator = ServiceLocator.instance!!
            if (serviceLocator.internalApiFacade == null) {
                serviceLocator.internalApiFacade = InternalApiFactory.create()
            }
            val facade = serviceLocator.internalApiFacade as DefaultInternalApiFacade
            block.onScreenAction(facade.getLastScreenAction())
        }

        /**
         * Collects the occlusion entries for the root view of each node. The registry is queried
         * once per node, so nodes that share a root yield that root's entries once per node.
         * Entries whose view is gone are skipped.
         */
        fun toOccludeViews(
            nodes: List<GestureTarget?>,
            gestureData: GestureData,
        ): ArrayList<UXCamOccludeView> {
            val registry = AppContext.getInstance().getSensitiveViewRegistry()
            val activityName = gestureData.getActivityName()
            return nodes.filterNotNull().filter { it.getView() != null }.flatMap { node ->
                val rootView = node.getView()!!.rootView
                registry
                    .getSnapshot(CaptureRequest(rootView))
                    .filterIsInstance<OcclusionEntry>()
                    .mapNotNull { entry ->
                        val view = entry.getView() ?: return@mapNotNull null
                        // The constructor flag is true only for entries found by ScanMode.MANUAL.
                        UXCamOccludeView(entry.getScanMode() == ScanMode.MANUAL).apply {
                            // The view is held weakly, so users must check get() for null, as
                            // processGesture does before measuring bounds.
                            setView(WeakReference(view))
                            setStopTrackingGestures(entry.getBlockGestures())
                            setActivityName(activityName)
                        }
                    }
            }.toCollection(ArrayList())
        }
    }

    /**
     * Merges the buffered scroll events into one super gesture (type 11) and processes it.
     */
    fun flushPendingGestures() {
        // Does nothing when no scroll events are buffered. Otherwise the merged type 11 gesture is
        // processed before the buffer is cleared, so it is recorded ahead of whatever gesture
        // triggered the flush.
        if (pendingGestures.isNotEmpty()) {
            val firstGesture = (pendingGestures[0] as GestureData).duplicate()
            firstGesture.setGestureType(11)
            firstGesture.setGestures(ArrayList(pendingGestures))
            firstGesture.compressGestures()
            processGesture(firstGesture)
            pendingGestures.clear()
        }
    }

    /**
     * Register gesture on current activity
     */
    fun registerGesture(gesture: Int, absoluteX: Float, absoluteY: Float) {
        // Every failure inside this method is logged and ends with the gesture dropped, so no
        // exception reaches the detector callback.
        try {
            // The ServiceLocator singleton is created on demand here and before each later use in
            // this class. Each step therefore works even when nothing has built it before.
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance =
                    ServiceLocator(
                        AppContext.getInstance(),
                        ScreenActionModule.getInstance()
                    )
            }
            val identity = ServiceLocator.instance!!.getIdentityProvider()
            // An identity provider that is not a SessionDataStore reaches the guard as null. The
            // later cast on the paused check would then throw, which the catch turns into a log
            // line.
            if (!GestureGuard.isGestureAllowed(identity as? SessionDataStore)) {
                return
            }

            // Check if the current screen has a "no gestures" occlusion rule
            if (ServiceLocator.instance == null) {
                ServiceLocator.instance =
                    ServiceLocator(
                        AppContext.getInstance(),
                        ScreenActionModule.getInstance()
                    )
            }
            val current = ServiceLocator.instance!!.getScreenTagManager().screenName
            // An empty or null screen name is looked up as "unknown" for the occlusion rule.
            // processGesture instead drops gestures when the name is empty.
            val currentScreenTag = if (current.isNullOrEmpty()) "unknown" else current

            val occlusion = AppContext.getInstance().getOcclusionSettings().getOcclusion(currentScreenTag)
            // A screen whose occlusion rule forbids gestures drops them before they are buffered,
            // so they never reach pendingGestures or the rapid tap run.
            if (occlusion != null && occlusion.isWithoutGesture) {
                return
            }

            // Check if recording is paused before buffering gesture
            if ((identity as SessionDataStore).recordingPaused) {
                Verbose.debugD(
                    "Gesture blocked: recording is paused (gesture=$gesture, x=$absoluteX, y=$absoluteY)",
                    Verbose.LogTag.DEFAULT,
                )
                return
            }

            // create gesture object
            val scale = ActivityHelper.getFloat(Keys.scaleKey)
            // Start and end are the same point, with raw coordinates truncated toward zero (120.9
            // becomes 120). The time is the wall clock in milliseconds at registration.
            val gestureData =
                GestureData(
                    gesture,
                    scale,
                    absoluteX.toInt(),
                    absoluteY.toInt(),
                    absoluteX.toInt(),
                    absoluteY.toInt(),
                    System.currentTimeMillis()
                )
            // The gesture is only queued here; scroll events wait in pendingGestures, and
            // everything else goes on to processGesture.
            enqueueGesture(gestureData)
        } catch (exception: Exception) {
            Verbose.debugE(
                "Failed to register gesture: ${exception.message ?: exception.toString()}",
                Verbose.LogTag.EVENT,
            )
        }
    }

    /**
     * Three gates run in order: the early-gesture block, an assigned screen tag, and the
     * stop-tracking views. Type 10 gestures bypass the first and third gates, as well as the
     * timing shift below.
     */
    fun processGesture(registeredGesture: GestureData) {
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
        }
        // The gesture continues if the buffer's totalTime is 0 or more, if early blocking is off,
        // or if it is type 10. For example, totalTime -1 with blocking on drops a type 0 tap.
        if (!((ServiceLocator.instance!!.getEventBuffer() as EventBuffer).totalTime >= 0f || !DataModelConfig.blockEarlyGestures || registeredGesture.getGestureType() == 10)) {
            return
        }

        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
        }
        val current = ServiceLocator.instance!!.getScreenTagManager().screenName
        // Unlike registerGesture, no "unknown" fallback applies here: without a screen tag the
        // gesture is discarded.
        if (current.isNullOrEmpty()) {
            Verbose.debugW("Gesture dropped: no screen tag assigned despite verification", Verbose.LogTag.DEFAULT)
            return
        }
        registeredGesture.setScreenTag(current)

        // drop gestures that land on views which stop gesture tracking
        if (registeredGesture.getGestureType() != 10) {
            var occlusionRuleExist = false

            val x = registeredGesture.getX()
            val y = registeredGesture.getY()

            try {
                // If the current context is not an Activity, the cast throws. The catch below logs
                // it and the gesture is kept, since occlusionRuleExist stays false.
                val activity = ActivityHelper.currentContext() as Activity?
                if (activity != null) {
                    if (ServiceLocator.instance == null) {
                        ServiceLocator.instance =
                            ServiceLocator(
                                AppContext.getInstance(),
                                ScreenActionModule.getInstance()
                            )
                    }
                    val activityData =
                        (ServiceLocator.instance!!
                            .getIdentityProvider() as SessionDataStore).activityData

                    if (activityData != null) {
                        val rootViews = viewFinder.findRootViews(
                            activity, activityData,
                            DataModelConfig.excludedViews
                        )

                        if (!rootViews.isNullOrEmpty()) {
                            // Only visible views whose entry blocks gestures are tested. The first
                            // hit ends the search.
                            for (occludedView in toOccludeViews(rootViews, registeredGesture)) {
                                if (occludedView.isStopTrackingGestures) {
                                    val view = occludedView.view.get()
                                    if (view != null && view.isShown) {
                                        val location = IntArray(2)
                                        view.getLocationOnScreen(location)

                                        val viewTopLeftX = location[0]
                                        val viewTopLeftY = location[1]

                                        val viewRightX = viewTopLeftX + view.width
                                        val viewBottomY = viewTopLeftY + view.height

                                        // Both edges count as inside. A view at (100, 200) sized
                                        // 50x40 covers x 100..150 and y 200..240, so a tap at
                                        // (150, 240) is dropped.
                                        if (x in viewTopLeftX..viewRightX && y in viewTopLeftY..viewBottomY) {
                                            occlusionRuleExist = true
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure while checking occlusion only logs. The gesture then continues as if
                // no view blocked it.
                Verbose.debugW(
                    ErrorFormatter.format(e, StringBuilder("Error checking gesture occlusion: ")),
                    Verbose.LogTag.EVENT,
                )

            }

            if (occlusionRuleExist) {
                return
            }
        }

        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
        }
        val screenVisits = (ServiceLocator.instance!!.getEventBuffer() as EventBuffer).events
        // The event buffer must hold at least one screen visit by this point, because the newest
        // visit is read by index size - 1.
        val lastEventRecord = screenVisits[screenVisits.size - 1]
        val uxCamTimeDiff = registeredGesture.getTime() - lastEventRecord.time

        // A gesture stamped less than one time unit after the newest visit's start, or before it,
        // goes to the previous visit. Its time is moved back by the difference, which makes it
        // equal the newest visit's time. For example, a gesture at 10.4 against a visit at 10.0
        // becomes 10.0 and lands on the visit before. With only one visit (idx -1) such a gesture
        // is discarded.
        if (uxCamTimeDiff < 1f && registeredGesture.getGestureType() != 10) {
            val idx = screenVisits.indexOf(lastEventRecord) - 1
            if (idx >= 0) {
                registeredGesture.setTime(registeredGesture.getTime() - uxCamTimeDiff)
                if (ServiceLocator.instance == null) {
                    ServiceLocator.instance =
                        ServiceLocator(
                            AppContext.getInstance(),
                            ScreenActionModule.getInstance()
                        )
                }
                // The previous visit is read fresh from the event buffer by the index found above.
                recordGesture(
                    registeredGesture,
                    (ServiceLocator.instance!!.getEventBuffer() as EventBuffer).events[idx],
                )
            }
            return
        }

        // Gestures at least one unit after the visit's start, and all type 10 gestures, go to the
        // newest visit.
        recordGesture(registeredGesture, lastEventRecord)
    }

    /**
     * Stores the gesture on the visit, extends or closes the rapid tap run, asks the views for a
     * screen action and finally passes the gesture to the gesture recorder. The recorder step runs
     * even when the gesture was not stored on the visit.
     */
    fun recordGesture(gesture: GestureData, lastEventRecord: ScreenVisit) {
        val gestureList: ArrayList<GestureData?> = lastEventRecord.gestures
        val isWithoutTextInputs =
            AppContext.getInstance()
                .getOcclusionSettings().isOccluded(lastEventRecord.name)
        val occlusion = AppContext.getInstance().getOcclusionSettings().getOcclusion(lastEventRecord.name)
        // True only when the configured engine is the screenshot fallback engine. If that class
        // cannot be loaded at run time, the check counts as false instead of throwing.
        val useAIFallback =
            AppContext
                .getInstance().getAITextOcclusionEngine()?.let {
                    try {
                        it is ScreenshotFallbackAITextOcclusionEngine
                    } catch (e: ClassNotFoundException) {
                        Verbose.debugW("AI text occlusion fallback is missing: ${e.message}", Verbose.LogTag.DEFAULT)
                        false
                    } catch (e: LinkageError) {
                        Verbose.debugW("AI text occlusion fallback is missing: ${e.message}", Verbose.LogTag.DEFAULT)
                        false
                    }
                } ?: false
        // The gesture is left off the visit only when all of these hold: the screen is occluded,
        // it has an occlusion rule, that rule forbids gestures, and the AI fallback is off.
        if (!isWithoutTextInputs || occlusion == null || !occlusion.isWithoutGesture || useAIFallback) {
            gestureList.add(gesture)
        }

        // taps (0) and double taps (1) that follow each other closely are collected into one run
        if (gesture.getGestureType() == 0 || gesture.getGestureType() == 1) {
            // Only taps (0) and double taps (1) take part. An empty buffer simply starts a new run
            // with this gesture.
            if (gestureBuffer.gestures.isEmpty()) {
                gestureBuffer.add(gesture)
            } else {
                val previous = gestureBuffer.gestures[gestureBuffer.gestures.size - 1]
                val dx = gesture.getStartX() - previous.getStartX()
                val dy = gesture.getStartY() - previous.getStartY()
                // Uses the straight-line distance between start points. Previous (100, 100) and
                // new (103, 104) are 5 pixels apart.
                val distance = sqrt((dy * dy + dx * dx).toDouble()).toFloat()
                val timeDiff = gesture.getTime() - previous.getTime()
                // A tap allows the next gesture within maxDistance and maxInterval. A double tap
                // doubles both limits, so with maxDistance 10 a gesture 15 away still joins after
                // a double tap but not after a tap.
                if (previous.getGestureType() == 0 && distance <= gestureBuffer.maxDistance && timeDiff <= gestureBuffer.maxInterval ||
                    previous.getGestureType() == 1 && distance <= gestureBuffer.maxDistance * 2 && timeDiff <= gestureBuffer.maxInterval * 2
                ) {
                    gestureBuffer.add(gesture)
                } else {
                    // report the finished run when it is long enough, then start a new one
                    if (gestureBuffer.count >= gestureBuffer.threshold) {
                        val listener = gestureBuffer.listener
                        if (listener != null) {
                            listener.reportRageTaps(gestureBuffer.gestures)
                        }
                    }
                    gestureBuffer.gestures = ArrayList()
                    gestureBuffer.count = 0
                    gestureBuffer.add(gesture)
                }
            }
        }

        // These views are collected by onDown when responsive tracking is on, so they reflect the
        // touch that started this gesture.
        val screenActionResolvers = GestureDispatcher.getCollectedViews()
        // Screen actions are resolved when the screen is not occluded, when it has no occlusion
        // rule, or when an AI text occlusion meets the fallback engine.
        if (!isWithoutTextInputs ||
            // with the AI fallback engine, AI text occlusions still resolve screen actions
            occlusion == null || (occlusion is UXCamAITextOcclusion && useAIFallback)
        ) {
            dispatchToViews(
                screenActionResolvers,
                gesture,
            ) { screenAction -> applyScreenAction(gesture, lastEventRecord, screenAction) }
        }
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
        }
        ServiceLocator.instance!!
            .screenActionModule.getGestureRecorder()!!
            .applyGestureData(gesture)
    }

    /**
     * Called back from dispatchToViews, possibly more than once for one gesture, since both the
     * view dispatch and the Compose tracker receive the callback. It only ever sets responsiveness
     * to true.
     */
    fun applyScreenAction(
        gesture: GestureData,
        lastEventRecord: ScreenVisit,
        screenAction: ScreenAction?,
    ) {
        screenAction?.let {
            Verbose.debugD("Screen action ${it.getName()}, ${it.getDetails()}", Verbose.LogTag.DEFAULT)
        }
        val disableResponsive: Boolean = DataModelConfig.responsiveDisabled
        // If responsive tracking disabled, then all actions are responsive.
        if (gesture.getGestureType() == 10 || !DataModelConfig.responsiveTrackingEnabled) {
            gesture.setResponsive(true)
            return
        }
        if (screenAction != null) {
            gesture.setScreenAction(screenAction)
            // Types 0, 1 and 6 come from single tap, double tap and long press. They copy the
            // view's own responsiveness, except on a "flutter" screen, where they keep their
            // earlier value.
            if (gesture.getGestureType() == 0 || gesture.getGestureType() == 1 || gesture.getGestureType() == 6) {
                val actionView = screenAction.view
                if (actionView != null && !("flutter" == UXCamHelper.cachedScreenName)) {
                    gesture.setResponsive(actionView.isResponsive())
                }
            } else if (gesture.isSwipe() || gesture.getGestureType() == 11) {
                val scrollPosition = screenAction.view
                if (scrollPosition != null) {
                    gesture.setScreenAction(screenAction)
                    var responsive = false
                    val canScrollUp = scrollPosition.isScrollableUp
                    val canScrollDown = scrollPosition.isScrollableDown
                    val canScrollLeft = scrollPosition.isScrollableLeft
                    val canScrollRight = scrollPosition.isScrollableRight

                    if (gesture.getGestureType() == 2 && canScrollUp) {
                        responsive = true
                    } else if (gesture.getGestureType() == 3 && canScrollDown) {
                        responsive = true
                    } else if (gesture.getGestureType() == 4 && canScrollRight) {
                        responsive = true
                    } else if (gesture.getGestureType() == 5 && canScrollLeft) {
                        responsive = true
                    } else if (gesture.getGestureType() == 11) {
                        responsive = true
                    }
                    if (responsive) {
                        gesture.setResponsive(true)
                    }
                }
            }
            // enqueueGesture processes a type 11 gesture just before the swipe that ends a scroll.
            // So the entry before the last one in the visit's list can be that merged gesture, and
            // it takes the swipe's responsiveness and loses its screen action.
            if (gesture.isSwipe()) {
                // update the preceding super gesture with this gesture's responsiveness
                val prevGestures: ArrayList<GestureData?>? = lastEventRecord.gestures
                if (prevGestures != null && prevGestures.size > 1) {
                    val prevSuperScrollGesture =
                        prevGestures[prevGestures.size - 2] as GestureData
                    if (prevSuperScrollGesture.getGestureType() == 11) {
                        prevSuperScrollGesture.setScreenAction(null)
                        prevSuperScrollGesture.setResponsive(
                            gesture.isResponsive()
                        )
                    }
                }
            }
            gesture.toString()
            // Logging failures are swallowed, so they never affect the recorded gesture.
            try {
                Verbose.debugD(
                    "UXCam event ${
                        GestureNames.nameOf(
                            gesture.getGestureType(),
                        )
                    } added RESPONSIVE ${gesture.isResponsive()} x: ${gesture.getX()} y: ${gesture.getY()} time: ${gesture.getTime()} screenAction name: ${gesture.getScreenAction().getName()} screenAction Id: ${gesture.getScreenAction().getId()} orientation: ${gesture.getOrientation()}",
                    Verbose.LogTag.DEFAULT,
                )
            } catch (ex: Exception) {
            }
        }
    }

    /**
     * Resolves the screen action under the gesture and hands it to callback. Flutter screens use
     * the facade's last action after a delay. Otherwise the view resolvers go through
     * occlusionHelper and the topmost root goes through the Compose tracker.
     */
    fun dispatchToViews(
        screenActionResolvers: ArrayList<UXCamView>,
        gesture: GestureData,
        callback: ScreenActionCallback,
    ) {
        if ("flutter" == UXCamHelper.cachedScreenName) {
            // On flutter screens no view lookup runs. The callback fires 200 ms later on the main
            // thread, unless resetState removes it first.
            handler.postDelayed({ withApiFacade(callback) }, 200L)
            return
        }

        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
        }
        val current = ServiceLocator.instance!!.getScreenTagManager().screenName
        val currentScreenTag = if (current.isNullOrEmpty()) "unknown" else current

        val activity = ActivityHelper.currentContext() as Activity?
        if (ServiceLocator.instance == null) {
            ServiceLocator.instance =
                ServiceLocator(
                    AppContext.getInstance(),
                    ScreenActionModule.getInstance()
                )
        }
        // Without activity data the method returns without calling the callback, so the gesture
        // keeps no screen action.
        val mWindow =
            (ServiceLocator.instance!!
                .getIdentityProvider() as SessionDataStore).activityData ?: return
        val rootViews =
            viewFinder.findRootViews(activity, mWindow, DataModelConfig.excludedViews)
        // Clamped to 0 for an empty list, though it is only used after a non-empty check.
        val lastIndex = max(rootViews.size - 1, 0)

        // The first responsive resolver is preferred, and the first resolver otherwise. null
        // appears here only when that first entry is itself null.
        if (!screenActionResolvers.isEmpty()) {
            var interestedView: UXCamView?

            interestedView =
                screenActionResolvers.firstOrNull { it.isResponsive }
            if (interestedView == null) {
                interestedView = screenActionResolvers.first() as UXCamView?
            }
            if (interestedView == null) {
                return
            }

            // Check if RootView has TraceUpdateOverlay as child
            val uxCamRootView = interestedView.view.get()
            var isRootWithTraceUpdateOverlay = false
            if (uxCamRootView is ViewGroup && uxCamRootView.childCount > 0) {
                val firstChild: View? = uxCamRootView.getChildAt(0)
                val childClassName = firstChild?.javaClass?.name
                // When the root's first child class name contains TraceUpdateOverlay, the second
                // resolver is used instead, when there is one.
                if (childClassName?.contains("com.facebook.react.views.traceupdateoverlay.TraceUpdateOverlay") == true) {
                    isRootWithTraceUpdateOverlay = true
                }
            }
            val targetView = if (isRootWithTraceUpdateOverlay && screenActionResolvers.size > 1) screenActionResolvers[1] else interestedView
            val occlusionRepository = AppContext.getInstance().getComposeOcclusionRepository()
            val occludeViews = toOccludeViews(rootViews, gesture)
            // The scale, chosen view, occlusion views, root views and Compose occlusions are
            // passed to the dispatcher. Any action it finds is forwarded to the callback.
            occlusionHelper.dispatch(
                ActivityHelper.getFloat(Keys.scaleKey),
                targetView,
                occludeViews,
                gesture,
                rootViews,
                occlusionRepository.occlusions,
            ) { callback.onScreenAction(it) }
            if (!rootViews.isEmpty()) {
                // bypass flag: more than one root and the top one is of window type 2
                ComposeTrackerInvoker.invokeTracker(
                    currentScreenTag,
                    rootViews[lastIndex],
                    gesture,
                    rootViews[rootViews.size - 1].getLayoutParams().type == WindowManager.LayoutParams.TYPE_APPLICATION && rootViews.size > 1,
                ) { callback.onScreenAction(it) }
            }
        } else if (!rootViews.isEmpty()) {
            // With no collected resolvers, only the Compose tracker on the topmost root can supply
            // a screen action.
            ComposeTrackerInvoker.invokeTracker(
                currentScreenTag,
                rootViews[lastIndex],
                gesture,
                rootViews[rootViews.size - 1].getLayoutParams().type == WindowManager.LayoutParams.TYPE_APPLICATION && rootViews.size > 1,
            ) { callback.onScreenAction(it) }
        }
    }

    /**
     * Stamps screenshot state and orientation before any buffering, so a scroll event keeps the
     * values from its own moment even though it is processed later.
     */
    fun enqueueGesture(gestureData: GestureData) {
        val stateHolder: ScreenshotStateHolder =
            AppContext.getInstance().getScreenshotStateHolder()

        gestureData.setScreenshotState(
            stateHolder.getCaptureState(),
            stateHolder.getCaptureMode()
        )
        // Map the display rotation to the recorded orientation
        val wm = ActivityHelper.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = wm.defaultDisplay.rotation
        val screenOrientation = ActivityHelper.getOrientation(ActivityHelper.getApplicationContext())
        // Maps rotation to a code from 0 to 3 by configuration, with -1 for anything unmatched.
        // Portrait ROTATION_90 and landscape ROTATION_0 both give 0.
        val resolvedOrientation = when (screenOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                when (rotation) {
                    Surface.ROTATION_0 -> 1
                    Surface.ROTATION_90 -> 0
                    Surface.ROTATION_180 -> 3
                    Surface.ROTATION_270 -> 2
                    else -> -1
                }
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                when (rotation) {
                    Surface.ROTATION_0 -> 0
                    Surface.ROTATION_90 -> 3
                    Surface.ROTATION_180 -> 2
                    Surface.ROTATION_270 -> 1
                    else -> -1
                }
            }
            else -> -1
        }
        gestureData.setOrientation(resolvedOrientation)

        // handling scrollable gesture: scroll events (12) are buffered until a swipe (2..5) or another gesture
        var scrollGestureDone = false
        // Scroll events stop here and are processed only when a later gesture, onDown or
        // resetState flushes them.
        if (gestureData.getGestureType() == 12) {
            pendingGestures.add(gestureData)
            return
        }

        // A swipe after scrolling yields two records: the merged type 11 gesture, then a copy of
        // the last scroll event relabelled with the swipe's type. The incoming swipe object itself
        // is not processed.
        if (pendingGestures.isNotEmpty()
            && (gestureData.getGestureType() == 2
                    || gestureData.getGestureType() == 3
                    || gestureData.getGestureType() == 4
                    || gestureData.getGestureType() == 5)
        ) {

            val firstGesture = (pendingGestures[0] as GestureData).duplicate()
            firstGesture.setGestures(ArrayList(pendingGestures))
            firstGesture.compressGestures()
            firstGesture.setGestureType(11)
            processGesture(firstGesture)

            val endGesture = (pendingGestures[pendingGestures.size - 1] as GestureData).duplicate()
            endGesture.setGestureType(gestureData.getGestureType())
            processGesture(endGesture)
            pendingGestures.clear()
            scrollGestureDone = true
        } else {
            // Any other gesture first flushes buffered scrolls, which keeps the merged gesture
            // ahead of it in recorded order.
            flushPendingGestures()
        }

        Verbose.debugD(
            "normal gesture registered ${gestureData.getGestureType()}",
            Verbose.LogTag.DEFAULT,
        )
        if (!scrollGestureDone) processGesture(gestureData)
    }

    /**
     * Returning false means scale gestures are not handled and nothing is recorded for them.
     */
    override fun onScale(detector: ScaleGestureDetector): Boolean = false

    /**
     * Flushes buffered scrolls, reports the rapid tap run if it reached threshold, empties the run
     * and cancels the delayed flutter lookups, whose callbacks are then never delivered.
     */
    fun resetState() {
        flushPendingGestures()
        if (gestureBuffer.count >= gestureBuffer.threshold) {
            val listener = gestureBuffer.listener
            if (listener != null) {
                listener.reportRageTaps(gestureBuffer.gestures)
            }
        }
        gestureBuffer.gestures = ArrayList()
        gestureBuffer.count = 0
        handler.removeCallbacksAndMessages(null)
    }

    override fun onDown(event: MotionEvent): Boolean {
        // Each new touch closes any scroll sequence still buffered. That leaves the list empty,
        // which is how onScroll knows to push a start event.
        if (event != null) flushPendingGestures()

        if (DataModelConfig.responsiveTrackingEnabled) {
            val invoker = GestureDispatcher(
                UXCamHelper.cachedScreenName,
                ScreenActionModule.getInstance().getNodeProvider()
            )
            // Fills the views that GestureDispatcher.getCollectedViews returns later in
            // recordGesture.
            invoker.collectViews()
        }

        return false
    }

    override fun onShowPress(event: MotionEvent) {}

    override fun onSingleTapUp(event: MotionEvent): Boolean = false

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        // Single taps are registered as type 0 at raw screen coordinates, only after the detector
        // has ruled out a double tap.
        if (event != null) registerGesture(
            0,
            event.rawX,
            event.rawY,
        )
        return false
    }

    override fun onLongPress(event: MotionEvent) {
        if (event != null) {
            // Long presses are registered as type 6.
            registerGesture(
                6,
                event.rawX,
                event.rawY,
            )
        }
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        // Double taps are registered as type 1 at the second tap's down position.
        registerGesture(
            1,
            event.rawX,
            event.rawY,
        )
        return false
    }

    override fun onDoubleTapEvent(event: MotionEvent): Boolean = false

    override fun onFling(
        event1: MotionEvent?,
        event2: MotionEvent,
        velocityX: Float,
        velocityY: Float,
    ): Boolean {
        // A fling without a start event records nothing.
        if (event1 != null && event2 != null) {
            val x1 = event1.rawX
            val y1 = event1.rawY
            val x2 = event2.rawX
            val y2 = event2.rawY

            // angle of the movement in degrees, 90 pointing up the screen
            val angle =
                (
                        (
                                (atan2(
                                    (y1 - y2).toDouble(),
                                    (x2 - x1).toDouble()
                                ) + Math.PI) * 180.0
                                        / Math.PI) + 180.0
                        ) % 360.0

            // 1 = up, 2 = down, 3 = left, 4 = right
            val direction =
                when {
                    // Ties go to the earlier branch: 45 and 135 count as up, 315 as right and 225
                    // as down. A rightward fling gives angle 0, and an upward fling gives 90.
                    angle.inRange(
                        45f,
                        135f,
                    ) -> 1

                    angle.inRange(0f, 45f) || angle.inRange(315f, 360f) -> 4

                    angle.inRange(225f, 315f) -> 2

                    else -> 3
                }

            // The fling velocity is in pixels per second, so 100 is a minimum speed on the chosen
            // axis. Down records type 3, up type 2, right type 5 and left type 4, all at the
            // fling's end point.
            if (direction == 2 && abs(velocityY) > 100) {
                // Only the velocity on the chosen axis is tested. A fling at 250 degrees with
                // velocityY 50 and velocityX 900 is classed as down and records nothing.
                registerGesture(3, event2.rawX, event2.rawY)
            } else if (direction == 1 && abs(velocityY) > 100) {
                registerGesture(2, event2.rawX, event2.rawY)
            } else if (direction == 4 && abs(velocityX) > 100) {
                registerGesture(5, event2.rawX, event2.rawY)
            } else if (direction == 3 && abs(velocityX) > 100) {
                registerGesture(4, event2.rawX, event2.rawY)
            }
        }
        return false
    }

    /**
     * Each callback buffers a type 12 event at the current position, and the down position is
     * pushed first when the buffer is empty. If registerGesture drops events, the buffer stays
     * empty and the start is pushed again on the next callback.
     */
    override fun onScroll(event1: MotionEvent?, event2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        if (event1 != null && event2 != null) {
            // pushing the start event first.
            if (pendingGestures.isEmpty()) {
                registerGesture(12, event1.rawX, event1.rawY)
            }
            registerGesture(12, event2.rawX, event2.rawY)
        }
        return false
    }
}

/** Whether the angle lies in [min, max], ends included. */
private fun Double.inRange(min: Float, max: Float): Boolean = this >= min && this <= max
