package capture

import android.view.PixelCopy
import kotlin.coroutines.Continuation
import kotlin.Result

// Resumes the waiting continuation with whether the copy succeeded.
internal class PixelCopyListener(
    private val continuation: Continuation<Boolean>,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(copyResult: Int) {
        // Any result code other than SUCCESS resumes with false rather than with an exception.
        continuation.resumeWith(Result.success(copyResult == PixelCopy.SUCCESS))
    }
}
