/*
 * Readable source backed by a logcat child process started through Runtime.exec. openReader keeps
 * a handle to the process, reset destroys it, and close runs a separate logcat command to
 * completion.
 */
package app.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LogcatExecReader implements ReadableSource {
    public volatile Process process;

    @Override
    public final BufferedReader openReader() throws IOException {
        String[] cmd = { "logcat", "", "-v epoch" };
        Process proc = Runtime.getRuntime().exec(cmd);
        // The process is kept in a volatile field so reset, possibly called from another thread,
        // can destroy the one feeding the returned reader.
        this.process = proc;
        return new BufferedReader(new InputStreamReader(proc.getInputStream()));
    }

    @Override
    public final void reset() {
        Process proc = this.process;
        // reset does nothing without a running process; after destroy the handle is cleared, so a
        // second call is a no-op.
        if (proc != null) {
            proc.destroy();
            this.process = null;
        }
    }

    @Override
    public final void close() {
        // IO and interrupt errors from the extra command are swallowed. The finally block destroys
        // the helper process whether or not waitFor completed.
        Process flusher = null;
        try {
            flusher = Runtime.getRuntime().exec(new String[] { "logcat", "" });
            flusher.waitFor();
        } catch (IOException e) {
            // ignored
        } catch (InterruptedException e) {
            // ignored
        } finally {
            if (flusher != null) {
                flusher.destroy();
            }
        }
    }
}
