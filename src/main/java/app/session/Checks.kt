package app.session

import android.app.Activity

/** Holds the start that waits for an activity: the activity tracker hands it the first one that resumes. */
object Checks {
    @JvmField
    var pending: ((Activity) -> Any?)? = null
}
