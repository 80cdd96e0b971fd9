/*
 * Upload callback that reports progress as parsed JSON with byte counts, failure as an
 * IOException, and the OkHttp Response.
 */
package app.session;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public interface UploadCallback3 {

    void onProgress(JSONObject progressJson, long bytesRead, long contentLength);

    void onFailure(IOException e);

    void onResponse(Response response);
}
