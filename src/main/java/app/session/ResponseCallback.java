/*
 * Turns OkHttp's asynchronous callback into SessionCallback results for an upload. Each response
 * becomes an ApiSuccess or an UploadError tagged with the session id, and a transport failure
 * becomes a network UploadError. When the request sets expectedSuccessCode, success means exactly
 * that code; otherwise it means OkHttp's 2xx rule. Header names are copied into an ordered map
 * that both outcomes carry. The delegate is called inside the try-with-resources block, so it runs
 * while the response is still open.
 */
package app.session;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

public final class ResponseCallback implements Callback {
    public final UploadRequest options;

    public final HttpUploader converter;

    public final SessionCallback delegate;
    public final String sessionId;

    public ResponseCallback(
            SessionCallback delegate,
            String sessionId,
            UploadRequest options, HttpUploader converter) {
        this.delegate = delegate;
        this.sessionId = sessionId;
        this.options = options;
        this.converter = converter;
    }

    @Override
    public final void onResponse(Call call, Response response) throws IOException {
        // The response is closed on exit from this block, so the error body must be read inside
        // it.
        try (response) {
            var expectedCode = options.expectedSuccessCode;

            // With expectedCode 201, a 200 response gives false here and is treated as a failure.
            var userExpectedStatusCode = expectedCode != null && response.code() == expectedCode.intValue();

            boolean isSuccess = expectedCode == null ? response.isSuccessful() : userExpectedStatusCode;

            // Header names mapped to their values; missing values become ""
            Headers rawHeaders = response.headers();
            Iterable<?> headerNames = rawHeaders.names();
            // The capacity is worked out from the number of header names (10 when the size is
            // unknown) and is at least 16.
            LinkedHashMap<String, String> responseHeaders = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(headerNames, 10)), 16));
            for (Object entry : headerNames) {
                String name = (String) entry;
                // For a name that appears more than once, OkHttp's Headers.get returns the last
                // value, so only that value is kept.
                String value = rawHeaders.get(name);
                if (value == null) {
                    value = "";
                }
                responseHeaders.put(name, value);
            }

            if (isSuccess) {
                var uploadResponse = new ApiSuccess(
                        response.code(),
                        response.header("ETag"),
                        responseHeaders
                );
                delegate.onSuccess(uploadResponse);
            } else {
                // The body is read here, while the response is still open; it is null when there
                // is no body or it cannot be read.
                String errorBody;
                try {
                    errorBody = response.body() != null ? response.body().string() : null;
                } catch (IOException e) {
                    errorBody = null;
                }

                ErrorType errorType;

                // Checked before the status ranges, so an unexpected code that response.isSuccessful()
                // accepts becomes VALIDATION rather than UNKNOWN. This only happens when
                // expectedCode is set.
                if (expectedCode != null && response.isSuccessful()) {
                    errorType = ErrorType.VALIDATION;
                } else if (response.code() >= 500) {
                    errorType = ErrorType.SERVER;
                } else if (response.code() >= 400) {
                    errorType = ErrorType.CLIENT;
                } else {
                    errorType = ErrorType.UNKNOWN;
                }

                String errorMessage = response.message();
                if (kotlin.text.StringsKt.isBlank(errorMessage)) {
                    // A blank reason phrase is replaced, so a 500 with an empty message reads
                    // "HTTP 500".
                    errorMessage = "HTTP " + response.code();
                }

                // The last argument is the bitmask of arguments left at their defaults
                var uploadError = new UploadError(
                        response.code(),
                        errorMessage,
                        errorType,
                        (errorType == ErrorType.SERVER || response.code() == 429),
                        null,
                        errorBody,
                        responseHeaders,
                        sessionId,
                        16
                );

                delegate.onFailure(uploadError);
            }


        }
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        var message = e.getMessage();
        // A transport failure has no status code, body or headers. It is always flagged retryable,
        // keeps the IOException as its cause, and falls back to "Network error" when the exception
        // has no message.
        var uploadError = new UploadError(
                null,
                (message != null ? message : "Network error"),
                ErrorType.NETWORK,
                true,
                e,
                null,
                null,
                sessionId,
                96
        );
        delegate.onFailure(uploadError);
    }

}
