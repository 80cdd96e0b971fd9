package app.session

/**
 * Kotlin-side constructors, with the parameter names the Kotlin callers use, for verification
 * result classes that are written in Java with a default-argument mask.
 */
fun FailureResult(errorCode: ErrorCode, message: String?, retryable: Boolean = true, cause: Throwable? = null) =
    FailureResult(errorCode, message, retryable, cause, 0)

fun VerificationMetadata(
    verifiedAt: Long = System.currentTimeMillis(),
    ttlSeconds: Long? = null,
    verifyLimits: VerifyLimits? = null,
    wasOfflinePipelineActive: Boolean = false,
    fromCache: Boolean = false
) = VerificationMetadata(verifiedAt, ttlSeconds, verifyLimits, wasOfflinePipelineActive, fromCache, 0)

fun Success2.copy(verifiedSettings: VerifiedSettings) = Success2(verifiedSettings, uploadTokens, metadata, rawResponse)
