package app.orientation

import app.util.ActivityHelper
import com.uxcam.screenaction.log.Verbose

/** Checks the app's setup of the SDK before a public call changes what is recorded. */
object SessionController {
    /**
     * The SDK takes the app's context from its content provider at process start; without it a
     * call can change only in-memory state, so the missing setup is reported.
     */
    @JvmStatic
    fun checkValidDeveloperConfiguration() {
        if (ActivityHelper.getApplicationContext() == null) {
            Verbose.e("The SDK has no application context: its content provider (com.uxcam.UXCamContentProvider) did not run.")
        }
    }
}
