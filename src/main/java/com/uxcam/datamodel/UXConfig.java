package com.uxcam.datamodel;

import app.session.BuildType;
import com.uxcam.screenshot.model.UXCamOcclusion;

import java.util.ArrayList;
import java.util.List;

/** The configuration an app starts the SDK with: its app key and the recording options. */
public final class UXConfig {

    public enum MultiSessionRecordStatus { ENABLED, DISABLED_BUT_NOT_STARTED }

    private String appKey;
    public boolean isVerboseLogEnabled;
    public boolean isVerboseDebugModeEnabled;
    private boolean automaticScreenNameTagging = true;
    private boolean crashHandling = true;
    private boolean honorFlagSecure;
    private boolean improvedScreenCapture;
    private boolean forceQuitVideoRecovery;
    private BuildType environment;
    private MultiSessionRecordStatus multiSessionRecordStatus = MultiSessionRecordStatus.ENABLED;
    private final List<UXCamOcclusion> occlusions = new ArrayList<>();

    private UXConfig(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() { return appKey; }
    public boolean isVerboseLogEnabled() { return isVerboseLogEnabled; }
    public boolean isVerboseDebugModeEnabled() { return isVerboseDebugModeEnabled; }
    public boolean isAutomaticScreenNameTaggingEnabled() { return automaticScreenNameTagging; }
    public boolean isCrashHandlingEnabled() { return crashHandling; }
    public boolean honorFlagSecure() { return honorFlagSecure; }
    public boolean isImprovedScreenCaptureEnabled() { return improvedScreenCapture; }
    public boolean isExperimentalForceQuitVideoRecoveryEnabled() { return forceQuitVideoRecovery; }
    public MultiSessionRecordStatus getMultiSessionRecordStatus() { return multiSessionRecordStatus; }
    public List<UXCamOcclusion> getOcclusions() { return occlusions; }
    /** The build type the app reports; null lets the SDK work it out from the install. */
    public BuildType getEnvironment() { return environment; }

    public void disableCrashHandling(boolean disable) {
        crashHandling = !disable;
    }

    /** Merges another config into this one: a non-empty app key and every option of the other. */
    public void apply(UXConfig other) {
        if (other == this) return;
        if (other.appKey != null && !other.appKey.isEmpty()) appKey = other.appKey;
        isVerboseLogEnabled = other.isVerboseLogEnabled;
        isVerboseDebugModeEnabled = other.isVerboseDebugModeEnabled;
        automaticScreenNameTagging = other.automaticScreenNameTagging;
        crashHandling = other.crashHandling;
        honorFlagSecure = other.honorFlagSecure;
        improvedScreenCapture = other.improvedScreenCapture;
        forceQuitVideoRecovery = other.forceQuitVideoRecovery;
        environment = other.environment;
        multiSessionRecordStatus = other.multiSessionRecordStatus;
        occlusions.clear();
        occlusions.addAll(other.occlusions);
    }

    public static final class Builder {
        private final UXConfig config;

        public Builder(String appKey) {
            config = new UXConfig(appKey);
        }

        /** Occlusions (overlay, blur, occlude all text fields, ...) for the screens each one names. */
        public Builder occlusions(List<UXCamOcclusion> occlusions) {
            config.occlusions.addAll(occlusions);
            return this;
        }

        /** Records the video crash-safe (a raw H.264 stream on disk, remuxed to MP4 when the session ends). */
        public Builder experimentalForceQuitVideoRecoveryEnabled(boolean enabled) {
            config.forceQuitVideoRecovery = enabled;
            return this;
        }

        public UXConfig build() {
            return config;
        }
    }
}
