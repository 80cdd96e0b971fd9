/*
 * Uploads a file to S3 with a multipart POST. upload finds this file type's entry in the
 * credentials JSON and reads its url and body form fields into an S3UploadConfig. The descriptor
 * then adjusts the fields and picks a content type, and the request is enqueued on the
 * HttpUploader's client. Missing config is reported through the callback without any network call;
 * otherwise ResponseCallback reports the outcome.
 */
package app.session;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class S3Uploader {
    public final FileTypeDescriptor descriptor;
    public final Function1 configExtractor;
    public final HttpUploader httpUploader;

    public S3Uploader(FileTypeDescriptor descriptor, Function1 configExtractorFactory, HttpUploader httpUploader) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(configExtractorFactory, "configExtractorFactory");
        Intrinsics.checkNotNullParameter(httpUploader, "httpUploader");
        this.descriptor = descriptor;
        this.configExtractor = configExtractorFactory;
        this.httpUploader = httpUploader;
    }

    public final void upload(File file, JSONObject s3Credentials, SessionCallback callback) {
        S3UploadConfig s3UploadConfig;
        Intrinsics.checkNotNullParameter(file, "file");
        Intrinsics.checkNotNullParameter(s3Credentials, "s3Credentials");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // configExtractor maps the descriptor's jsonKey to a KeyedEntry whose key names the object
        // to read from s3Credentials.
        KeyedEntry configKeyResult = (KeyedEntry) this.configExtractor.invoke(this.descriptor.jsonKey);
        Intrinsics.checkNotNullParameter(s3Credentials, "s3JSON");
        JSONObject optJSONObject = s3Credentials.optJSONObject(configKeyResult.key);
        if (optJSONObject != null) {
            // optString returns an empty string when url is absent, so the blank check treats a
            // missing, empty or whitespace-only url as no config.
            String uploadUrl = optJSONObject.optString("url");
            Intrinsics.checkNotNull(uploadUrl);
            if (StringsKt.isBlank(uploadUrl)) {
                uploadUrl = null;
            }
            if (uploadUrl != null) {
                JSONObject formFieldsJSON = optJSONObject.optJSONObject("body");
                if (formFieldsJSON != null) {
                    // A status that is absent or not an integer becomes null: "201" gives 201, and
                    // "" gives null.
                    String statusString = formFieldsJSON.optString("success_action_status");
                    Intrinsics.checkNotNullExpressionValue(statusString, "optString(...)");
                    Integer successActionStatus = StringsKt.toIntOrNull(statusString);
                    Iterator<String> keys = formFieldsJSON.keys();
                    Intrinsics.checkNotNullExpressionValue(keys, "keys(...)");
                    // Only body keys that pass NotFileFilter.instance become form fields, each
                    // read as a string and kept in the body's key order.
                    Sequence formFieldKeys = SequencesKt.filter(SequencesKt.asSequence(keys), NotFileFilter.instance);
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    Iterator it = formFieldKeys.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        linkedHashMap.put(next, formFieldsJSON.optString((String) next));
                    }
                    s3UploadConfig = new S3UploadConfig(uploadUrl, linkedHashMap, successActionStatus);
                } else {
                    s3UploadConfig = null;
                }
            } else {
                s3UploadConfig = null;
            }
        } else {
            s3UploadConfig = null;
        }
        S3UploadConfig s3UploadConfig2 = s3UploadConfig;
        if (s3UploadConfig2 == null) {
            // Reported as a CONFIG error that names the descriptor's fileType; upload returns at
            // this point.
            callback.onFailure(new UploadError(null, "Missing S3 config for " + this.descriptor.fileType, ErrorType.CONFIG, false, null, null, null, null));
            return;
        }
        // Makes a mutable copy, so prepareFormFields can add or change fields for this file
        // without altering the config. Values must be Strings, because they are cast when added to
        // the form.
        Map formFields2 = MapsKt.toMutableMap(s3UploadConfig2.formFields);
        this.descriptor.prepareFormFields.invoke(formFields2, file);
        UploadRequest uploadRequest = new UploadRequest(s3UploadConfig2.uploadUrl, file, (String) this.descriptor.contentTypeProvider.invoke(file), formFields2, s3UploadConfig2.successActionStatus);
        HttpUploader uploader = this.httpUploader;
        Intrinsics.checkNotNullParameter(uploadRequest, "request");
        Intrinsics.checkNotNullParameter(callback, "callback");
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry entry : (Set<Map.Entry>) formFields2.entrySet()) {
            builder.addFormDataPart((String) entry.getKey(), (String) entry.getValue());
        }
        // MediaType.get throws IllegalArgumentException if the content type returned by
        // contentTypeProvider is malformed.
        MediaType type = MediaType.Companion.get(uploadRequest.contentType);
        RequestBody body = RequestBody.Companion.create(uploadRequest.file, type);
        // The file part is added after every other field, because S3 POST uploads require the file
        // to be the last form field.
        builder.addFormDataPart(uploadRequest.fileFieldName, uploadRequest.file.getName(), body);
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(uploadRequest.url).post(multipartBody).build();
        String requestUrl = request.url().toString();
        // OkHttp runs the call asynchronously. ResponseCallback receives the outcome along with
        // the original callback, URL, request and uploader.
        uploader.client.newCall(request).enqueue(new ResponseCallback(callback, requestUrl, uploadRequest, uploader));
    }
}
