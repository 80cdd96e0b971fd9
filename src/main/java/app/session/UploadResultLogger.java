/*
 * Wraps a SessionCallback for one auxiliary file upload. On each outcome it logs an analytics
 * event with the file's absolute path and response details, then forwards the same result to the
 * delegate if there is one. On success it also deletes the local file for two upload file types
 * before forwarding.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.HashMap;

/**
 * Auxiliary file upload with success deletion and error logging.
 */
public final class UploadResultLogger implements SessionCallback {
    public final AuxiliaryFileUploader owner;
    public final File sourceFile;
    public final S3Uploader uploadJob;
    /**
     * The delegate may be null; both callbacks skip forwarding in that case.
     */
    public final SessionCallback delegate;

    public UploadResultLogger(AuxiliaryFileUploader auxiliaryFileUploader, File file, S3Uploader uploadJob, SessionCallback sessionCallback) {
        this.owner = auxiliaryFileUploader;
        this.sourceFile = file;
        this.uploadJob = uploadJob;
        this.delegate = sessionCallback;
    }

    @Override
    public final void onSuccess(ApiSuccess result) {
        Intrinsics.checkNotNullParameter(result, "result");

        AuxiliaryFileUploader owner = this.owner;
        File sourceFile = this.sourceFile;
        // This call only acts as a null check: calling getClass() on a null owner throws
        // NullPointerException.
        owner.getClass();

        // Log success
        String eventName = "[#status#] #method#"
                .replace("#method#", "Auxiliary File Upload: success")
                .replace("#status#", "SUCCESS");
        String fileName = sourceFile.getAbsolutePath();

        HashMap<String, String> props = new HashMap<String, String>();
        props.put("file_name", fileName);
        props.put("response_code", "" + result.responseCode);
        String etag = result.etag;
        // A missing etag is logged as an empty string, so the map never holds null for it.
        if (etag == null) etag = "";
        props.put("etag", etag);
        Analytics.logEvent(eventName, props);

        // Delete the uploaded file for the file types at ordinals 2 and 3
        owner = this.owner;
        sourceFile = this.sourceFile;
        // The file type comes from the upload job's descriptor, not from the file itself.
        UploadFileType fileType = this.uploadJob.descriptor.fileType;
        owner.getClass();

        // Selection is by ordinal, so reordering UploadFileType constants changes which files are
        // deleted. Deletion happens before the delegate is called, and its result is not checked.
        switch (fileType.ordinal()) {
            case 3:
                sourceFile.delete();
                break;

            case 2:
                sourceFile.delete();
                break;

            default:
                break;
        }

        if (this.delegate != null) {
            this.delegate.onSuccess(result);
        }
    }

    @Override
    public final void onFailure(UploadError result) {
        Intrinsics.checkNotNullParameter(result, "result");

        AuxiliaryFileUploader owner = this.owner;
        File sourceFile = this.sourceFile;
        owner.getClass();

        // Log failure
        String eventName = "[#status#] #method#"
                .replace("#method#", "Auxiliary File Upload: failed")
                .replace("#status#", "FAIL");
        String fileName = sourceFile.getAbsolutePath();

        HashMap<String, String> props = new HashMap<String, String>();
        props.put("file_name", fileName);
        Integer responseCode = result.responseCode;
        // A failure with no response code is logged with response_code "-1".
        int code = (responseCode != null) ? responseCode.intValue() : -1;
        props.put("response_code", "" + code);
        // The message is stored as-is, so a null message becomes a null value in the HashMap.
        props.put("error", result.message);
        props.put("retryable", String.valueOf(result.retryable));
        Analytics.logError(eventName, props);

        if (this.delegate != null) {
            this.delegate.onFailure(result);
        }
    }
}
