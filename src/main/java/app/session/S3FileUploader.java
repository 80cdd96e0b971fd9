/*
 * Uploads session files using an S3 config, with the process-wide inFlight set guarding against
 * uploading the same path twice at once. A missing file is ignored, and an empty file is deleted
 * together with its parent folder if that leaves it empty. Otherwise the absolute path is claimed
 * in inFlight, the debug-log availability check runs, and the file is handed to the network
 * client. The UploadCallback later releases the path.
 */
package app.session;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class S3FileUploader implements FileUploader {
    /**
     * This set is static and backed by a ConcurrentHashMap, so every uploader instance and thread
     * shares one record of paths currently being uploaded.
     */
    public static final Set inFlight;
    public final DebugLogConfig s3ConfigResolver;
    public final NetworkClient uploadClient;

    static {
        Set uploadHashSet = Collections.newSetFromMap(new ConcurrentHashMap());
        Intrinsics.checkNotNullExpressionValue(uploadHashSet, "newSetFromMap(...)");
        inFlight = uploadHashSet;
    }

    public S3FileUploader(DebugLogConfig s3ConfigResolver, NetworkClient uploadClient) {
        Intrinsics.checkNotNullParameter(s3ConfigResolver, "s3ConfigResolver");
        Intrinsics.checkNotNullParameter(uploadClient, "uploadClient");
        this.s3ConfigResolver = s3ConfigResolver;
        this.uploadClient = uploadClient;
    }

    public final void uploadFile(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        if (!file.exists()) {
            return;
        }
        // A zero-length file is never sent. It is deleted, and its parent folder is removed only
        // when listFiles returns an empty array.
        if (file.length() == 0) {
            if (file.delete()) {
                File parentDir = file.getParentFile();
                if (parentDir != null) {
                    File[] files = parentDir.listFiles();
                    if (files != null && files.length == 0) {
                        parentDir.delete();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }

        String path = file.getAbsolutePath();
        Set files = inFlight;
        Intrinsics.checkNotNull(path);
        // add returns false when the path is already claimed, so a second call for a file still
        // uploading returns without doing anything.
        if (!files.add(path)) {
            return;
        }

        this.s3ConfigResolver.getClass();
        // The path is released here so a later call can retry once debug logging becomes
        // available.
        if (!DebugLogConfig.isDebugLogAvailable()) {
            files.remove(path);
            return;
        }

        DebugLogConfig debugLogConfig = this.s3ConfigResolver;
        debugLogConfig.getClass();
        JSONObject findS3Config = DebugLogConfig.findS3Config();
        Intrinsics.checkNotNull(findS3Config);

        NetworkClient networkClient = this.uploadClient;
        UploadCallback listener = new UploadCallback(this, file, path);
        networkClient.getClass();
        Intrinsics.checkNotNullParameter(file, "file");
        JSONObject s3Config = findS3Config;
        Intrinsics.checkNotNullParameter(s3Config, "s3Config");
        Intrinsics.checkNotNullParameter(listener, "callback");
        // From here the callback owns releasing the path from inFlight, on both success and
        // failure.
        networkClient.client.upload(file, findS3Config, listener);
    }
}
