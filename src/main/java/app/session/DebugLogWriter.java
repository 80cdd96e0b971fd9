/*
 * Appends debug log messages to a file from background coroutines on the IO dispatcher while
 * keeping them in call order. writeLog applies the level filter and then, under a lock, launches a
 * coroutine that waits on the previous write job before writing its message. That coroutine
 * becomes the new tail of the chain. Once closed is set, no new writes are queued.
 */
package app.session;

import java.io.File;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.SupervisorKt;

public final class DebugLogWriter {
    public final File logFile;
    public final LogLevelGate levelFilter;
    public Job writeJob;
    public final CoroutineScope scope;
    public final Object lock = new Object();
    public Job flushJob;
    public volatile boolean closed;

    public DebugLogWriter(File file, LogLevelGate levelFilter) {
        CoroutineDispatcher ioDispatcher = Dispatchers.getIO();
        Intrinsics.checkNotNullParameter(file, "debugLogFile");
        Intrinsics.checkNotNullParameter(ioDispatcher, "ioDispatcher");
        this.logFile = file;
        this.levelFilter = levelFilter;
        // A SupervisorJob parent keeps one failed write from cancelling the scope and the writes
        // launched after it.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(ioDispatcher));
        // Starting with already-completed jobs lets the first write join at once instead of
        // needing a null check for its predecessor.
        CompletableJob initialWriteJob = JobKt.Job((Job) null);
        initialWriteJob.complete();
        this.writeJob = initialWriteJob;
        CompletableJob initialFlushJob = JobKt.Job((Job) null);
        initialFlushJob.complete();
        this.flushJob = initialFlushJob;
        // Missing parent folders and the file are created up front; any failure is only printed,
        // so the constructor never throws from this step.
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
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(level, "level");
        LogLevelGate logLevelGate = this.levelFilter;
        // A null filter means that messages of every level are written.
        if (logLevelGate == null || logLevelGate.isLoggable(level)) {
            synchronized (this.lock) {
                if (!this.closed) {
                    // Chain each write after the previous one to keep log order
                    JoinAndLogCoroutine append = new JoinAndLogCoroutine(this.writeJob, this, message);
                    // writeJob is replaced inside the lock, so the next call chains onto this
                    // launch and concurrent callers still form one ordered queue.
                    this.writeJob = BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> append.run(continuation));
                    Unit unit = Unit.INSTANCE;
                }
            }
        }
    }
}
