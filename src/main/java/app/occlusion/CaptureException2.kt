package app.occlusion

/** A capture that failed on its own, with no fallback error attached (e.g. a timeout). */
class CaptureException2(message: String) : Exception(message)
