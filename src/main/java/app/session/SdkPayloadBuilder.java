/*
 * Builds a flat JSON request body that describes the device, the app build, the SDK, the recording
 * counts on this device and the build environment for a given app key. Values are first gathered
 * into five grouped JSONObjects. Each group is then copied key by key into one root object beside
 * appKey, so the result has no nesting. The context supplies the device, version and preference
 * data, and the environment provider resolves the build type.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import app.device.DeviceInfo;
import app.util.ActivityHelper;

import com.uxcam.datamodel.DataModelConfig;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkPayloadBuilder implements EventMarker {

    /**
     * May be null; the preference lookup in buildRequestBody handles that by reporting zero
     * counts.
     */
    public final Context context;
    /**
     * Must be a BuildTypeResolver at runtime, because buildRequestBody casts it without a check;
     * any other implementation throws ClassCastException there.
     */
    public final Sendable environmentProvider;

    public SdkPayloadBuilder(Context context, Sendable defaultEnvironmentProvider, Tag uxConfigRepository) {
        this.context = context;
        this.environmentProvider = defaultEnvironmentProvider;
    }

    /**
     * Groups are merged in the order device, app, sdk, usage, environment, so a repeated key would
     * keep the last group's value. The keys written here are all distinct, and none of them
     * collides with appKey.
     */
    public final JSONObject buildRequestBody(String appKey) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put("deviceId", DeviceInfo.getDeviceId(this.context));
        deviceInfo.put("deviceModelName", Build.MODEL);
        deviceInfo.put("deviceType", DeviceInfo.getDeviceType(this.context));
        deviceInfo.put("osVersion", Build.VERSION.RELEASE);

        JSONObject appInfo = new JSONObject();
        appInfo.put("appVersion", ActivityHelper.getVersionInfo(this.context).first);
        appInfo.put("buildIdentifier", ActivityHelper.getBuildIdentifier(this.context, DataModelConfig.buildIdentifierKey));

        JSONObject sdkInfo = new JSONObject();
        sdkInfo.put("platform", "android");
        sdkInfo.put("sdkVersion", "3.8.13");
        sdkInfo.put("sdkVersionNumber", 630);

        JSONObject usageInfo = new JSONObject();
        // With no context, both counters fall back to 0, just as they do when the stored ints are
        // absent.
        SharedPreferences sharedPreferences = this.context != null
                ? this.context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE)
                : null;
        usageInfo.put("sessionsRecordedOnDevice", sharedPreferences == null ? 0 : sharedPreferences.getInt("recorded_session_count", 0));
        usageInfo.put("videosRecordedOnDevice", sharedPreferences == null ? 0 : sharedPreferences.getInt("recorded_video_count", 0));

        JSONObject envInfo = new JSONObject();
        envInfo.put("environment", ((BuildTypeResolver) this.environmentProvider).resolveBuildType(this.context));

        JSONObject root = new JSONObject();
        root.put("appKey", appKey);

        // Each group is copied into root with get(key), which keeps the value types as they are:
        // ints stay numbers and strings stay strings.
        Iterator<String> deviceKeys = deviceInfo.keys();
        while (deviceKeys.hasNext()) {
            String key = deviceKeys.next();
            root.put(key, deviceInfo.get(key));
        }

        Iterator<String> appKeys = appInfo.keys();
        while (appKeys.hasNext()) {
            String key = appKeys.next();
            root.put(key, appInfo.get(key));
        }

        Iterator<String> sdkKeys = sdkInfo.keys();
        while (sdkKeys.hasNext()) {
            String key = sdkKeys.next();
            root.put(key, sdkInfo.get(key));
        }

        Iterator<String> usageKeys = usageInfo.keys();
        while (usageKeys.hasNext()) {
            String key = usageKeys.next();
            root.put(key, usageInfo.get(key));
        }

        Iterator<String> envKeys = envInfo.keys();
        while (envKeys.hasNext()) {
            String key = envKeys.next();
            root.put(key, envInfo.get(key));
        }

        return root;
    }
}
