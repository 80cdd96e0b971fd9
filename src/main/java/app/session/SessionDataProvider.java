/*
 * Assembles VerificationContext payloads that describe the environment, device, app, session,
 * network state and pending local files. createSessionPayload builds one for a known session and
 * forces its stage to REVERIFY. createTriggerPayload builds one for a new session, using recorded
 * counts kept in shared preferences. Both reuse the same create helpers and the same network
 * check. Both also read the same pending counts from a lazily created StorageStatsCache, which is
 * refreshed before each count is read.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Pair;

import com.uxcam.datamodel.DataModelConfig;

import java.util.TimeZone;

import app.session.BuildType;
import app.util.ActivityHelper;
import util.NetworkUtils;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Triple;

public final class SessionDataProvider {
    public final Context appContext;
    public final Sendable environmentProvider;
    public final StorageStatsCache limits;
    public final Lazy lazyLimits;

    /**
     * Only the context, the environment provider and the default limits are kept; the lazy stats
     * holder is built from this instance on first access, not here.
     */
    public SessionDataProvider(Context context, ConfigHolder uxConfigRepository, Sendable defaultEnvironmentProvider, String fileRootUrl, StorageStatsCache defaultLimits) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uxConfigRepository, "uxConfigRepository");
        Intrinsics.checkNotNullParameter(defaultEnvironmentProvider, "defaultEnvironmentProvider");
        Intrinsics.checkNotNullParameter(fileRootUrl, "fileRootUrl");
        this.appContext = context;
        this.environmentProvider = defaultEnvironmentProvider;
        this.limits = defaultLimits;
        this.lazyLimits = LazyKt.lazy(new LazyDefaultProvider(this));
    }

    /**
     * The package name and version both come from ActivityHelper; the version is the first element
     * of its version pair, and both values must be non-null.
     */
    public final AppInfo createAppInfo() {
        String framework;
        Pair pair = ActivityHelper.getVersionInfo(this.appContext);
        String appPackageId = ActivityHelper.getApplicationPackageName(this.appContext, (String) null);
        Intrinsics.checkNotNullExpressionValue(appPackageId, "getApplicationPackageName(...)");
        Object first = pair.first;
        Intrinsics.checkNotNullExpressionValue(first, "first");
        String version = (String) first;
        String builderVersion = DataModelConfig.builderVersion;
        // Probes for marker classes of known cross-platform frameworks in a fixed order and
        // reports the first one that loads; if none loads, the app is reported as "native".
        try {
            Class.forName("com.facebook.react.ReactApplication");
            framework = "react-native";
        } catch (ClassNotFoundException e) {
            try {
                Class.forName("io.flutter.embedding.engine.FlutterEngine");
                framework = "flutter";
            } catch (ClassNotFoundException e2) {
                try {
                    if (false) {
                        throw (ClassNotFoundException) null;
                    }
                    // Reading the bundled class's field stands in for the class lookup
                    Class.forName("org.apache.cordova.CordovaWebView");
                    framework = "cordova";
                } catch (ClassNotFoundException e3) {
                    try {
                        Class.forName("mono.android.Runtime");
                        framework = "xamarin";
                    } catch (ClassNotFoundException e4) {
                        framework = "native";
                    }
                }
            }
        }
        return new AppInfo(appPackageId, version, builderVersion, framework);
    }

    public final VerificationContext createSessionPayload(SessionInfo sessionInfo) {
        Intrinsics.checkNotNullParameter(sessionInfo, "sessionInfo");
        // An info object already at REVERIFY is reused as is. Otherwise a copy keeps the backend
        // id and all four counts and changes only the stage, so a NEW session with id "abc"
        // becomes a REVERIFY session with id "abc".
        SessionInfo reverifyInfo = sessionInfo.sessionStage == SessionStage.REVERIFY ? sessionInfo : new SessionInfo(sessionInfo.backendSessionId, SessionStage.REVERIFY, sessionInfo.sessionsPendingOnDevice, sessionInfo.videosPendingOnDevice, sessionInfo.sessionsRecordedOnDevice, sessionInfo.videosRecordedOnDevice);
        EnvironmentInfo environmentInfo = createEnvironmentInfo();
        DeviceInfo deviceInfo = createDeviceInfo();
        AppInfo appInfo = createAppInfo();
        Context context = this.appContext;
        boolean enabled = DataModelConfig.enabled;
        // The state is disconnected when no network is available, otherwise metered when the
        // connection is metered, otherwise connected.
        NetworkState networkState = !NetworkUtils.isNetworkAvailable(context, true) ? NetworkState.DISCONNECTED : NetworkUtils.isMeteredConnection(this.appContext) ? NetworkState.METERED : NetworkState.CONNECTED;
        // refreshStats runs before each of the three reads, so every count comes from freshly
        // refreshed stats.
        StorageStatsCache stats = (StorageStatsCache) this.lazyLimits.getValue();
        stats.refreshStats();
        Integer pendingSessions = stats.cachedFileCount;
        stats.refreshStats();
        Integer pendingVideos = stats.otherFileCount;
        stats.refreshStats();
        Integer pendingFiles = stats.storedItemCount;
        Triple counts = new Triple(pendingSessions, pendingVideos, pendingFiles);
        // The Triple only groups the counts; each boxed Integer is then unboxed into
        // PendingCounts, so a null count throws a NullPointerException here.
        PendingCounts pendingCounts = new PendingCounts(((Number) counts.getFirst()).intValue(), ((Number) counts.getSecond()).intValue(), ((Number) counts.getThird()).intValue());
        // A session payload always passes true as its last flag, whereas a trigger payload derives
        // that flag from the trigger type.
        return new VerificationContext(environmentInfo, deviceInfo, appInfo, reverifyInfo, networkState, pendingCounts, true);
    }

    public final VerificationContext createTriggerPayload(SessionEvent2 trigger) {
        Intrinsics.checkNotNullParameter(trigger, "trigger");
        EnvironmentInfo environmentInfo = createEnvironmentInfo();
        DeviceInfo deviceInfo = createDeviceInfo();
        AppInfo appInfo = createAppInfo();
        Context context = this.appContext;
        SharedPreferences preferences;
        // Without a context the preferences stay null, and both recorded counts fall back to 0.
        if (context != null) {
            preferences = context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE);
        } else {
            preferences = null;
        }
        SessionStage stage = SessionStage.NEW;
        int recordedSessions = preferences == null ? 0 : preferences.getInt("recorded_session_count", 0);
        int recordedVideos = preferences == null ? 0 : preferences.getInt("recorded_video_count", 0);
        // A trigger payload always describes a new session: no backend id, the NEW stage, zero
        // pending sessions and videos, plus the recorded totals read above.
        SessionInfo sessionInfo = new SessionInfo((String) null, stage, 0, 0, recordedSessions, recordedVideos);
        Context networkContext = this.appContext;
        boolean enabled = DataModelConfig.enabled;
        NetworkState networkState = !NetworkUtils.isNetworkAvailable(networkContext, true) ? NetworkState.DISCONNECTED : NetworkUtils.isMeteredConnection(this.appContext) ? NetworkState.METERED : NetworkState.CONNECTED;
        // Pending counts are gathered exactly as in createSessionPayload.
        StorageStatsCache stats = (StorageStatsCache) this.lazyLimits.getValue();
        stats.refreshStats();
        Integer pendingSessions = stats.cachedFileCount;
        stats.refreshStats();
        Integer pendingVideos = stats.otherFileCount;
        stats.refreshStats();
        Integer pendingFiles = stats.storedItemCount;
        Triple counts = new Triple(pendingSessions, pendingVideos, pendingFiles);
        PendingCounts pendingCounts = new PendingCounts(((Number) counts.getFirst()).intValue(), ((Number) counts.getSecond()).intValue(), ((Number) counts.getThird()).intValue());
        // Only ManualStart and IdleState3 triggers set this flag; every other SessionEvent2 gives
        // false.
        boolean manualTrigger = trigger instanceof ManualStart || trigger instanceof IdleState3;
        return new VerificationContext(environmentInfo, deviceInfo, appInfo, sessionInfo, networkState, pendingCounts, manualTrigger);
    }

    /**
     * The resolution is written as width, then "x", then height in pixels, so 1080 by 2340 gives
     * "1080x2340"; the time zone is the default zone's ID.
     */
    public final DeviceInfo createDeviceInfo() {
        Context context = this.appContext;
        String uniqueId = app.device.DeviceInfo.getDeviceId(context);
        Intrinsics.checkNotNullExpressionValue(uniqueId, "generateUniqueId(...)");
        String deviceType = app.device.DeviceInfo.getDeviceType(context);
        Intrinsics.checkNotNullExpressionValue(deviceType, "getDeviceType(...)");
        String MODEL = Build.MODEL;
        Intrinsics.checkNotNullExpressionValue(MODEL, "MODEL");
        String RELEASE = Build.VERSION.RELEASE;
        Intrinsics.checkNotNullExpressionValue(RELEASE, "RELEASE");
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        StringBuilder sb = new StringBuilder();
        sb.append(width);
        sb.append('x');
        sb.append(height);
        return new DeviceInfo(uniqueId, deviceType, MODEL, RELEASE, sb.toString(), TimeZone.getDefault().getID());
    }

    public final EnvironmentInfo createEnvironmentInfo() {
        Sendable sendable = this.environmentProvider;
        Context context = this.appContext;
        // environmentProvider is cast to BuildTypeResolver, so a provider of any other type throws
        // a ClassCastException here.
        BuildType buildType = ((BuildTypeResolver) sendable).resolveBuildType(context);
        EnvironmentType environmentType;
        // Release builds map to PRODUCTION, beta builds to STAGING, alpha builds to DEVELOPMENT,
        // and any other build type to CUSTOM.
        switch (buildType) {
            case RELEASE:
                environmentType = EnvironmentType.PRODUCTION;
                break;
            case BETA:
                environmentType = EnvironmentType.STAGING;
                break;
            case ALPHA:
                environmentType = EnvironmentType.DEVELOPMENT;
                break;
            default:
                environmentType = EnvironmentType.CUSTOM;
                break;
        }
        return new EnvironmentInfo(environmentType);
    }
}
