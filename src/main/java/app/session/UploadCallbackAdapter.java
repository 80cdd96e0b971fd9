/*
 * Routes upload results back to the uploader: success removes the uploaded file from its registry,
 * and failure is passed to the uploader's static failure handler.
 */
package app.session;

/**
 * Adapter to convert ModularFileUploader to SessionCallback interface
 */
public final class UploadCallbackAdapter implements SessionCallback {
    public final ModularFileUploader uploader;

    public UploadCallbackAdapter(ModularFileUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onSuccess(ApiSuccess apiSuccess) {
        ((FileRegistry) uploader.fileCleaner).remove(uploader.file);
    }

    @Override
    public void onFailure(UploadError error) {
        ModularFileUploader.handleConfigFailure(uploader, error);
    }
}
