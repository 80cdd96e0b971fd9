package common

import app.session.UploadManager

/**
 * The verify answer's purge: the sessions waiting for upload are dropped (files and manifests),
 * those with a backend id cancelled there; the session being recorded stays.
 */
object SessionPurger {
    @JvmStatic
    fun purgePending() {
        UploadManager.getInstance().purgePendingSessionsAsync()
    }
}
