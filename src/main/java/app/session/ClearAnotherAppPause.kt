package app.session

/** Ends a pause taken for another app. */
object ClearAnotherAppPause : SessionEvent()
