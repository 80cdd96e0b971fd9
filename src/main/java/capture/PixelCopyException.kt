package capture

/** PixelCopy could not copy the window. */
internal class PixelCopyException(message: String, cause: Throwable? = null) : Exception(message, cause)
