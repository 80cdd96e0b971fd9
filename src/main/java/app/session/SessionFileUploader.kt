/*
 * Turns a callback-driven file upload into a suspending call. upload registers an
 * UploadContinuation under the file's absolute path, starts the upload, and suspends until that
 * continuation resumes it. Success and failure results resume normally, and errors resume with an
 * exception. Every resume checks isActive, so only the first outcome takes effect.
 */
package app.session

import android.content.Context
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Uploads session files.
 * Waits for actual upload completion callback before returning.
 */
internal class SessionFileUploader {

    val modularUploader = ModularFileUploader(
        NetworkTypeResolver(), DirectoryUtils(), DataQuotaChecker(NetworkTypeResolver()), Marker(), null,
        DefaultInstanceHolder.get(), JsonHolder()
    )
    private val fileTracker = DefaultInstanceHolder.get()

    suspend fun upload(context: Context, file: File): ApiResult = suspendCancellableCoroutine { continuation ->
        val callback = UploadContinuation(continuation)
        try {
            // Track file
            fileTracker.add(file)

            // Register callback by file path
            modularUploader.callbacks[file.absolutePath] = callback

            // Start upload
            modularUploader.startUpload(context, file)
        } catch (e: Throwable) {
            // A synchronous throw from tracking, registering or starting surfaces as an exception
            // from upload; the isActive check skips it if a callback has already resumed.
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }
    }
}

/**
 * Continuation callback that bridges callback result to async response.
 */
private class UploadContinuation(
    private val continuation: CancellableContinuation<ApiResult>
) : SessionCallback {

    override fun onSuccess(response: ApiSuccess) {
        if (continuation.isActive) {
            continuation.resume(response)
        }
    }

    override fun onFailure(error: UploadError) {
        if (continuation.isActive) {
            // A failure resumes normally with the UploadError as the ApiResult, so callers receive
            // it as a value rather than an exception.
            continuation.resume(error)
        }
    }

    fun onError(exception: Throwable) {
        if (continuation.isActive) {
            continuation.resumeWithException(exception)
        }
    }

    fun onCanceled() {
        if (continuation.isActive) {
            continuation.cancel()
        }
    }
}
