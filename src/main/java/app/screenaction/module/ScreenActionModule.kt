/*
 * Lazy singleton that holds one instance of each screen-action collaborator and creates each one
 * on its first request. The two Compose providers are built only while ComposeAvailability reports
 * true. They are created reflectively, and any failure is logged and yields null. The session
 * config built by getScreenActionTracker takes the roots provider and both Compose providers, so
 * its Compose parts may be null.
 */
package app.screenaction.module

import app.screenaction.ComposeAvailability
import app.screenaction.ScreenActionMarker
import app.screenaction.ScreenActionSourceImpl
import app.screenaction.ViewInfoBuilder
import app.screenaction.GestureDispatcher
import app.session.DeviceQuirks
import app.screenaction.device.NodeProvider
import app.screenaction.device.NodeProviderImpl
import app.screenaction.filter.ViewFilter
import app.screenaction.filter.ViewFilterImpl
import app.viewdata.ViewDataFactory
import app.screenaction.session.SessionConfig
import app.screenaction.session.SessionConfigImpl
import app.screenaction.source.ScreenActionSource
import app.gesture.GestureSink
import app.repository.GestureContentRepository
import com.uxcam.screenaction.compose.ComposeRootsProvider
import com.uxcam.screenaction.compose.ComposeScreenActionProvider
import com.uxcam.screenaction.log.Verbose

class ScreenActionModule {
    /**
     * Each of these fields stays null until its getter first runs.
     */
    private var rootsProvider: ViewDataFactory? = null
    private var composeScreenActionProvider: ComposeScreenActionProvider? = null
    private var screenActionTracker: SessionConfig? = null
    private var composeRootsProvider: ComposeRootsProvider? = null
    private var nodeProvider: NodeProvider? = null
    private var viewFilter: ViewFilter? = null
    private var lifecycleTracker: DeviceQuirks? = null
    private var screenActionSource: ScreenActionSource? = null
    private var gestureRecorder: GestureSink? = null

    companion object {
        /**
         * Created on the first getInstance call and shared by every caller afterwards.
         */
        private var instance: ScreenActionModule? = null

        @JvmStatic
        fun getInstance(): ScreenActionModule {
            if (instance == null) {
                instance = ScreenActionModule()
            }
            return instance!!
        }
    }

    private fun getComposeRootsProvider(): ComposeRootsProvider? {
        // The availability check comes before the cache, so a provider built earlier is not
        // returned while availability reads false.
        if (!(ComposeAvailability.availability.value as Boolean)) {
            return null
        }
        if (composeRootsProvider == null) {
            // A failed creation leaves the field null, so the next call tries to create it again.
            composeRootsProvider = createComposeRootsProvider()
        }
        return composeRootsProvider
    }

    /**
     * Logs a debug message each time it is called while Compose is unavailable.
     */
    private fun getComposeScreenActionProvider(): ComposeScreenActionProvider? {
        if (!(ComposeAvailability.availability.value as Boolean)) {
            Verbose.debugD("ScreenActionModule Compose not available - Compose screen action tracking disabled")
            return null
        }
        if (composeScreenActionProvider == null) {
            composeScreenActionProvider = createComposeScreenActionProvider()
        }
        return composeScreenActionProvider
    }

    private fun getLifecycleTracker(): DeviceQuirks? {
        if (lifecycleTracker == null) {
            lifecycleTracker = DeviceQuirks()
        }
        return lifecycleTracker
    }

    private fun getRootsProvider(): ViewDataFactory {
        if (rootsProvider == null) {
            rootsProvider = ViewInfoBuilder()
        }
        return rootsProvider!!
    }

    fun getScreenActionSource(): ScreenActionSource? {
        if (screenActionSource == null) {
            val deviceQuirks = getLifecycleTracker()
            // The non-null assertion holds because getLifecycleTracker assigns its field before
            // returning it; the same DeviceQuirks instance is shared with the source.
            screenActionSource = ScreenActionSourceImpl(deviceQuirks!!)
        }
        return screenActionSource
    }

    fun getViewFilter(): ViewFilter? {
        if (viewFilter == null) {
            viewFilter = ViewFilterImpl()
        }
        return viewFilter
    }

    /**
     * Whichever Compose providers exist on the first call are fixed into the config; if Compose is
     * unavailable at that moment, the config keeps nulls for good.
     */
    fun getScreenActionTracker(): SessionConfig {
        if (screenActionTracker == null) {
            screenActionTracker = SessionConfigImpl(
                getRootsProvider(),
                getComposeScreenActionProvider(),
                getComposeRootsProvider()
            )
        }
        return screenActionTracker!!
    }

    /**
     * Takes every recorded gesture and matches it with the screen-action content cross-platform
     * plug-ins report.
     */
    fun getGestureRecorder(): GestureSink? {
        if (gestureRecorder == null) {
            gestureRecorder = GestureDispatcher(GestureContentRepository())
        }
        return gestureRecorder
    }

    fun getNodeProvider(): NodeProvider {
        if (nodeProvider == null) {
            nodeProvider = NodeProviderImpl()
        }
        return nodeProvider!!
    }

    private fun createComposeRootsProvider(): ComposeRootsProvider? {
        return try {
            // If the marker class does not implement ComposeRootsProvider, the resulting
            // ClassCastException is caught by the generic Exception branch and null is returned.
            ScreenActionMarker::class.java.getConstructor().newInstance() as ComposeRootsProvider
        } catch (e: ClassNotFoundException) {
            Verbose.debugW("ScreenActionModule $e ComposeRootsProviderImpl class not found")
            null
        } catch (e: NoClassDefFoundError) {
            Verbose.debugW("ScreenActionModule $e Compose classes not available for roots provider")
            null
        } catch (e: Exception) {
            Verbose.debugE("ScreenActionModule $e Failed to instantiate ComposeRootsProviderImpl")
            null
        }
    }

    private fun createComposeScreenActionProvider(): ComposeScreenActionProvider? {
        return try {
            // Loads the implementation by its fully qualified name, so a build without that class
            // ends in ClassNotFoundException and a logged warning.
            Class.forName("app.screenaction.compose.ComposeScreenActionProviderImpl").getConstructor().newInstance() as ComposeScreenActionProvider
        } catch (e: ClassNotFoundException) {
            Verbose.debugW("ScreenActionModule $e RadiographyFork class not found - Compose tracking unavailable")
            null
        } catch (e: NoClassDefFoundError) {
            Verbose.debugW("ScreenActionModule $e Compose classes not available - Compose tracking disabled")
            null
        } catch (e: Exception) {
            Verbose.debugE("ScreenActionModule $e Failed to instantiate RadiographyFork")
            null
        }
    }
}
