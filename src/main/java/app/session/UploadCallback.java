/*
 * Completion callback for one S3FileUploader upload. On success it deletes the uploaded file and
 * its then-empty parent folder. In every outcome it removes the path from the shared inFlight set
 * and forwards the result to next when one is set.
 */
package app.session;

import java.io.File;
import kotlin.jvm.internal.Intrinsics;

public final class UploadCallback implements SessionCallback {
    public final S3FileUploader owner;
    public final File file;
    public final String path;
    public final SessionCallback next;

    public UploadCallback(S3FileUploader owner, File file, String path) {
        this.owner = owner;
        this.file = file;
        this.path = path;
        this.next = null;
    }

    @Override
    public final void onSuccess(ApiSuccess result) {
        Intrinsics.checkNotNullParameter(result, "result");
        S3FileUploader owner = this.owner;
        File file = this.file;
        owner.getClass();
        // Cleanup runs only when the delete succeeds; if it fails, the file stays and the parent
        // folder is left alone.
        if (file.delete()) {
            File parentDir = file.getParentFile();
            // Clean up the parent directory once it is empty
            if (parentDir != null) {
                File[] files = parentDir.listFiles();
                if (files != null && files.length == 0) {
                    parentDir.delete();
                }
            }
        }
        // The path is released only after deletion, so a concurrent uploadFile call for the same
        // path is still turned away while cleanup runs.
        S3FileUploader.inFlight.remove(this.path);
        SessionCallback listener = this.next;
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    @Override
    public final void onFailure(UploadError result) {
        Intrinsics.checkNotNullParameter(result, "result");
        // The file is kept on failure, but its path is released, so a later uploadFile call may
        // try it again.
        S3FileUploader.inFlight.remove(this.path);
        SessionCallback listener = this.next;
        if (listener != null) {
            listener.onFailure(result);
        }
    }
}
