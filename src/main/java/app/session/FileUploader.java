package app.session;

import java.io.File;

/**
 * Uploads one finished debug log file.
 */
public interface FileUploader {
    void uploadFile(File file);
}
