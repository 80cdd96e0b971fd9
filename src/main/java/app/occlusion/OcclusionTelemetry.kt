package app.occlusion

import com.uxcam.screenaction.log.Verbose

/** Logs what the occlusion renderer drew and why a pass was skipped. */
class OcclusionTelemetry {

    fun logOcclusion(kind: String, detail: String) = log("$kind $detail")

    fun logKeyboardSkipped(reason: String) = log("keyboard skipped: $reason")

    fun logKeyboardDrawn(count: Int, source: String) = log("keyboard drawn rects=$count from $source")

    fun logInsetError() = log("keyboard insets failed, using the fallback band")

    fun logHiddenGroups(count: Int) = log("hidden groups=$count")

    fun logLegacyDrawn(groups: Int, rects: Int) = log("rect groups=$groups rects=$rects")

    fun recordDeviceQuirks(profile: CaptureCapabilityProfile) = log("device quirks=${profile.knownQuirks}")

    private fun log(message: String) {
        Verbose.debugD("[Occlusion] $message", Verbose.LogTag.OCCLUSION)
    }
}
