/*
 * Lays out a recording's files under one root directory and packages them into a bundle. The
 * constructor gives a metadata store and a metadata writer one shared Clock. The bundle writer
 * gets the store file, the video.aes data file and the writer's metadata file. setSessionId
 * updates the store, and build writes the metadata, assembles the bundle, then deletes the
 * intermediate files.
 */
package app.session;

import files.ActivityHelper;
import java.io.File;
import java.io.IOException;

import org.json.JSONException;

public final class RecordingStore {
    public final File archive;
    public final MetadataStore metadata;
    public final MetadataWriter video;
    public final SessionBundleWriter bundle;

    public RecordingStore(File root) {
        this.archive = new File(root, "data.zip");
        Clock clock = new Clock();
        this.metadata = new MetadataStore(root, clock);
        File data = new File(root, "video.aes");
        this.video = new MetadataWriter(root, clock);
        this.bundle = new SessionBundleWriter(root, this.metadata.storeFile, data, this.video.metadataFile);
    }

    public void setSessionId(String sessionId) {
        // The new id is flushed straight away rather than waiting for build.
        this.metadata.sessionId = sessionId;
        this.metadata.flush();
    }

    public File build() {
        try {
            // The video metadata is written before the bundle is assembled, because the bundle
            // writer was given that metadata file.
            this.video.write();
            this.bundle.writeBundle();

            // Deletion happens only after writeBundle returns; if either write throws, no file is
            // removed.
            ActivityHelper.deleteRecursively(this.bundle.storeFile);
            ActivityHelper.deleteRecursively(this.bundle.videoFile);
            ActivityHelper.deleteRecursively(this.bundle.metadataFile);
            ActivityHelper.deleteRecursively(this.archive);

            return this.bundle.bundleFile;
        } catch (IOException | JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
