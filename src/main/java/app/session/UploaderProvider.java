/*
 * Supplies the FileUploadRouter the owner should use. An injected uploaderFactory takes
 * precedence; otherwise a new router is built around an HttpUploader with its own OkHttp client.
 */
package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Returns the owner's uploader, or builds a default one with 30 second timeouts.
 */
public final class UploaderProvider extends Lambda implements Function0 {
    public final AuxiliaryFileUploader owner;

    public UploaderProvider(AuxiliaryFileUploader auxiliaryFileUploader) {
        super(0);
        this.owner = auxiliaryFileUploader;
    }

    @Override
    public final Object invoke() {
        AuxiliaryFileUploader uploader = this.owner;
        FileUploadRouter s3Uploader = uploader.uploaderFactory;
        // The fallback is not stored back on the owner, so each invoke with a null factory builds
        // a new client and router.
        if (s3Uploader == null) {
            // This only throws if networkManager is null; the manager itself takes no part in
            // building the client.
            uploader.networkManager.getClass();
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(30000L, TimeUnit.MILLISECONDS)
                    .readTimeout(30000L, TimeUnit.MILLISECONDS)
                    .build();
            HttpUploader httpUploader = new HttpUploader(httpClient);
            Intrinsics.checkNotNullParameter(httpUploader, "httpUploader");
            return new FileUploadRouter(httpUploader);
        }
        return s3Uploader;
    }
}
