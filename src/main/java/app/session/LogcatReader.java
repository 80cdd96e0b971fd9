/*
 * Readable source backed by a child process started through ProcessBuilder. openReader stores the
 * process, reset destroys it, and close runs a separate logcat command and waits for it.
 */
package app.session;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class LogcatReader implements ReadableSource {
    public volatile Process process;

    @Override
    public final BufferedReader openReader() throws IOException {
        String[] cmd = { "", "", "", "" };
        Process proc = new ProcessBuilder(cmd).start();
        // The handle is volatile so that reset on another thread sees the process behind the
        // current reader.
        this.process = proc;
        return new BufferedReader(new InputStreamReader(proc.getInputStream()));
    }

    @Override
    public final void reset() {
        // reset is a no-op when no process is held, and it clears the handle after destroying it.
        Process proc = this.process;
        if (proc != null) {
            proc.destroy();
            this.process = null;
        }
    }

    @Override
    public final void close() {
        // Failures and interruption of the helper command are ignored; the finally block still
        // destroys the helper process if it was started.
        Process flusher = null;
        try {
            flusher = new ProcessBuilder("logcat", "").start();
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
