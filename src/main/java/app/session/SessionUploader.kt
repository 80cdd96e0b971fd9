/*
 * Uploads a recorded session's data and video files to storage and reports how it went.
 * uploadAndReport calls uploadSession, which loads the saved manifest into a new SessionRecord2,
 * checks that it is ready, marks it in progress and passes it to uploadVideoIfNeeded. That method
 * sends the data file and then the video file through uploadFile. Before each transfer, uploadFile
 * calls fetchS3Tokens, which finds the backend ID and app key, gets tokens and stores the s3
 * object on the uploader. After each successful transfer the record's uploaded flag is set and the
 * manifest is saved again, so a later run skips files already sent.
 */
package app.session

import android.content.Context
import app.util.ActivityHelper
import com.uxcam.screenaction.log.Verbose
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class SessionUploader(
    @JvmField val appContext: Context
) {

    /**
     * Created on first use; fetchS3Tokens reads the config repository through it.
     */
    private val sdk: ServiceLocator by lazy { ServiceLocator.getInstance() }
    private val uploaderLazy by lazy { AdFactory(this) }
    private val signerLazy by lazy { SessionFactory(this) }
    /**
     * The SessionProvider passed to lazy supplies the value on first use, which is fetchS3Tokens
     * calling ensureTokens.
     */
    private val verifier by lazy(SessionProvider(this))

    /**
     * Combined outcome of the data and video steps. The uploaded flags show what went through even
     * when success is false: data sent but video failed gives success=false, dataUploaded=true.
     */
    data class ArtifactUploadResult(
        val success: Boolean,
        val errorMessage: String? = null,
        val dataUploaded: Boolean = false,
        val videoUploaded: Boolean = false
    )

    /**
     * Sends the data file first, then the video, each only if it is present, non-empty, ready and
     * not yet uploaded. A data failure returns at once, so the video is not tried after it.
     */
    suspend fun uploadVideoIfNeeded(
        uploader: SessionFileUploader,
        record: SessionRecord2
    ): ArtifactUploadResult {
        var dataUploaded = false

        // uploadFile repeats the exists and length check. Here the check only decides whether the
        // step runs, so a missing data file just moves on to the video.
        if (record.dataFile?.let { it.exists() && it.length() > 0 } == true &&
            !record.uploadedData &&
            record.dataReady &&
            record.dataFile != null
        ) {
            val dataResult = uploadFile(uploader, record, record.dataFile, FileKind.DATA)
            if (!dataResult.success) return ArtifactUploadResult(false, dataResult.errorMessage)
            dataUploaded = true
        }

        // Runs whether or not the data step ran; videoReady and hasVideo must both be true.
        if (record.videoReady &&
            record.hasVideo &&
            record.videoFile?.let { it.exists() && it.length() > 0 } == true &&
            !record.uploadedVideo
        ) {
            val videoFile = record.videoFile

            if (videoFile != null) {
                // A .zip name is treated as the encrypted form. A mismatch with the stored flag is
                // only logged, and the file on disk is sent as it is.
                val fileIsZip = videoFile.name.endsWith(".zip")
                val stateEncrypted = record.videoEncrypted
                if (stateEncrypted && !fileIsZip) {
                    Verbose.debugW(
                        "[EXECUTOR] Video encryption flag mismatch for session ${record.localSessionId}: " +
                        "state.isVideoEncrypted=true but file=${videoFile.name}. Uploading actual file.",
                        Verbose.LogTag.SESSION_UPLOAD
                    )
                } else if (!stateEncrypted && fileIsZip) {
                    Verbose.debugW(
                        "[EXECUTOR] Video encryption flag mismatch for session ${record.localSessionId}: " +
                        "state.isVideoEncrypted=false but file=${videoFile.name}. Uploading actual file.",
                        Verbose.LogTag.SESSION_UPLOAD
                    )
                }
            }

            val videoResult = uploadFile(uploader, record, videoFile, FileKind.VIDEO)
            // dataUploaded is kept so the caller knows the data half went through before the video
            // failed.
            if (!videoResult.success) return ArtifactUploadResult(false, videoResult.errorMessage, dataUploaded = dataUploaded)
            return ArtifactUploadResult(true, videoUploaded = true, dataUploaded = dataUploaded)
        }

        // Reached when the video step is skipped; this counts as success even if nothing was
        // uploaded.
        return ArtifactUploadResult(true, dataUploaded = dataUploaded)
    }

    /**
     * Returns null when the tokens are in place and an error text otherwise. uploadSession matches
     * the exact text NO_S3_TOKENS to choose NoTokensAvailable.
     */
    suspend fun fetchS3Tokens(
        uploader: SessionFileUploader,
        record: SessionRecord2,
        file: File
    ): String? {
        // A file with no parent gives an error text instead of an exception.
        val sessionFolder = file.parentFile ?: return "Missing session folder"
        // Falls back to the ID saved in the session folder; if that is missing it becomes empty
        // and is rejected below.
        val backendId = record.backendSessionId ?: ActivityHelper.readBackendSessionId(sessionFolder).orEmpty()

        if (backendId.isEmpty()) {
            Verbose.debugE(
                "[EXECUTOR] Backend session ID missing for session ${record.localSessionId}. " +
                "This indicates a bug - upload should not be scheduled without backend ID.",
                Verbose.LogTag.SESSION_UPLOAD
            )
            return "Backend session ID unavailable - session should not have been scheduled for upload"
        }

        // Without a local session ID, the folder name is matched against the stored keys.
        val localId = record.localSessionId ?: sessionFolder.name

        val configRepo = sdk.getConfigRepository()
        // Used only when no stored key matches; if both are missing the method returns early.
        val configKey = configRepo.config.appKey
        // A stored key whose hash ends the local session ID wins over the configured key
        val appKey = AppKeyStorage.read().firstOrNull { key ->
            localId.endsWith(key.hashCode().toString())
        } ?: configKey ?: return "App key unavailable"

        // Token retrieval runs on the IO dispatcher, and the caller suspends until it ends.
        val tokenOutcome = withContext(Dispatchers.IO) {
            verifier.ensureTokens(backendId, appKey)
        }

        return when (tokenOutcome) {
            is Success2 -> {
                val raw = tokenOutcome.rawResponse
                // If data or s3 is missing at any level, the result is NO_S3_TOKENS.
                val s3 = raw
                    ?.optJSONObject("data")
                    ?.optJSONObject("s3")
                    ?: return "NO_S3_TOKENS"
                // The s3 object is copied by parsing its text again. The copy is stored on the
                // uploader together with the backend ID before uploadFile calls upload.
                uploader.modularUploader.payloadHolder.json = JSONObject(s3.toString())
                uploader.modularUploader.backendSessionId = backendId
                null
            }

            is FailureResult -> {
                // Uses the failure's message, or the name of its reason when there is none.
                tokenOutcome.message ?: tokenOutcome.reason.name
            }
            else -> "Upload tokens unavailable"
        }
    }

    /**
     * Checks the file, gets tokens, then uploads. Failures from these steps come back as a result
     * (message first, success second) instead of being thrown.
     */
    suspend fun uploadFile(
        uploader: SessionFileUploader,
        record: SessionRecord2,
        file: File?,
        kind: FileKind
    ): FileUploadResult {
        if (file == null || !file.exists()) {
            val msg = "File missing for ${kind.name.lowercase()}"
            return FileUploadResult(msg, false)
        }

        if (file.length() <= 0L) {
            val msg = "File is empty for ${kind.name.lowercase()}"
            return FileUploadResult(msg, false)
        }

        val tokenError = fetchS3Tokens(uploader, record, file)
        if (tokenError != null) {
            return FileUploadResult(tokenError, false)
        }

        // The return statements inside getOrElse leave uploadFile itself. A SkippedUploadException
        // is only logged differently from other exceptions.
        val result = runCatching { uploader.upload(appContext, file) }
            .getOrElse { throwable ->
                if (throwable is SkippedUploadException) {
                    Verbose.debugD("[EXECUTOR] File skipped for ${kind.name.lowercase()}: ${throwable.message}")
                    return FileUploadResult(throwable.message, false)
                }
                return FileUploadResult(throwable.message ?: "Upload failed", false)
            }

        return when (result) {
            is ApiSuccess -> {
                when (kind) {
                    // The flag is set on the in-memory record and saved right after, so a retry of
                    // this session skips this file.
                    FileKind.DATA -> record.uploadedData = true
                    FileKind.VIDEO -> record.uploadedVideo = true
                }
                UploadManifestIO.saveManifest(record)
                FileUploadResult(null, true)
            }
            is UploadError -> {
                // A blank server message is replaced with a general text.
                val msg = result.message.ifBlank { "Upload failed" }
                FileUploadResult(msg, false)
            }
        }
    }

    /**
     * Returns InvalidInputFailure for a blank ID, and NotReady when the manifest is missing or the
     * record is not ready. Otherwise it returns the result mapped from the upload.
     */
    suspend fun uploadSession(sessionId: String): BaseModel {
        if (sessionId.isBlank()) {
            Verbose.debugW("[EXECUTOR] Invalid session ID")
            return InvalidInputFailure()
        }

        val manifestFile = UploadManifestIO.manifestFile(sessionId)
        val persisted = UploadManifestIO.readManifest(manifestFile)
        if (persisted == null) {
            Verbose.debugD(", skipping upload")
            return NotReady("Manifest not found")
        }

        // A new record stamped with the current time is filled from the saved manifest, so flags
        // such as uploadedData come from disk.
        val record = SessionRecord2(System.currentTimeMillis(), sessionId)
        persisted.applyToSession(record)

        if (!record.isReady()) {
            Verbose.debugD("[EXECUTOR] Session $sessionId not ready for upload (status=${record.status})")
            return NotReady("Session not ready for upload: ${record.status}")
        }

        // The status is set to IN_PROGRESS and the record is saved before any transfer starts.
        UploadManifestIO.updateStatus(sessionId, SessionStatus.IN_PROGRESS)
        UploadManifestIO.saveManifest(record)

        val uploader = SessionFileUploader()
        val uploadResult = uploadVideoIfNeeded(uploader, record)

        if (uploadResult.success) {
            return UploadSucceeded(uploadResult.dataUploaded, uploadResult.videoUploaded)
        }

        // This depends on exact text from fetchS3Tokens; changing either string breaks this
        // branch.
        if (uploadResult.errorMessage == "NO_S3_TOKENS") {
            Verbose.debugW(
                "[EXECUTOR] No upload tokens available for session $sessionId - backend declined to provide credentials"
            )
            return NoTokensAvailable(sessionId)
        }

        // The partial progress flags are passed on so the manager can see which parts reached the
        // server.
        return Failure3(uploadResult.errorMessage ?: "Upload failed", uploadResult.dataUploaded, uploadResult.videoUploaded)
    }

    /**
     * Runs uploadSession and passes the outcome to UploadManager. NotReady and invalid input are
     * only logged, and the outcome is returned unchanged.
     */
    suspend fun uploadAndReport(sessionId: String): BaseModel {
        val outcome = uploadSession(sessionId)
        val manager = UploadManager.getInstance()

        when (outcome) {
            is UploadSucceeded -> {
                Verbose.debugD("[EXECUTOR] Upload successful for session $sessionId" +
                        " (data=${outcome.dataUploaded}, video=${outcome.videoUploaded})")
                manager.onUploadResultAsync(
                    success = true,
                    sessionId = sessionId,
                    dataUploaded = outcome.dataUploaded,
                    videoUploaded = outcome.videoUploaded,
                    errorMessage = null
                )
            }
            is Failure3 -> {
                Verbose.debugW("[EXECUTOR] Upload failed for session $sessionId: ${outcome.errorMessage}")
                manager.onUploadResultAsync(
                    success = false,
                    sessionId = sessionId,
                    dataUploaded = outcome.dataUploaded,
                    videoUploaded = outcome.videoUploaded,
                    errorMessage = outcome.errorMessage
                )
            }
            is NoTokensAvailable -> {
                Verbose.debugW(
                    "[EXECUTOR] No tokens available for session $sessionId - " +
                    "terminal failure: Backend verification succeeded but did not provide upload tokens " +
                    "(session may be too old or rejected by policy)"
                )
                // Missing tokens go to a separate manager call instead of onUploadResultAsync.
                manager.failUploadWithoutTokens(sessionId)
            }
            is NotReady -> {
                Verbose.debugD("[EXECUTOR] Session $sessionId not ready: ${outcome.reason}")
            }
            is InvalidInputFailure -> {
                Verbose.debugW(
                    "[EXECUTOR] Invalid input for session $sessionId: Session ID is blank"
                )
            }
        }

        return outcome
    }

}
