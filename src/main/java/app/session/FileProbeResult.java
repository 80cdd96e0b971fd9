/*
 * Immutable triple reporting whether a probed file exists, which file was probed, and whether it
 * finished.
 */
package app.session;

import java.io.File;

public final class FileProbeResult {
    public final boolean exists;
    public final File file;
    public final boolean finished;

    public FileProbeResult(boolean exists, File file, boolean finished) {
        this.exists = exists;
        this.file = file;
        this.finished = finished;
    }
}
