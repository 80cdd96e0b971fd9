/*
 * Reacts to configuration changes only after the core module is initialized: it reads the display
 * rotation through the provider's context, logs it, creates the shared service locator on first
 * use and queries its identity provider. Any exception on that path is caught and logged as a
 * warning.
 */
package app.orientation

import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager
import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import app.session.ServiceLocator
import com.uxcam.UXCamContentProvider
import com.uxcam.screenaction.log.Verbose

class OrientationListener(val provider: UXCamContentProvider):ComponentCallbacks {

    /**
     * Low-memory callbacks are deliberately ignored.
     */
    override fun onLowMemory() {

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        try {
            if (UXCamContentProvider.coreModuleInitialized) {
                // A null provider context throws here and is handled by the catch below.
                val rotation = (provider.context!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
                Verbose.debugD("orientation onConfigurationChanged: $rotation")
                // The locator is created lazily, so whichever callback runs first builds it.
                if(ServiceLocator.instance == null) {
                    ServiceLocator.instance = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
                }
                // The provider and the timestamp are fetched but not used
                ServiceLocator.instance!!.getIdentityProvider()
                System.currentTimeMillis()
            }
        } catch (e: Exception) {
            // Catching Exception keeps a failure from propagating out of the system callback.
            Verbose.debugW(ErrorFormatter.format(e, StringBuilder("UXCamContentProvider Failed to handle configuration change: ")))
        }
    }
}
