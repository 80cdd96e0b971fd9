package app.session;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Responsible specifically for uploading auxiliary files using the appropriate uploader
 */
public final class AuxiliaryFileUploader {
    /**
     * Validates the file, picks an uploader by file type, and logs the start. Every failure goes
     * to the callback rather than being thrown.
     */
    public final NetworkTypeResolver networkManager;
    public final FileUploadRouter uploaderFactory;
    public final Lazy uploaderLazy;

    /**
     * @param networkManager Manages network state
     * @param s3PayloadProvider Provides S3 payloads
     * @param uploaderFactory Factory for creating uploaders
     */
    public AuxiliaryFileUploader(NetworkTypeResolver networkManager, JsonHolder s3PayloadProvider, FileUploadRouter uploaderFactory) {
        super();
        Intrinsics.checkNotNullParameter(networkManager, "networkManager");
        Intrinsics.checkNotNullParameter(s3PayloadProvider, "s3PayloadProvider");
        this.networkManager = networkManager;
        this.uploaderFactory = uploaderFactory;
        this.uploaderLazy = LazyKt.lazy(new UploaderProvider(this));
    }

    /**
     * Uploads an auxiliary file with the uploader matching its type
     * @param auxiliaryFile The file to upload
     * @param s3Payload The S3 payload for the upload
     * @param callback Callback to notify success or failure
     */
    public final void upload(File auxiliaryFile, JSONObject s3Payload, SessionCallback callback) {
        // callback is not checked here but is used on every failure path, so it must be non-null.
        Intrinsics.checkNotNullParameter(auxiliaryFile, "file");
        Intrinsics.checkNotNullParameter(s3Payload, "s3Payload");

        // Check if file exists
        if (!auxiliaryFile.exists()) {
            // Missing, empty and unmatched files all fail with the same CONFIG error arguments and
            // never reach an uploader. Only the message differs.
            String message = "File does not exist: " + auxiliaryFile.getAbsolutePath();
            UploadError error = new UploadError(null, message, ErrorType.CONFIG, false, null, null, null, null, 240);
            callback.onFailure(error);
            return;
        }

        // Check if file is empty
        if (auxiliaryFile.length() == 0L) {
            // Runs after the existence check because File.length() also returns 0 for a missing
            // file. Otherwise the two cases would be reported with the same message.
            String message = "File is empty: " + auxiliaryFile.getAbsolutePath();
            UploadError error = new UploadError(null, message, ErrorType.CONFIG, false, null, null, null, null, 240);
            callback.onFailure(error);
            return;
        }

        // Find appropriate uploader
        FileUploadRouter factory = (FileUploadRouter) this.uploaderLazy.getValue();
        // The router is built lazily through UploaderProvider on the first upload, not in the
        // constructor.
        S3Uploader uploader = factory.findUploadTask(auxiliaryFile);
        if (uploader == null) {
            String message = "No uploader found for file type: " + auxiliaryFile.getName();
            UploadError error = new UploadError(null, message, ErrorType.CONFIG, false, null, null, null, null, 240);
            callback.onFailure(error);
            return;
        }

        // Log start of upload
        UploadFileType type = uploader.descriptor.fileType;
        // Yields "[START] Auxiliary File Upload: start".
        String message = "[#status#] #method#".replace("#method#", "Auxiliary File Upload: start").replace("#status#", "START");
        HashMap eventData = new HashMap();
        eventData.put("site_of_error", "AuxiliaryFileUploader::upload()");
        eventData.put("file_name", auxiliaryFile.getAbsolutePath());
        eventData.put("file_size", String.valueOf(auxiliaryFile.length()));
        eventData.put("file_type", type.name());
        // The upload starts only after this event is logged. Its outcome reaches callback through
        // UploadResultLogger.
        Analytics.logEvent(message, eventData);

        // Start upload
        uploader.upload(auxiliaryFile, s3Payload, new UploadResultLogger(this, auxiliaryFile, uploader, callback));
    }
}
