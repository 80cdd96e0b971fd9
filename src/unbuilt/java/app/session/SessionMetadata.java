package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.uxcam.datamodel.DataModelConfig;

import config.Environment;
import device.DeviceInfo;
import util.ActivityHelper;

import org.json.JSONObject;

/**
 * Collects device, app and recording counters into one JSON object, built once at construction.
 */
public final class SessionMetadata {
    public final JSONObject payload;

    public SessionMetadata(Context context, EnvironmentProvider defaultEnvironmentProvider, UxConfigRepository uxConfigRepository) {

        c9.l_2.e(uxConfigRepository, "uxConfigRepository");
        c9.l_2.e(defaultEnvironmentProvider, "defaultEnvironmentProvider");
        c9.l_2.e(context, "context");

        // The cast throws ClassCastException unless the repository is a ConfigHolder; the provider
        // is cast to DefaultEnvironmentProvider only when the config has no environment.
        Environment environment = ((ConfigHolder) uxConfigRepository).getConfig().getEnvironment();

        if (environment == null) {
            environment = ((DefaultEnvironmentProvider) defaultEnvironmentProvider).resolveEnvironment(context);
        }
        // A null context or a missing key yields a count of 0 rather than an error.
        SharedPreferences sharedPreferences = context != null ? context.getSharedPreferences("UXCamPreferences", 0) : null;
        int sessionsRecordedOnDevice = sharedPreferences == null ? 0 : sharedPreferences.getInt("recorded_session_count", 0);
        SharedPreferences sharedPreferences2 = context != null ? context.getSharedPreferences("UXCamPreferences", 0) : null;
        int videosRecordedOnDevice = sharedPreferences2 != null ? sharedPreferences2.getInt("recorded_video_count", 0) : 0;
        String deviceId = DeviceInfo.getDeviceId(context);
        String buildIdentifier = ActivityHelper.getBuildIdentifier(context, DataModelConfig.buildId);
        String deviceType = DeviceInfo.getDeviceType(context);
        // Only the first element of the returned pair, cast to String, is reported as the app
        // version.
        String appVersion = (String) ActivityHelper.getAppVersion(context).first;
        String osVersion = Build.VERSION.RELEASE;
        String deviceModelName = Build.MODEL;
        String platform = "android";
        String sdkVersion = "3.8.13";
        String sdkVersionNumber = "630";

        c9.l_2.b(buildIdentifier);
        c9.l_2.b(deviceId);
        c9.l_2.b(osVersion);
        c9.l_2.b(deviceType);
        c9.l_2.b(deviceModelName);
        c9.l_2.b(appVersion);
        c9.l_2.e(buildIdentifier, "buildIdentifier");
        c9.l_2.e(deviceId, "deviceId");
        c9.l_2.e(osVersion, "osVersion");
        c9.l_2.e(platform, "platform");
        c9.l_2.e(deviceType, "deviceType");
        c9.l_2.e(deviceModelName, "deviceModel");
        c9.l_2.e(appVersion, "appVersionName");
        c9.l_2.e(sdkVersion, "sdkVersion");
        c9.l_2.e(sdkVersionNumber, "sdkVersionNumber");
        c9.l_2.e(environment, "environment");

        // The two counts stay ints, while the environment is stored as its toString text.
        payload = new JSONObject(P8.J_2.l(
                O8.t_2.a("buildIdentifier", buildIdentifier),
                O8.t_2.a("deviceId", deviceId),
                O8.t_2.a("osVersion", osVersion),
                O8.t_2.a("platform", platform),
                O8.t_2.a("deviceType", deviceType),
                O8.t_2.a("deviceModelName", deviceModelName),
                O8.t_2.a("appVersion", appVersion),
                O8.t_2.a("sdkVersion", sdkVersion),
                O8.t_2.a("sdkVersionNumber", sdkVersionNumber),
                O8.t_2.a("sessionsRecordedOnDevice", sessionsRecordedOnDevice),
                O8.t_2.a("videosRecordedOnDevice", videosRecordedOnDevice),
                O8.t_2.a("environment", environment.toString())));
    }
}
