package app.session

import android.app.Activity
import android.os.Build
import android.os.SystemClock
import app.core.AppContext
import app.screenaction.gesture.GestureTarget
import app.screenaction.module.ScreenActionModule
import com.uxcam.screenaction.log.Verbose
import java.io.Closeable
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Transition state machine for timestamp-safe screen tagging.
 *
 * - Tracks when each screen becomes active and when it was recorded as stable (stableFromNs)
 * - During transitions the current context is not stable (state TRANSITIONING)
 * - After a screen change is recorded the context is stable (state STABLE)
 */
class ScreenTransitionTracker(screenTagManager: ScreenTaggingCoordinator,
                                       private val sessionRepository: SessionDataStore,
) : Closeable {


    /**
     * Always null, so the window scan always goes through the ServiceLocator screen bridge.
     */
    private val viewProvider: ((Activity) -> List<GestureTarget>?)? = null

    // ─────────────────────────────────────────────────────────────────────────
    // State Tracking
    // ─────────────────────────────────────────────────────────────────────────

    val currentScreen = AtomicReference<ScreenContext?>()

    /**
     * Holds the last confirmed context. A transition start leaves it unchanged.
     */
    private val stableScreen = AtomicReference<ScreenContext?>()

    /**
     * Ids start at 1 and are shared by provisional, confirmed and fallback contexts. For example,
     * a transition start takes 1 and the following confirmed change takes 2.
     */
    private val contextIdCounter = AtomicLong(1)

    /**
     * -1 means no transition is in progress. Otherwise it holds the elapsedRealtimeNanos at which
     * the last transition started.
     */
    private val transitionStartNs = AtomicLong(-1)

    /**
     * Resolves the human-readable screen name for a [GestureTarget] via cascade:
     *  1. Fragment tag or Fragment class simpleName (via the view tag)
     *  2. View contentDescription
     *  3. Accessibility pane title (API 28+)
     *  4. View class simpleName (filtered out if blank or "View")
     */
    private fun resolveScreenName(target: GestureTarget): String? {
        val view = target.getView()

        // 1. Try to fetch Fragment stored in the view tag
        try {
            // Any throw here falls through to the next source in the cascade.
            val fragmentTag = view.getTag(android.R.id.content)
            if (fragmentTag is androidx.fragment.app.Fragment) {
                return fragmentTag.tag ?: fragmentTag.javaClass.simpleName
            }
        } catch (_: Throwable) {
            // Ignore fragment lookup failures safely
        }

        // 2. Try content description
        val desc = view.contentDescription
        if (!desc.isNullOrBlank()) return desc.toString()

        // 3. Try accessibility pane title (Android 9+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val pane = view.accessibilityPaneTitle
            if (!pane.isNullOrBlank()) return pane.toString()
        }

        // 4. Fallback: view class simple name (filtering out the generic "View")
        val screenName = view.javaClass.simpleName
        // A null result makes the caller drop this target.
        return screenName.takeIf { it.isNotBlank() && it != "View" }
    }



    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    override fun close() {
        // stableScreen and the id counter are kept, so ids keep rising after close.
        currentScreen.set(null)
        transitionStartNs.set(-1L)
    }



    /**
     * Record a confirmed screen change and make it the current, stable context.
     *
     * @param screen Full screen metadata
     * @param activity Current activity
     */
    fun recordScreenChange(
        screen: ScreenInfo,
        activity: Activity
    ) {
        // Monotonic clock used for ordering. detectedAtMs below uses wall-clock time instead.
        val timestampNs = android.os.SystemClock.elapsedRealtimeNanos()

        // Stop tracking transition
        transitionStartNs.set(-1L)

        // Increment context for next capture batch
        val newContextId = contextIdCounter.getAndIncrement()

        // Create new screen context
        val screen2 = ScreenInfo2(
            screen.name,
            System.identityHashCode(activity),
            screen.isUserTagged,
            screen.isFragment,
            false,
            false,
            when {
                // User tagging takes precedence over fragment detection.
                screen.isUserTagged -> ScreenMode.MANUAL
                screen.isFragment -> ScreenMode.AUTO_FRAGMENT
                else -> ScreenMode.AUTO
            },
            System.currentTimeMillis(),
            true
        )

        // Any failure while scanning extra windows yields an empty list, and the screen change is
        // still recorded.
        val screen3 = try {
            val surfaceIntrospector: Iterable<GestureTarget>? = viewProvider?.invoke(activity)
                ?: run {
                    val keyBatcherInstance = ServiceLocator.instance
                        ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
                            .also { ServiceLocator.instance = it }
                    val bridge = keyBatcherInstance.getRootViewsFinder()
                    // Without activity data no windows are scanned.
                    val activityData = sessionRepository.activityData
                        ?: return@run emptyList<GestureTarget>()
                    val screenWidth = try {
                        activity.resources.displayMetrics.widthPixels
                    } catch (_: Throwable) {
                        // A fixed width of 1080 is used when display metrics can't be read.
                        1080
                    }
                    bridge.findRootViews(activity, activityData, screenWidth)
                }
            // Only targets whose layout param type is at least 1000 are kept. Targets without a
            // resolvable name are skipped.
            val type = if (surfaceIntrospector == null) emptyList<ScreenInfo2>()
            else surfaceIntrospector
                .filter { it.getLayoutParams().type >= 1000 || it.getLayoutParams().type == 1002 }
                .mapNotNull { viewTarget ->
                    val name = resolveScreenName(viewTarget) ?: return@mapNotNull null

                    // isDialog is true only for types 1000 through 1003. isCompose matches the
                    // class name case-insensitively, and lookup failures count as false.
                    ScreenInfo2(
                        name,
                        System.identityHashCode(activity),
                        false,
                        try {
                            viewTarget.getView().getTag(android.R.id.content) is androidx.fragment.app.Fragment
                        } catch (_: Throwable) {
                            false
                        },
                        viewTarget.getLayoutParams().type in 1000..1003,
                        try {
                            viewTarget.getView().javaClass.name.contains("compose", ignoreCase = true) ||
                                    viewTarget.getView().javaClass.name.contains("ComposeView")
                        } catch (_: Throwable) {
                            false
                        },
                        ScreenMode.AUTO,
                        System.currentTimeMillis(),
                        true
                    )
                }
            type
        } catch (_: Throwable) {
            emptyList()
        }

        // For a confirmed change, valid-from and stable-from are the same timestamp. The epoch is
        // 0 when no LifecycleManager instance exists.
        val screenContext = ScreenContext(
            newContextId,
            screen2,
            screen3,
            timestampNs,
            timestampNs,
            null,
            LifecycleManager.instance?.epoch ?: 0L
        )

        // Set as current screen
        currentScreen.set(screenContext)
        // After a confirmed change, both references point to the same context.
        stableScreen.set(screenContext)

        Verbose.debugD(
            "[VIDEO_SCREEN_CHANGE] Screen transition completed: " +
                    "screen=${screen.name}, contextId=$newContextId, timestampNs=$timestampNs, " +
                    "validFromNs=$timestampNs, stableFromNs=$timestampNs, state=STABLE"
        )
    }



    /**
     * Record beginning of transition between screens.
     *
     * The new context is provisional (not stable) until [recordScreenChange] is called.
     *
     * @param fromScreen Old screen name
     * @param toScreen New screen name
     */
    fun recordTransitionStart(fromScreen: String, toScreen: String) {
        val timestampNs = android.os.SystemClock.elapsedRealtimeNanos()

        // Create provisional screen context (not yet stable)
        val provisionalContextId = contextIdCounter.getAndIncrement()
        // activityHashCode 0 and isStable false mark this context as provisional.
        val provisionalScreen = ScreenInfo2(
            toScreen,
            0,
            false,
            false,
            false,
            false,
            ScreenMode.AUTO,
            System.currentTimeMillis(),
            false
        )

        // A null stable-from marks the context as not yet stable.
        val screenContext = ScreenContext(
            provisionalContextId,
            provisionalScreen,
            emptyList<ScreenInfo2>(),
            timestampNs,
            null,  // Not yet stable
            null,
            LifecycleManager.instance?.epoch ?: 0L
        )

        // Only currentScreen changes. stableScreen still holds the last confirmed context.
        currentScreen.set(screenContext)
        transitionStartNs.set(timestampNs)

        Verbose.debugD(
            "[VIDEO_SCREEN_CHANGE] Screen transition starting: " +
                    "$fromScreen → $toScreen, contextId=$provisionalContextId, " +
                    "timestampNs=$timestampNs, state=TRANSITIONING"
        )
    }



    /**
     * Get current active screen context.
     *
     * @return ScreenContext for current screen, or a stored default if none set
     */
    fun getCurrentScreen(): ScreenContext {
        // The fallback is stored only if no context was recorded meanwhile, and it seeds
        // stableScreen only while that is still null. The "unknown" fallback is stored, so later
        // calls return it instead of creating another.
        return currentScreen.get()
            ?: run {
                val createdEpoch = LifecycleManager.instance?.epoch ?: 0L
                val timestampNs = SystemClock.elapsedRealtimeNanos()
                ScreenContext(
                    contextIdCounter.getAndIncrement(),
                    ScreenInfo2(
                        "unknown",
                        0,
                        false,
                        false,
                        false,
                        false,
                        ScreenMode.AUTO,
                        System.currentTimeMillis(),
                        true
                    ),
                    emptyList<ScreenInfo2>(),
                    timestampNs,
                    timestampNs,
                    null,
                    createdEpoch
                )
            }.let {
                if (currentScreen.compareAndSet(null, it)) {
                    stableScreen.compareAndSet(null, it)
                    it
                } else {
                    currentScreen.get() ?: it
                }
            }
    }



}
