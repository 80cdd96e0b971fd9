/*
 * Manages one debug log writer per session. startSession finds earlier log files beside the new
 * session folder, launches a cleanup job for them, then opens a writer in the folder; endSession
 * closes that writer for the matching id. The close job from one session is kept in pendingJob and
 * handed to the next startSession's cleanup job. sessionId, logWriter and pendingJob are shared
 * state changed by both methods without locking here.
 */
package app.session;

import java.io.File;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;

public final class SessionLogger implements WriterProvider {
    public final LogLevelConfig logLevelProviderFactory;
    public DebugLogWriter logWriter;
    public Job pendingJob;
    public String sessionId;
    public final DebugLogConfig s3ConfigResolver;
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others; work runs on the IO
     * dispatcher.
     */
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
    public final FileUploader uploader;

    public SessionLogger(LogLevelConfig logLevelConfig, FileUploader fileUploader, DebugLogConfig debugLogConfig) {
        Intrinsics.checkNotNullParameter(logLevelConfig, "logLevelProviderFactory");
        Intrinsics.checkNotNullParameter(fileUploader, "uploader");
        Intrinsics.checkNotNullParameter(debugLogConfig, "s3ConfigResolver");
        this.logLevelProviderFactory = logLevelConfig;
        this.uploader = fileUploader;
        this.s3ConfigResolver = debugLogConfig;
    }

    public final void startSession(SessionContext sessionContext) {
        Intrinsics.checkNotNullParameter(sessionContext, "sessionContext");
        String str = sessionContext.localSessionId;
        File file = sessionContext.sessionFolder;
        File parentFile = file.getParentFile();
        // With no parent folder there is nothing to search, so the list falls back to empty.
        List find = parentFile != null ? SessionFileFinder.find(parentFile, str) : null;
        if (find == null) {
            find = CollectionsKt.emptyList();
        }
        // pendingJob is taken and cleared even when no files are found, so each close job is
        // passed on at most once.
        Job job = this.pendingJob;
        this.pendingJob = null;
        if (!find.isEmpty()) {
            OfflineFileCleanupJob cleanup = new OfflineFileCleanupJob(job, this, find);
            BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> cleanup.run(continuation));
        }
        this.sessionId = str;
        // Creates the folder and missing parents before the writer targets a file inside it.
        if (!file.exists()) {
            file.mkdirs();
        }
        Intrinsics.checkNotNullParameter(file, "sessionFolder");
        File file2 = new File(file, "UXCamDebugLog.log");
        LogLevelConfig logLevelConfig = this.logLevelProviderFactory;
        SessionFileSize fileSizeProvider = new SessionFileSize(this);
        logLevelConfig.getClass();
        Intrinsics.checkNotNullParameter(fileSizeProvider, "fileSizeProvider");
        // The gate combines the level config, a size provider bound to this logger and the level
        // provider.
        this.logWriter = new DebugLogWriter(file2, new LogLevelGate(logLevelConfig.config, fileSizeProvider, logLevelConfig.logLevelProvider));
    }

    @Override
    public DebugLogWriter getWriter() {
        return logWriter;
    }

    public final void endSession(String str) {
        Intrinsics.checkNotNullParameter(str, "sessionId");
        // A call with a different or stale id does nothing, leaving the current writer open.
        if (!Intrinsics.areEqual(this.sessionId, str)) {
            return;
        }
        DebugLogWriter debugLogWriter = this.logWriter;
        Job job = null;
        // With no writer the stored pendingJob becomes null.
        if (debugLogWriter != null) {
            Job writeJob = null;
            boolean alreadyClosed;
            // Only the first call closes the writer; later calls get its stored close job
            synchronized (debugLogWriter.lock) {
                alreadyClosed = debugLogWriter.closed;
                if (alreadyClosed) {
                    job = debugLogWriter.flushJob;
                } else {
                    debugLogWriter.closed = true;
                    writeJob = debugLogWriter.writeJob;
                    CloseLogWriterJob close = new CloseLogWriterJob(writeJob);
                    // LAZY keeps the close coroutine from running until start() is called after
                    // the lock is released.
                    debugLogWriter.flushJob = BuildersKt.launch(debugLogWriter.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY, (scope, continuation) -> close.run(continuation));
                    job = debugLogWriter.flushJob;
                }
            }
            // The close coroutine is started outside the lock, and only by the caller that set
            // closed.
            if (!alreadyClosed) {
                job.start();
            }
        }
        // Keeps the close job for the next session's cleanup and drops the writer and id.
        this.pendingJob = job;
        this.logWriter = null;
        this.sessionId = null;
    }
}
