package capture

import android.graphics.Bitmap

/** The result of copying a window with PixelCopy. */
internal sealed class WindowCopyOutcome {
    class Success(val bitmap: Bitmap) : WindowCopyOutcome()
    class Failure(val error: Exception, val status: Int, val attempts: Int) : WindowCopyOutcome()
}
