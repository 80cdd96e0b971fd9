package capture

import android.os.HandlerThread

// Creates and starts the PixelCopy pipeline thread.
internal object PixelCopyThreadFactory : () -> HandlerThread {
    /**
     * The thread is started before it is returned, so callers can take its looper right away.
     */
    override fun invoke(): HandlerThread =
        HandlerThread("Northwind-PixelCopy-Pipeline").also { it.start() }
}
