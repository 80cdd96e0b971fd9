package app.session;

import okhttp3.OkHttpClient;

/** The HTTP client the form uploads (S3Uploader) are sent with. */
public final class HttpUploader {
    public final OkHttpClient client;

    public HttpUploader(OkHttpClient client) {
        this.client = client;
    }
}
