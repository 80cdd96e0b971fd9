/*
 * Uploads one captured file per call to an endpoint described by a JSON payload, either by handing
 * it to a delegated uploader or by posting a multipart form built here. startUpload is the entry
 * point: it registers the file with fileCleaner, stores the context and file in fields that every
 * later method reads, and then either finishes session marker files at once or calls upload.
 * upload checks the network type and the mobile data rules, then handles cancel markers, nested
 * entries and cancelled sessions before uploadToS3 builds and sends the request. Responses go
 * through handleResponse to onUploadSuccess or onUploadFailed, which remove or keep files, log
 * analytics events and fire the callback stored under the file's absolute path. The fields file,
 * context, md5 and payload hold the state of the current upload, and uploadRemainingFiles gives
 * each nested entry its own instance.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.orientation.UXCamHelper;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;

import com.uxcam.datamodel.DataModelConfig;
import com.uxcam.screenaction.log.Verbose;

import app.util.ActivityHelper;
import app.util.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;

import kotlin.Unit;
import kotlin.NoWhenBranchMatchedException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;

public final class ModularFileUploader {

    /**
     * Maps a file's absolute path to the SessionCallback waiting for its outcome. Entries are
     * taken out with remove, never read, so a registered callback fires at most once even if
     * success and failure paths race.
     */
    public final ConcurrentHashMap callbacks = new ConcurrentHashMap<String, SessionCallback>();
    /**
     * Set by startUpload or upload; the preference lookups, network checks and cancel actions all
     * read this field rather than a parameter.
     */
    public Context context;

    /**
     * The file of the current upload, replaced by each startUpload or upload call; every other
     * method works on whatever this holds at the time it runs.
     */
    public File file;

    /**
     * Built lazily in upload (auxiliary path) or uploadToS3 together with httpUploader, whose
     * client uses 30000 ms connect, write and read timeouts; once set, both paths reuse it.
     */
    public FileUploadRouter s3Uploader;

    public final Hook fileCleaner;

    public HttpUploader httpUploader;

    public final NetworkContext uploadDecider;

    public final DirectoryUtils fileManager;

    /**
     * MD5 of the current file, computed in uploadToS3 before anything is sent; logUploadStart
     * reports it and onUploadSuccess checks it against the returned ETag.
     */
    public String md5;

    /**
     * Copied into each nested uploader and reported in the start, success, failure and cancel
     * events.
     */
    public boolean isOffline = false;

    /**
     * Session id used by handleCancelledSession and isSessionCancelled; when it is null or empty,
     * isSessionCancelled reads the id from the file instead.
     */
    public String backendSessionId;

    public final NetworkTypeResolver uploadConfig;
    public final DataQuotaChecker connectivity;
    public final Marker settingsStore;
    public final JsonHolder payloadHolder;

    /**
     * Built by prepareS3Payload; buildRequest reads its url, body and content type, and
     * handleResponse reads its success_action_status.
     */
    public UploadPayload payload;

    /**
     * Only two collaborators get defaults: a null payloadHolder becomes an empty JsonHolder and a
     * null uploadDecider is built from uploadConfig and connectivity, so upload can read
     * uploadDecider.networkManager without a null check.
     */
    public ModularFileUploader(
            NetworkTypeResolver uploadConfig,
            DirectoryUtils fileManager,
            DataQuotaChecker connectivity,
            Marker settingsStore,
            NetworkContext uploadDecider,
            Hook fileCleaner,
            JsonHolder payloadHolder) {
        
        this.uploadConfig = uploadConfig;
        this.fileManager = fileManager;
        this.connectivity = connectivity;
        this.settingsStore = settingsStore;
        this.fileCleaner = fileCleaner;
        this.payloadHolder = payloadHolder != null ? payloadHolder : new JsonHolder();
        this.uploadDecider = uploadDecider != null ? uploadDecider : new NetworkContext(uploadConfig, connectivity);
    }

    /**
     * A CONFIG error logs its own failure event, deletes the file when it resolves as an icon,
     * unregisters it and passes the error straight to the callback, so onUploadFailed's event is
     * not logged. Any other error goes through onUploadFailed and then unregisters the file.
     */
    public static void handleConfigFailure(ModularFileUploader uploader, UploadError error) {
        if (error.errorType == ErrorType.CONFIG) {
            String message = "[#status#] #method#"
                    .replace("#method#", "File Upload: config failure")
                    .replace("#status#", "FAIL");
            // file may be null here, in which case the event reports "unknown".
            String fileName = uploader.file != null ? uploader.file.getAbsolutePath() : "unknown";
            HashMap<String, String> params = new HashMap<>();
            params.put("file_name", fileName);
            params.put("error", error.message);
            Analytics.logError(message, params);
            try {
                // With a null file this throws and the empty catch swallows it, so the icon step
                // is skipped and the cleanup below still runs.
                String name = uploader.file.getName();
                
                if (FileTypeResolver.fromFileName(name) == UploadFileType.ICON) {
                    File iconFile = uploader.file;
                    if (iconFile.exists()) {
                        iconFile.delete();
                    }
                }
            } catch (Exception e) {}

            ((FileRegistry) uploader.fileCleaner).remove(uploader.file);
            // The callback is removed before it is invoked, so a later success or failure for the
            // same path finds nothing to call.
            SessionCallback callback = uploader.file == null ? null : ((SessionCallback) uploader.callbacks.remove(uploader.file.getAbsolutePath()));
            if (callback != null) {
                callback.onFailure(error);
            }
            return;
        }
        uploader.onUploadFailed(error);
        ((FileRegistry) uploader.fileCleaner).remove(uploader.file);
    }

    /**
     * Completion handler that scheduleCancelSession passes to ResolveAndLoadAction once the cancel
     * went through. It uses the file field as it stands when the action finishes, not as it stood
     * when the cancel was scheduled.
     */
    public final Unit onCancelSuccess(String backendSessionId, PreferencesStore preferencesStore) {

        // Only a file of the cancelled session goes: a pending cancel sent ahead of another
        // session's upload leaves that upload's file in place.
        if (backendSessionId.equals(ActivityHelper.readBackendSessionId(file))) fileManager.deleteQuietly(file);
        ((FileRegistry) fileCleaner).remove(file);

        // Removes both the stored cancel entry and its stored reason for the session, so it is no
        // longer recorded as pending cancel.
        preferencesStore.clearCancelledSession(backendSessionId);
        preferencesStore.clearSessionReason(backendSessionId);

        Verbose.i("cancel session deleted from preference", Verbose.LogTag.SESSION_UPLOAD);
        Verbose.i("Successfully Cancelled Session", Verbose.LogTag.SESSION_UPLOAD);
        String message = "[#status#] #method#"
                .replace("#method#", "File Cancelled: success")
                .replace("#status#", "SUCCESS");
        String fileName = file.getAbsolutePath();
        HashMap<String, String> params = new HashMap<>();
        params.put("file_name", fileName);
        params.put("is_offline", "" + isOffline);
        Analytics.logEvent(message, params);
        return null;
    }

    /**
     * A VerificationException leaves the file, its registration and both stored entries in place,
     * so the cancel stays recorded. Any other exception cleans up exactly as onCancelSuccess does.
     * Both paths log a failure event that carries the exception text.
     */
    public final Unit onCancelFailure(String backendSessionId, PreferencesStore preferencesStore, Exception ex) {

        if (!(ex instanceof VerificationException)) {

            if (backendSessionId.equals(ActivityHelper.readBackendSessionId(file))) fileManager.deleteQuietly(file);
            ((FileRegistry) fileCleaner).remove(file);

            preferencesStore.clearCancelledSession(backendSessionId);
            preferencesStore.clearSessionReason(backendSessionId);

            Verbose.i("cancel session deleted from preference", Verbose.LogTag.SESSION_UPLOAD);
        }
        // String.valueOf turns a null exception into the text "null" rather than throwing.
        String body = String.valueOf(ex);
        Verbose.i("Failed to Cancel Session", Verbose.LogTag.SESSION_UPLOAD);
        String message = "[#status#] #method#"
                .replace("#method#", "File Cancelled: failed")
                .replace("#status#", "FAIL");
        String fileName = file.getAbsolutePath();
        HashMap<String, String> params = new HashMap<>();
        params.put("file_name", fileName);
        params.put("is_offline", "" + isOffline);
        params.put("error", body);
        Analytics.logError(message, params);
        return null;
    }

    /**
     * Builds a multipart/form-data POST: each key of the payload body that reads as a string
     * becomes a form field, in the iteration order of the JSON object, and the file is appended
     * after all of them as the "file" part.
     */
    public final Request buildRequest(UploadPayload uploadPayload) {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        JSONObject params = uploadPayload.body;
        Iterator<String> iterator = params.keys();
        while (iterator.hasNext()) {
            try {
                String key = iterator.next();
                // A key whose value can't be read as a string throws JSONException; that key is
                // skipped with a stack trace and the loop goes on with the rest.
                String value = params.getString(key);
                multipartBodyBuilder.addFormDataPart(key, value);
            } catch (JSONException e) {
                // Log the error
                e.printStackTrace();
            }
        }
        // The part's file name is always "X"; the stored name comes from the "key" field that
        // prepareS3Payload set. The media type is taken from the payload's contentType, and
        // MediaType.get throws on a type it can't parse.
        multipartBodyBuilder.addFormDataPart("file", "X", RequestBody.create(MediaType.get(uploadPayload.contentType), this.file));

        MultipartBody multipartBody = multipartBodyBuilder.build();
        // The URL is the payload's url, read from the matching part of the S3 JSON in
        // prepareS3Payload.
        return new Request.Builder()
                .url(uploadPayload.url)
                .post(multipartBody)
                .build();
    }

    /**
     * Reports the path, the size (0 once the file is gone), the offline flag and md5. uploadToS3
     * computes md5 before calling this; called earlier, md5 would hold null or an earlier file's
     * value.
     */
    public final void logUploadStart() {
        String message = "[#status#] #method#"
                .replace("#method#", "File Upload: start upload")
                .replace("#status#", "START");
        String fileName = this.file.getAbsolutePath();
        HashMap<String, String> params = new HashMap<>();
        params.put("file_name", fileName);
        StringBuilder fileSize = new StringBuilder();
        fileSize.append(this.file.exists() ? this.file.length() : 0L);
        params.put("file_size", fileSize.toString());
        String isOffline = "" + this.isOffline;
        params.put("is_offline_session", isOffline);
        params.put("md5", md5);
        Analytics.logEvent(message, params);
    }

    /**
     * Logs the failure and fires the callback, but neither deletes nor unregisters the file;
     * handleConfigFailure and the catch blocks in upload and uploadToS3 do that.
     */
    public final void onUploadFailed(UploadError error) {
        String fileName = "unknown";
        if (file != null) {
            // Every '$' in the name becomes '/', so "s1$video.mp4" is reported as "s1/video.mp4".
            fileName = file.getName().replace("$", "/");
        }

        EventBuilder failureLog = new EventBuilder();
        failureLog.template = "[#status#] #method#"
                .replace("#method#", "File Upload: failed")
                .replace("#status#", "FAIL");
        Integer responseCode = error.responseCode;
        // Without a response code, for example when no response arrived, -1 is reported.
        failureLog.addParam("response_code", "" + (responseCode != null ? responseCode.intValue() : -1));
        failureLog
                .addParam("http_response", error.message)
                .addParam("file_name", fileName)
                .addParam("is_offline", String.valueOf(this.isOffline))
                .addParam("url", error.url == null ? "" : error.url)
                .addParam("response_body", error.responseBody != null ? error.responseBody : "")
                .logAt(2);

        SessionCallback callback = file == null ? null : ((SessionCallback) callbacks.remove(file.getAbsolutePath()));
        if (callback!= null) {
            callback.onFailure(error);
        }
    }

    /**
     * Runs in a fixed order: integrity check, mobile data accounting, deletion of the file and
     * possibly its directory, success event, stopping the upload service, and finally the
     * callback. Each IOException thrown here travels back through handleResponse and
     * executeRequest to uploadToS3, which unregisters the file and wraps the exception, so the
     * file stays on disk and no callback fires.
     */
    public final void onUploadSuccess(ApiSuccess success) throws IOException {
        String etag = success.etag;
        long fileSize = file != null ? file.length() : 0;

        // The ETag returned by the server is compared with the MD5 of the uploaded file
        boolean isVerified = false;
        if (etag != null && md5 != null) {
            // ETags come back quoted under HTTP rules, so a substring test is used: an ETag of
            // "\"9e10...\"" passes when md5 is "9e10...". Without an ETag or without md5, no check
            // is made and isVerified stays false.
            isVerified = etag.contains(md5);
            if (!isVerified) {
                String message = "[#status#] #method#"
                        .replace("#method#", "File Upload: MD5 validation failed")
                        .replace("#status#", "FAIL");
                HashMap<String, String> params = new HashMap<>();
                params.put("file_name", file != null ? file.getAbsolutePath() : "unknown");
                params.put("expected_md5", md5);
                params.put("s3_etag", etag);
                Analytics.logError(message, params);
                throw new IOException("Upload integrity check failed: ETag does not match MD5");
            }
        }

        // Usage is counted only when both resolvers report MOBILE. The file size is added to the
        // stored counter, for example 2000000 + 500000 gives 2500000, and that stored total is
        // what the data usage rules work from.
        NetworkType networkType = uploadConfig.getNetworkType(context);
        if (networkType == NetworkType.MOBILE && 
            connectivity.getNetworkManager().getNetworkType(context) == NetworkType.MOBILE) {
            // The same preferences file that upload reads the per-session override from.
            SharedPreferences sharedPreferences = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE);
            long mobileDataUsedSize = (sharedPreferences == null ? 0L : sharedPreferences.getLong("mobile_data_used_size", 0L))
                    + fileSize;
            if (sharedPreferences != null) {
                sharedPreferences.edit().putLong("mobile_data_used_size", mobileDataUsedSize).apply();
            }
        }

        // Only delete file after MD5 verification succeeds (when ETag is present)
        if (!isVerified && etag != null) {
            // Only reached when an ETag arrived but md5 is null, since a mismatch has already
            // thrown above. Without any ETag, the file is deleted with isVerified still false.
            throw new IOException("Refusing to delete file - upload integrity not confirmed");
        }
        fileManager.deleteQuietly(file);
        // Once the file is gone, its parent directory is removed as well if nothing uploadable is
        // left in it.
        File parentDir = file.getParentFile();
        if (parentDir != null) {
            File[] parentContents = parentDir.listFiles();
            // The else branch handles an empty directory and one that listFiles can't read (null);
            // both are deleted at once.
            if (parentContents != null && parentContents.length != 0) {
                // The directory is kept while it still holds a file that waits for upload
                boolean hasPendingUploads = false;
                for (File f : parentContents) {
                    String name = f.getName();
                    // The manifest and .usid files never count as pending; only video, data, SDK
                    // log, bundle and debug log names do. A directory holding just
                    // "upload_manifest.json" and "a.usid" is therefore cleared.
                    if (!"upload_manifest.json".equals(name) && !name.endsWith(".usid") &&
                            (StorageUtils.isVideoFile(name) || StorageUtils.isDataFile(name) ||
                            StorageUtils.isSdkLogFile(name) || "bundle.zip".equals(name) ||
                            "UXCamDebugLog.log".equals(name))) {
                        hasPendingUploads = true;
                        break;
                    }
                }

                if (!hasPendingUploads) {
                    // The directory's session id keys a preference entry that is dropped together
                    // with the directory; an empty id leaves the preferences untouched.
                    String sessionId = ActivityHelper.readBackendSessionId(parentDir);
                    if (!sessionId.isEmpty()) {
                        SharedPreferences sharedPreferences = (context != null) ? context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE) : null;
                        
                        if (sharedPreferences != null) {
                            sharedPreferences.edit().remove(sessionId).apply();
                        }
                        
                        // Same key format that upload reads, so the session's mobile data override
                        // goes away with its directory.
                        String overrideKey = Strings.concat("override_mobile_data_data_only_setting_",  parentDir.getName());
                        
                        if (sharedPreferences != null) {
                            sharedPreferences.edit().remove(overrideKey).apply();
                        }
                    }

                    // Every remaining entry, including the manifest and .usid files, is deleted
                    // before the directory itself.
                    for (File f : parentContents) {
                        fileManager.deleteQuietly(f);
                    }
                    fileManager.deleteQuietly(parentDir);
                }
            } else {
                fileManager.deleteQuietly(parentDir);
            }
        }

        EventBuilder successLog = new EventBuilder();
        successLog.template = "[#status#] #method#"
                .replace("#method#", "File Upload: success")
                .replace("#status#", "SUCCESS");
        successLog
                .addParam("file_name", file != null ? file.getAbsolutePath() : "unknown")
                .addParam("file_size", String.valueOf(fileSize))
                .addParam("is_offline", String.valueOf(isOffline))
                .addParam("response_code", "" + success.responseCode)
                .addParam("md5_validated", "" + isVerified)
                .addParam("s3_etag", etag)
                .logAt(1);

        // Any failure while stopping the service is ignored, so the callback below still fires.
        try {
            UXCamHelper.stopUploadService();
        } catch (Exception ignored) {
        }

        // The callback comes last, after the files are gone and the success event is logged.
        notifyListener(success);
    }

    /**
     * Stores -2 as the session's reason before launching; the reason argument goes only to
     * ResolveAndLoadAction. The action runs on the shared scope and reports back through
     * onCancelSuccess or onCancelFailure. If anything throws before the launch, the session's
     * cancel entry is cleared instead.
     */
    public final void scheduleCancelSession(PreferencesStore preferenceHelper, String backendSessionId, int reason)  {

        try {
            preferenceHelper.setCancelReason(backendSessionId, -2);

            CoroutineScope scope = ScopeHolder.scope;
            Function0 onSuccess = () -> onCancelSuccess(backendSessionId, preferenceHelper);
            Function1 onFailure = throwable -> onCancelFailure(backendSessionId, preferenceHelper, (Exception) throwable);
            ResolveAndLoadAction action = new ResolveAndLoadAction(
                    context, reason, backendSessionId, onSuccess, onFailure
            );
            // launch returns at once; this method does not wait for the cancel to finish.
            BuildersKt.launch(scope, kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, (launched, continuation) -> action.run(continuation));
        } catch (Exception ignored) {
            preferenceHelper.clearCancelledSession(backendSessionId);
        }
    }

    /**
     * Picks one of three routes: no payload JSON at all just unregisters the file; a type in
     * SupportedTypes goes to AuxiliaryFileUploader; every other file runs the network decision and
     * then the numbered steps below. It runs synchronously, and failures in the numbered steps
     * reach the caller as RuntimeException.
     */
    public final void upload(Context context, File file) {
        this.context = context;
        this.file = file;

        // The holder's JSON comes first and the default S3 payload second; when both are null, the
        // else branch at the end unregisters the file.
        JSONObject s3Json = payloadHolder.json;
        if (s3Json == null) {
            s3Json = DataModelConfig.defaultS3Payload;
        }

        if (s3Json != null) {
            // A missing, non-file or unreadable path logs an event and returns; the file stays
            // registered and no callback fires.
            if (!(file.exists() && file.isFile() && file.canRead())) {
                String message = "[#status#] #method#"
                        .replace("#method#", "file doesn't exist")
                        .replace("#status#", "START");
                HashMap<String, String> params = new HashMap<>();
                params.put("site_of_error", "ModularFileUploader::upload()");
                params.put("file_path", file.getAbsolutePath());
                Analytics.logEvent(message, params);
                return;
            }

            boolean isAuxiliaryFile = false;
            try {
                // A name that can't be resolved to a type throws, and the file is then treated as
                // non-auxiliary and takes the session path.
                UploadFileType type = FileTypeResolver.fromFileName(file.getName());
                isAuxiliaryFile = SupportedTypes.SUPPORTED_TYPES.contains(type);
            } catch (Exception e) {}

            if (isAuxiliaryFile) {
                if (s3Json == null) {
                    s3Json = DataModelConfig.defaultS3Payload;
                }

                if (s3Json == null) {
                    String message = "[#status#] #method#"
                            .replace("#method#", "Auxiliary File Upload: missing S3 payload")
                            .replace("#status#", "FAIL");
                    String fileName = this.file.getAbsolutePath();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("file_name", fileName);
                    Analytics.logError(message, params);
                    
                    ((FileRegistry) fileCleaner).remove(this.file);
                    return;
                }

                if (s3Uploader == null) {
                    if (httpUploader == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        OkHttpClient client = builder.connectTimeout(30000L, unit).writeTimeout(30000L, unit).readTimeout(30000L, unit).build();
                        httpUploader = new HttpUploader(client);
                    }
                    s3Uploader = new FileUploadRouter(httpUploader);
                }

                AuxiliaryFileUploader auxUploader = new AuxiliaryFileUploader(
                        uploadConfig,
                        payloadHolder,
                        s3Uploader
                );
                // Results arrive through UploadCallbackAdapter bound to this instance, not through
                // handleResponse.
                auxUploader.upload(this.file, s3Json, new UploadCallbackAdapter(this));
            } else {
                // Session video upload decision logic
                int ordinal = uploadDecider.networkManager.getNetworkType(context).ordinal();
                UploadDecision decision;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            throw new NoWhenBranchMatchedException();
                        }
                        decision = new UploadDecision("No network connection available", false, false);
                    } else {
                        // Mobile data rules apply in order. The per-session override, keyed by the
                        // parent directory's name (directory "s42" gives
                        // "override_mobile_data_data_only_setting_s42"), allows everything. The
                        // text-only setting allows text files only. An enabled limit above 0 lets
                        // the tracker choose between full and text-only. Otherwise the tracker
                        // chooses between full upload and none.
                        SharedPreferences sharedPreferences = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE);
                        File parentFile = file.getParentFile();
                        String parentName = parentFile != null ? parentFile.getName() : null;
                        String overrideKey = "override_mobile_data_data_only_setting_".concat(parentName == null ? "" : parentName);
                        if (sharedPreferences != null && sharedPreferences.getBoolean(overrideKey, false)) {
                            decision = new UploadDecision("Mobile data override enabled for session", true, false);
                        } else if (DataModelConfig.mobileDataTextOnly) {
                            decision = new UploadDecision("Mobile data restricted to text files only", true, true);
                        } else if (DataModelConfig.mobileDataLimitEnabled && DataModelConfig.mobileDataLimit > 0) {
                            boolean belowLimit = uploadDecider.dataUsageTracker.isUploadAllowed(context, file);
                            String reason = belowLimit ? "Below mobile data limit" : "Above mobile data limit, text only";
                            decision = new UploadDecision(reason, true, !belowLimit);
                        } else if (uploadDecider.dataUsageTracker.isUploadAllowed(context, file)) {
                            decision = new UploadDecision("Mobile data usage within limits", true, false);
                        } else {
                            decision = new UploadDecision("Mobile data usage exceeds limits", false, false);
                        }
                    }
                } else {
                    decision = new UploadDecision("WiFi connection available", true, false);
                }
                
                // Log upload decision for observability
                String message = "[#status#] #method#"
                        .replace("#method#", "Upload decision made")
                        .replace("#status#", "START");
                HashMap<String, String> params = new HashMap<>();
                params.put("site_of_error", "ModularFileUploader::upload()");
                params.put("decision", "" + decision.shouldUpload);
                params.put("text_only", "" + decision.textFilesOnly);
                params.put("reason", decision.reason);
                Analytics.logEvent(message, params);
                
                // When the decision is against uploading, nothing else happens: the file stays
                // registered and no callback fires.
                if (decision.shouldUpload) {
                    boolean onlyUploadMetaFiles = decision.textFilesOnly;
                    
                    try {
                        // Initialize preferences
                        PreferencesStore preferencesStore = new PreferencesStore(this.context);

                        // Step 1: Check for cancel signal — cleanup and abort if present
                        if (handleCancelledSession(preferencesStore)) {
                            // A cancel marker was found; the file is already deleted and the
                            // cancel scheduled.
                            return;
                        }

                        // Step 2: Upload the entries listed under the current file
                        if (uploadRemainingFiles()) {
                            // Returns true whenever the file has entries, so a directory is never
                            // sent itself; each entry goes through its own uploader.
                            return;
                        }

                        // Step 3: Only data files may go when uploads are limited to text
                        if (onlyUploadMetaFiles && !this.file.getName().startsWith("data")) {
                            ((FileRegistry) fileCleaner).remove(this.file);
                            // Only names starting with "data" pass under text-only limits:
                            // "data_1.txt" continues, while "video.mp4" is unregistered and ends
                            // here.
                            throw new SkippedUploadException();
                        }

                        // Step 4: Check if current session is cancelled
                        if (isSessionCancelled(preferencesStore)) {
                            return;
                        }

                        // Step 5: Process pending cancelled sessions
                        scheduleSessions(preferencesStore);

                        // Step 6: Upload current file
                        uploadToS3();
                    } catch (Exception e) {
                        ((FileRegistry) fileCleaner).remove(this.file);
                        // Every exception from the steps, including the one already wrapped by
                        // uploadToS3, unregisters the file again and is wrapped once more.
                        throw new RuntimeException("Upload process failed", e);
                    }
                }
            }
        } else {
            ((FileRegistry) fileCleaner).remove(file);
        }
    }

    /**
     * Creates a new client for each request with 30000 ms timeouts, separate from httpUploader.
     * try-with-resources closes the response after handleResponse has read it.
     */
    public final void executeRequest(Request request) throws IOException {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Call call = builder.connectTimeout(30000L, unit).writeTimeout(30000L, unit).readTimeout(30000L, unit).build().newCall(request);
        // handleResponse's own IOExceptions, both integrity and non-success ones, are caught here
        // too, so those also log this generic failure event before being rethrown.
        try (Response response = call.execute()) {
            handleResponse(response);
        } catch (IOException e) {
            // Log detailed failure message
            String message = "[#status#] #method#"
                    .replace("#method#", "File Upload: failure")
                    .replace("#status#", "FAIL");
            String error = e.getMessage();
            HashMap<String, String> params = new HashMap<>();
            params.put("error", error);
            Analytics.logError(message, params);
            // rethrow
            throw e;
        }
    }

    public final void handleResponse(Response response) throws IOException {

        Integer expectedCode = null;
        String status = payload != null ? payload.successActionStatus : null;
        if (!TextUtils.isEmpty(status)) {
            try {
                expectedCode = Integer.parseInt(status);
            } catch (NumberFormatException ignored) {}
        }
        // When success_action_status parses as an integer, only that exact code counts as success.
        // A payload of "201" rejects a 200. Without a usable status, response.isSuccessful() decides.
        boolean success = expectedCode != null ? (response.code() == expectedCode) : response.isSuccessful();
        if (success) {
            int statusCode = response.code();
            // response.header gives the last ETag value when the header appears more than once.
            String eTag = response.header("ETag");
            Headers headers = response.headers();
            HashMap<String, String> headerMap = new HashMap<>();
            for (String name : headers.names()) {
                // headers.get keeps only the last value of a repeated name, so the map holds one
                // value per header.
                headerMap.put(name, headers.get(name));
            }
            onUploadSuccess(new ApiSuccess(statusCode, eTag, headerMap));
        } else {
            String statusMessage = response.message();
            String urlStr = response.request().url().toString();
            String responseBody;
            try {
                // A body that can't be read is reported as an empty string rather than replacing
                // the HTTP error.
                responseBody = response.body() != null ? response.body().string() : "";
            } catch (Exception exception) {
                responseBody = "";
            }

            String errorMessage = (statusMessage != null && !statusMessage.isEmpty()) ? statusMessage : ("HTTP " + response.code());
            // Codes of 500 and above are SERVER errors and the rest CLIENT errors; retryable
            // covers 5xx and 429. A 404 is CLIENT and not retryable, a 503 is SERVER and
            // retryable, and a 429 is CLIENT and retryable.
            ErrorType errorType = response.code() >= 500 ? ErrorType.SERVER : ErrorType.CLIENT;
            boolean retryable = response.code() >= 500 || response.code() == 429;
            Headers headers = response.headers();
            HashMap<String, String> headerMap = new HashMap<>();
            for (String name : headers.names()) {
                headerMap.put(name, headers.get(name));
            }
            onUploadFailed(new UploadError(response.code(), errorMessage, errorType,
                    retryable, null, responseBody, headerMap, urlStr));

            // Both throws come after the callback was already notified. The mismatch message
            // appears only when an expected code was set, for example expected 201 but got 200.
            if (expectedCode != null && response.code() != expectedCode) {
                throw new IOException(String.format("Upload response code mismatch: expected %d but got %d", expectedCode, response.code()));
            }
            throw new IOException("Upload failed with response code: " + response.code());
        }
    }

    /**
     * Looks among the file's entries for the first name starting with "cancel_session". The reason
     * is the text after the first '-', so "cancel_session-3" gives 3. A name without a '-' or
     * without a number there throws, and upload's catch wraps that.
     */
    public final boolean handleCancelledSession(PreferencesStore preferencesStore) {
        File[] contents = fileManager.listEntries(file);
        File cancelFile = null;
        if (contents != null) {
            for (File f : contents) {
                if (f.getName().startsWith("cancel_session")) {
                    cancelFile = f;
                    break;
                }
            }
        }
        if (cancelFile == null) return false;

        int reason = Integer.parseInt(cancelFile.getName().split("-")[1]);
        // The reason is stored before the file is deleted and the cancel scheduled.
        preferencesStore.setCancelReason(backendSessionId, reason);
        fileManager.deleteQuietly(file);
        scheduleCancelSession(preferencesStore, backendSessionId, reason);
        return true;
    }

    /**
     * Maps the file type to a form part name and a content type, reads that part of the S3 JSON,
     * and stores the result in payload. Returns false only for an icon whose part has no url; that
     * icon is deleted and uploadToS3 then sends nothing and fires no callback.
     */
    public final boolean prepareS3Payload(JSONObject s3JSON) throws Exception {
        String fileFormName, contentType, extension;
        File file = this.file;
        UploadFileType type = FileTypeResolver.fromFileName(file.getName());

        // Cases follow the declaration order of UploadFileType
        switch (type.ordinal()) {
            case 0: {
                extension = FilesKt.getExtension(file);
                fileFormName = "video";
                // The zip test ignores case, so "s.ZIP" is sent as application/zip and "s.mp4" as
                // video/mp4.
                contentType = StringsKt.endsWith(FilesKt.getExtension(file), "zip", true) ? "application/zip" : "video/mp4";
                break;
            }
            case 1: {
                extension = FilesKt.getExtension(file);
                fileFormName = "data";
                contentType = StringsKt.endsWith(FilesKt.getExtension(file), "zip", true) ? "application/zip" : "text/plain";
                break;
            }
            case 2: {
                extension = FilesKt.getExtension(file);
                fileFormName = "icon";
                contentType = "image/png";
                break;
            }
            case 3: {
                extension = FilesKt.getExtension(file);
                fileFormName = "bundle";
                contentType = "application/zip";
                break;
            }
            case 4: {
                extension = FilesKt.getExtension(file);
                fileFormName = "sdklogs";
                contentType = "text/plain";
                break;
            }
            default:
                throw new NoWhenBranchMatchedException();
        }

        // A missing part becomes empty objects, which gives an empty url and an empty body.
        JSONObject s3Part = s3JSON.optJSONObject(fileFormName);
        if (s3Part == null) {
            s3Part = new JSONObject();
        }
        String url = s3Part.optString("url");
        JSONObject bodyJSON = s3Part.optJSONObject("body");
        if (bodyJSON == null) {
            bodyJSON = new JSONObject();
        }
        String successActionStatus = bodyJSON.optString("success_action_status");
        // bodyJSON is the object stored inside s3JSON whenever the part exists, so removing "file"
        // and rewriting "key" also change the shared payload JSON. Removing "file" keeps
        // buildRequest's file part the only one with that name.
        bodyJSON.remove("file");
        String keyVal = bodyJSON.optString("key");
        // The extension is added only when the key has no dot anywhere: "sessions/abc" with "mp4"
        // becomes "sessions/abc.mp4", while "v1.2/abc" is kept as it is.
        if (!StringsKt.contains((CharSequence) keyVal, (CharSequence) ".", false)) {
            keyVal = keyVal + '.' + extension;
        }
        bodyJSON.put("key", keyVal);
        // A missing success_action_status is the empty string, so handleResponse falls back to
        // isSuccessful.
        payload = new UploadPayload(contentType, bodyJSON, url, successActionStatus);

        if (type == UploadFileType.ICON && url.isEmpty()) {
            File iconFile = this.file;
            try {
                if (iconFile.exists()) {
                    iconFile.delete();
                }
            } catch (Exception e) {}
            return false;
        }
        return true;
    }

    /**
     * md5 is computed first, so every route below can use it. When the router has a task for the
     * file, that task uploads it with UploadCallback2 and this method stops. Otherwise the payload
     * is built and the multipart POST runs here. Every failure unregisters the file and is
     * rethrown wrapped.
     */
    public final void uploadToS3() {
        try {
            md5 = Md5Calculator.calculate(file);
            JSONObject s3JSON = payloadHolder.json;
            if (s3JSON == null) {
                s3JSON = DataModelConfig.defaultS3Payload;
            }
            if (s3JSON != null) {
                if (s3Uploader == null) {
                    if (httpUploader == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        OkHttpClient client = builder.connectTimeout(30000L, unit).writeTimeout(30000L, unit).readTimeout(30000L, unit).build();
                        httpUploader = new HttpUploader(client);
                    }
                    s3Uploader = new FileUploadRouter(httpUploader);
                }
                S3Uploader uploader = s3Uploader.findUploadTask(file);
                if (uploader != null) {
                    uploader.upload(file, s3JSON, new UploadCallback2(this));
                    return;
                }
            }

            if (!prepareS3Payload(s3JSON)) {
                return;
            }
            logUploadStart();
            executeRequest(buildRequest(payload));
        } catch (Exception e) {
            ((FileRegistry) fileCleaner).remove(file);
            throw new RuntimeException("Upload failed", e);
        }
    }

    /**
     * Removes the callback stored under the file's absolute path and passes it the result; with no
     * file or no callback, nothing happens.
     */
    public final void notifyListener(ApiSuccess success) {
        String key = file == null ? null : file.getAbsolutePath();
        SessionCallback cb = key == null ? null : ((SessionCallback) callbacks.remove(key));
        if (cb != null) {
            cb.onSuccess(success);
        }
    }

    /**
     * Registers the file and uploads it. A session file is not uploaded: pending cancelled
     * sessions are processed, its directory is removed and the listener gets a 204 result.
     */
    public final void startUpload(Context context, File file) {
        // Register the file first for tracking
        ((FileRegistry) fileCleaner).add(file);

        // Both fields are set before scheduleSessions, because the cancel actions it launches read
        // this.context.
        this.context = context;
        this.file = file;

        boolean shouldCancel = SessionDirectories.isSessionFile(file);

        if (shouldCancel) {
            scheduleSessions(new PreferencesStore(context));
            ((FileRegistry) fileCleaner).paths.remove(file.getAbsolutePath());
            // The whole parent directory is deleted, not just the marker file.
            fileManager.deleteQuietly(file.getParentFile());
            // The listener gets 204 with no ETag and no headers, although nothing was sent.
            notifyListener(new ApiSuccess(204, null, Collections.EMPTY_MAP));
            return;
        }
        // Standard media/log upload
        upload(context, file);
    }

    /**
     * Uses backendSessionId, or the id read from the file when it is unset; without either, the
     * session counts as not cancelled. A cancelled session unregisters and deletes the file and
     * returns true, which ends upload at step 4.
     */
    public final boolean isSessionCancelled(PreferencesStore preferenceHelper) {
        HashMap cancelledSessions = preferenceHelper.getCancelSessionIDsWithCancelledReason();
        String sessionIdToCheck = (backendSessionId != null && !backendSessionId.isEmpty())
                ? backendSessionId
                : (file != null ? ActivityHelper.readBackendSessionId(file) : null);
        if (sessionIdToCheck == null || sessionIdToCheck.isEmpty()) {
            return false;
        }
        if (cancelledSessions.containsKey(sessionIdToCheck)) {
            String verboseMessage = "[UPLOAD-FLOW] Session %s cancelled (reason=%s), deleting files";
            // The stored reason is cast to Integer and formatted with Locale.ENGLISH, for example
            // "Session abc cancelled (reason=3)".
            Verbose.i(String.format(Locale.ENGLISH, verboseMessage, sessionIdToCheck, (Integer) cancelledSessions.get(sessionIdToCheck)), Verbose.LogTag.SESSION_UPLOAD);

            ((FileRegistry) fileCleaner).remove(file);
            fileManager.deleteQuietly(file);
            return true;
        }
        return false;
    }

    /**
     * Each session id and reason that the notifier passes back triggers scheduleCancelSession for
     * that session.
     */
    public final void scheduleSessions(PreferencesStore preferencesStore) {
        CancelledSessionNotifier.notifyCancelledSessions(
            preferencesStore,
            (sessionId, reason) -> scheduleCancelSession(preferencesStore, sessionId, reason)
        );
    }

    /**
     * Returns true whenever the file has entries, even when all of them are .usid files and
     * nothing is uploaded. Each other entry gets a fresh uploader that shares the collaborators
     * and the offline flag but starts with an empty callbacks map. The uploads run one after
     * another in this thread, and an exception from one entry stops the rest.
     */
    public final boolean uploadRemainingFiles() {
        File[] remainingFiles = fileManager.listEntries(file);
        
        if (remainingFiles != null && remainingFiles.length > 0) {
            for (File remainingFile : remainingFiles) {
                if (!remainingFile.getName().endsWith(".usid")) {
                    ModularFileUploader uploader = new ModularFileUploader(
                        uploadConfig,
                        fileManager,
                        connectivity,
                        settingsStore,
                        uploadDecider,
                        fileCleaner,
                        payloadHolder
                    );
                    
                    uploader.isOffline = isOffline;
                    uploader.upload(context, remainingFile);
                }
            }
            return true;
        }
        return false;
    }
}
