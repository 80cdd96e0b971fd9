package app.occlusion

import app.screenaction.gesture.GestureTarget

/** Finds what a capture must occlude before it is drawn. */
interface SnapshotProvider {

    /** Scans the request's view tree for sensitive views and builds the occlusion parameters. */
    interface IMaskHandler {
        /** Main thread: scans and builds the parameters at once. */
        fun createParams(request: FrameCaptureRequest): OcclusionParams?

        /** WebView input fields found by the probe; null when the probe did not run. */
        suspend fun scanAsync(request: FrameCaptureRequest): List<WebViewRectSnapshot>?

        /** Any thread: scans on the main thread, then builds the parameters. */
        suspend fun resolveParams(request: FrameCaptureRequest): OcclusionParams?
    }
}
