/*
 * Immutable value holding six device description strings, with equality, hashing and text built
 * field by field. The platform is not stored and appears only as the fixed text "android" in
 * toString.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceInfo {
    public final String deviceId;
    public final String deviceType;
    public final String deviceModel;
    public final String osVersion;
    public final String screenResolution;
    public final String timezone;

    public DeviceInfo(String deviceId, String deviceType, String deviceModel, String osVersion, String screenResolution, String timezone) {
        super();
        this.deviceId = deviceId;
        this.deviceType = deviceType;
        this.deviceModel = deviceModel;
        this.osVersion = osVersion;
        this.screenResolution = screenResolution;
        this.timezone = timezone;
    }

    /**
     * Fields are compared with Intrinsics.areEqual, which treats two nulls as equal. The platform
     * comparison uses two constants and so never makes instances differ.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DeviceInfo)) {
            return false;
        } else {
            DeviceInfo info = (DeviceInfo)other;
            if (!Intrinsics.areEqual(this.deviceId, info.deviceId)) {
                return false;
            } else if (!Intrinsics.areEqual(this.deviceType, info.deviceType)) {
                return false;
            } else if (!Intrinsics.areEqual(this.deviceModel, info.deviceModel)) {
                return false;
            } else if (!Intrinsics.areEqual(this.osVersion, info.osVersion)) {
                return false;
            } else if (!Intrinsics.areEqual("android", "android")) {
                return false;
            } else if (!Intrinsics.areEqual(this.screenResolution, info.screenResolution)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.timezone, info.timezone);
            }
        }
    }

    /**
     * Multiplies by 31 at each step in the field order used by equals. deviceId and osVersion are
     * dereferenced directly, so this throws NullPointerException if either is null.
     * screenResolution and timezone contribute 0 when null.
     */
    public final int hashCode() {
        String value = this.deviceId;
        int timezoneHash = 0;
        int result = value.hashCode() * 31;
        value = this.deviceType;
        result = HashCombiner.combineHash(result, 31, value);
        value = this.deviceModel;
        result = HashCombiner.combineHash(result, 31, value);
        value = this.osVersion;
        // A fixed constant is folded in between osVersion and screenResolution, so the result
        // depends only on the six fields.
        result = ((result + value.hashCode()) * 31 - 861391249) * 31;
        value = this.screenResolution;
        int resolutionHash;
        if (value == null) {
            resolutionHash = 0;
        } else {
            resolutionHash = value.hashCode();
        }

        value = this.timezone;
        if (value != null) {
            timezoneHash = value.hashCode();
        }

        result = (result + resolutionHash) * 31 + timezoneHash;
        return result;
    }

    /**
     * The builder, the timezone and the closing ')' are handed to StringAppendUtils.append to
     * produce the final text.
     */
    public final String toString() {
        return StringAppendUtils.append(new StringBuilder("DeviceInfo(deviceId=").append(this.deviceId).append(", deviceType=").append(this.deviceType).append(", deviceModel=").append(this.deviceModel).append(", osVersion=").append(this.osVersion).append(", platform=android, screenResolution=").append(this.screenResolution).append(", timezone="), this.timezone, ')');
    }
}
