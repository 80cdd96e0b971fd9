/*
 * Builds a verification dependency graph once in the constructor. Then, on each call to verify, it
 * asks the request builder for a JSON body for an app key, logs it, stores it in the verification
 * cache and returns it. The constructor shares one ContextHelper between the cache and its storage
 * stats cache, and wires an HTTP client holder into the API object the cache receives.
 */
package app.session;

import android.content.Context;

import com.uxcam.screenaction.log.Verbose;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

/**
 * Thin coordinator for session verification; it wires up:
 * - {@link VerificationApi} for the init API call
 * - {@link VerificationCache} for caching request parameters
 */
public final class SessionVerifier {
    public final EventMarker requestBuilder;
    public final VerificationCache sessionManager;


    public SessionVerifier(Context context,
                            Tag uxConfigRepository,
                            Sendable defaultEnvironmentProvider,
                            OcclusionConfig apiServiceProvider,
                            EventMarker verificationRequestBuilder) {
        Objects.requireNonNull(context, "context");
        Objects.requireNonNull(uxConfigRepository, "uxConfigRepository");
        Objects.requireNonNull(defaultEnvironmentProvider, "defaultEnvironmentProvider");
        Objects.requireNonNull(apiServiceProvider, "apiServiceProvider");
        Objects.requireNonNull(verificationRequestBuilder, "verificationRequestBuilder");
        this.requestBuilder = verificationRequestBuilder;
        ContextHelper contextHelper = new ContextHelper();
        // uxConfigRepository must also be a ConfigHolder; otherwise this cast throws
        // ClassCastException and no verifier is built.
        SessionMetadata environmentBuilder = new SessionMetadata(context, defaultEnvironmentProvider, (ConfigHolder) uxConfigRepository);
        HttpClientHolder httpClientHolder = new HttpClientHolder();
        VerificationApi verificationApi = new VerificationApi(httpClientHolder);
        StorageStatsCache storageStatsCache = new StorageStatsCache(contextHelper);
        this.sessionManager = new VerificationCache(context, environmentBuilder, verificationApi, contextHelper, storageStatsCache);
    }

    /** Builds the verification request parameters for the app key, caches and returns them. */
    public JSONObject verify(String appKey) throws JSONException {
        Objects.requireNonNull(appKey, "appKey");
        // The builder must be an SdkPayloadBuilder at runtime, or this cast throws before anything
        // is logged or cached.
        JSONObject params = ((SdkPayloadBuilder) requestBuilder).buildRequestBody(appKey);
        Verbose.Companion.i("Session Verification for Application key initiated with Request Parameters: " + params, Verbose.LogTag.VERIFY);

        try{
            // Any exception from caching is swallowed, so callers still get the parameters even
            // when nothing was stored.
            sessionManager.setCachedResponse(params);
        }
        catch (Exception e){
            // Caching failures are ignored
        }
        return params;
    }
}
