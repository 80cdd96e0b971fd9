/*
 * Builds a JSON payload describing the device, app, SDK and environment for a session, once, at
 * construction. Values come from the config, preferences, device and app helpers and Build fields.
 * Every string must be non-null or the constructor throws, and the two recording counters default
 * to 0 when no preference is stored.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.uxcam.datamodel.DataModelConfig;

import app.session.BuildType;
import app.device.DeviceInfo;
import app.util.ActivityHelper;

import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class SessionMetadata {
    /**
     * Filled only in the constructor; the two counters are stored as JSON numbers and everything
     * else as strings, with environment converted through toString.
     */
    public final JSONObject payload;

    public SessionMetadata(Context context, Sendable defaultEnvironmentProvider, ConfigHolder uxConfigRepository) {

        // A null context is rejected here, so the context != null tests below always take the
        // preferences branch.
        Intrinsics.checkNotNullParameter(uxConfigRepository, "uxConfigRepository");
        Intrinsics.checkNotNullParameter(defaultEnvironmentProvider, "defaultEnvironmentProvider");
        Intrinsics.checkNotNullParameter(context, "context");

        // The cast throws ClassCastException unless the repository is a ConfigHolder; the provider
        // is cast to BuildTypeResolver only when the config has no environment.
        BuildType environment = uxConfigRepository.getConfig().getEnvironment();

        if (environment == null) {
            // The config's environment wins; the provider is consulted only when that is null, and
            // it must then be a BuildTypeResolver or a ClassCastException follows.
            environment = ((BuildTypeResolver) defaultEnvironmentProvider).resolveBuildType(context);
        }
        SharedPreferences sharedPreferences = context != null ? context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE) : null;
        // Both counters are read from the same private preferences file; a device that never
        // stored them reports 0.
        int sessionsRecordedOnDevice = sharedPreferences == null ? 0 : sharedPreferences.getInt("recorded_session_count", 0);
        SharedPreferences sharedPreferences2 = context != null ? context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE) : null;
        int videosRecordedOnDevice = sharedPreferences2 != null ? sharedPreferences2.getInt("recorded_video_count", 0) : 0;
        String deviceId = DeviceInfo.getDeviceId(context);
        String buildIdentifier = ActivityHelper.getBuildIdentifier(context, DataModelConfig.buildIdentifierKey);
        String deviceType = DeviceInfo.getDeviceType(context);
        // Only the first element of the version pair is used.
        String appVersion = (String) ActivityHelper.getVersionInfo(context).first;
        String osVersion = Build.VERSION.RELEASE;
        String deviceModelName = Build.MODEL;
        String platform = "android";
        String sdkVersion = "3.8.13";
        String sdkVersionNumber = "630";

        // Any of these values coming back null throws here, before the JSON is built; the
        // checkNotNullParameter calls that follow repeat the test for the same values and for the
        // constants.
        Intrinsics.checkNotNull(buildIdentifier);
        Intrinsics.checkNotNull(deviceId);
        Intrinsics.checkNotNull(osVersion);
        Intrinsics.checkNotNull(deviceType);
        Intrinsics.checkNotNull(deviceModelName);
        Intrinsics.checkNotNull(appVersion);
        Intrinsics.checkNotNullParameter(buildIdentifier, "buildIdentifier");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");
        Intrinsics.checkNotNullParameter(platform, "platform");
        Intrinsics.checkNotNullParameter(deviceType, "deviceType");
        Intrinsics.checkNotNullParameter(deviceModelName, "deviceModel");
        Intrinsics.checkNotNullParameter(appVersion, "appVersionName");
        Intrinsics.checkNotNullParameter(sdkVersion, "sdkVersion");
        Intrinsics.checkNotNullParameter(sdkVersionNumber, "sdkVersionNumber");
        Intrinsics.checkNotNullParameter(environment, "environment");

        payload = new JSONObject(MapsKt.mapOf(
                TuplesKt.to("buildIdentifier", buildIdentifier),
                TuplesKt.to("deviceId", deviceId),
                TuplesKt.to("osVersion", osVersion),
                TuplesKt.to("platform", platform),
                TuplesKt.to("deviceType", deviceType),
                TuplesKt.to("deviceModelName", deviceModelName),
                TuplesKt.to("appVersion", appVersion),
                TuplesKt.to("sdkVersion", sdkVersion),
                TuplesKt.to("sdkVersionNumber", sdkVersionNumber),
                TuplesKt.to("sessionsRecordedOnDevice", sessionsRecordedOnDevice),
                TuplesKt.to("videosRecordedOnDevice", videosRecordedOnDevice),
                TuplesKt.to("environment", environment.toString())));
    }
}
