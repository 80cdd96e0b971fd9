package app.orientation

/** Turns an exception into a log line: the given prefix followed by the exception's message. */
object ErrorFormatter {

    @JvmStatic
    @JvmOverloads
    fun format(e: Throwable, prefix: CharSequence = ""): String =
        prefix.toString() + (e.message ?: e.javaClass.name)
}
