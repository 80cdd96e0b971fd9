/*
 * Routes upload results to a ModularFileUploader. A success goes to its success handler. A
 * failure, or an IOException while handling a success, goes to its handleConfigFailure path.
 */
package app.session;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;

public final class UploadCallback2 implements SessionCallback {
    public final ModularFileUploader uploader;

    public UploadCallback2(ModularFileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public final void onSuccess(ApiSuccess result) {
        try {
            this.uploader.onUploadSuccess(result);
        } catch (IOException e) {
            // Uses a fixed message when the exception carries none.
            String message = e.getMessage() != null ? e.getMessage() : "Upload post-processing failed";
            ModularFileUploader modularFileUploader = this.uploader;
            // The IOException becomes a VALIDATION error, so it takes the same failure path as
            // onFailure. Other exception types are not caught and propagate to the caller.
            UploadError error = new UploadError(null, message, ErrorType.VALIDATION, false, e, null, Collections.EMPTY_MAP, null);
            ModularFileUploader.handleConfigFailure(modularFileUploader, error);
            // Yields "[FAIL] File Upload: post-success handling failed". The logged file name is
            // the absolute path, or "unknown" when the uploader has no file.
            String status = "[#status#] #method#".replace("#method#", "File Upload: post-success handling failed").replace("#status#", "FAIL");
            File file = modularFileUploader.file;
            String fileName = file != null ? file.getAbsolutePath() : "unknown";
            HashMap map = new HashMap();
            map.put("file_name", fileName);
            map.put("error", e.getMessage());
            Analytics.logError(status, map);
        } finally {
            this.uploader.getClass();
        }
    }

    @Override
    public final void onFailure(UploadError failure) {
        try {
            ModularFileUploader.handleConfigFailure(this.uploader, failure);
        } finally {
            this.uploader.getClass();
        }
    }
}
