package app.session;

import java.io.File;

/**
 * Appends log messages through jobs launched on the scope. lock guards writeJob and the closed
 * check.
 */
public final class DebugLogWriter {
    public final File logFile;
    public final LogLevelGate levelFilter;
    public m9.y0_2 writeJob;
    public final m9.N_2 scope;
    public final Object lock = new Object();
    public final m9.A_2 flushJob;
    public volatile boolean closed;

    public DebugLogWriter(File file, LogLevelGate levelFilter) {
        m9.K_2 ioDispatcher = m9.c0_2.b();
        c9.l_2.e(file, "debugLogFile");
        c9.l_2.e(ioDispatcher, "ioDispatcher");
        this.logFile = file;
        this.levelFilter = levelFilter;
        this.scope = m9.O_2.a(m9.S0_2.b(null, 1, null).plus(ioDispatcher));
        m9.A_2 initialWriteJob = m9.B0_2.b((m9.y0_2) null, 1, (Object) null);
        initialWriteJob.x();
        this.writeJob = initialWriteJob;
        m9.A_2 initialFlushJob = m9.B0_2.b((m9.y0_2) null, 1, (Object) null);
        initialFlushJob.x();
        this.flushJob = initialFlushJob;
        // A failure to create the file is only printed, and construction still succeeds.
        try {
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void writeLog(String message, LogLevel level) {
        c9.l_2.e(message, "message");
        c9.l_2.e(level, "level");
        LogLevelGate logLevelGate = this.levelFilter;
        // A null levelFilter lets every level through.
        if (logLevelGate == null || logLevelGate.isLoggable(level)) {
            // Reading the previous job and storing the new one under the lock stops two callers
            // from chaining after the same job.
            synchronized (this.lock) {
                // Once closed is set, messages are dropped without error.
                if (!this.closed) {
                    // Chain each write after the previous one to keep log order
                    this.writeJob = m9.i_2.d(this.scope, null, null, new JoinAndLogCoroutine(this.writeJob, this, message, null), 3, null);
                    O8.x_2 unit = O8.x_2.a;
                }
            }
        }
    }
}
