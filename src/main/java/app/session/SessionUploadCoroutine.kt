/*
 * Uploads one session through a SessionUploader built on the service's application context and
 * routes the typed result to the UploadManager singleton. Success and ordinary failure are both
 * reported through onUploadResultAsync with the data and video upload flags. A missing-token
 * result ends the upload through failUploadWithoutTokens. Not-ready and blank-ID results are only
 * logged, so nothing is reported to the manager for them.
 */
package app.session

import com.uxcam.screenaction.log.Verbose
import com.uxcam.service.UploadService

/**
 * Executes the upload of a session and reports the result to the upload manager.
 */
internal class SessionUploadCoroutine(
    private val service: UploadService,
    private val sessionId: String
) {
    /**
     * Exceptions from uploadSession or the manager calls are not caught here and reach the caller.
     */
    suspend operator fun invoke() {
            val uploader = SessionUploader(service.applicationContext)

            val result = uploader.uploadSession(sessionId)

            val uploadManager = UploadManager.getInstance()

            when (result) {
                is UploadSucceeded -> {
                    Verbose.debugD(
                        "[SERVICE] Session upload successful for $sessionId"
                    )
                    uploadManager.onUploadResultAsync(
                        success = true,
                        sessionId = sessionId,
                        dataUploaded = result.dataUploaded,
                        videoUploaded = result.videoUploaded,
                        errorMessage = null
                    )
                }
                 is Failure3 -> {
                    Verbose.debugW(
                        "[SERVICE] Session upload failed for $sessionId: ${result.errorMessage}"
                    )
                     uploadManager.onUploadResultAsync(
                        success = false,
                        sessionId = sessionId,
                        dataUploaded = result.dataUploaded,
                        videoUploaded = result.videoUploaded,
                        errorMessage = result.errorMessage
                    )
                }
                is NoTokensAvailable -> {
                    Verbose.debugW(
                        "[SERVICE] No tokens available for session $sessionId - terminal failure: Backend verification succeeded but did not provide upload tokens (session may be too old or rejected by policy)"
                    )

                    // A missing-token result is treated as terminal rather than reported as an
                    // ordinary failure, and the manager is told through a dedicated call that
                    // carries no upload flags.
                    uploadManager.failUploadWithoutTokens(sessionId)
                }
                is NotReady -> {
                    Verbose.debugD("[SERVICE] Session $sessionId not ready: ${result.reason}")
                }
                is InvalidInputFailure -> {
                    Verbose.debugW(
                        "[SERVICE] Invalid input for session $sessionId: Session ID is blank"
                    )
                }
            }
        }
    }
