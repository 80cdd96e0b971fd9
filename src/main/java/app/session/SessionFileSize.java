package app.session;

/**
 * Reports the current byte length of the debug log file,
 * or 0 when no writer exists.
 */
public final class SessionFileSize implements TimestampSource {
    public final WriterProvider writerProvider;

    public SessionFileSize(WriterProvider writerProvider) {
        super();
        if (writerProvider == null) {
            throw new NullPointerException("writerProvider");
        }
        this.writerProvider = writerProvider;
    }

    /**
     * Returns the debug log file's length in bytes, not a time, despite the method name. This is 0
     * when no writer exists.
     */
    @Override
    public long getTimeMicros() {
        DebugLogWriter writer = this.writerProvider.getWriter();
        return writer != null ? writer.logFile.length() : 0L;
    }
}
