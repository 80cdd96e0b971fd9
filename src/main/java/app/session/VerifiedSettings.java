/*
 * Immutable record of verified session settings: a session id, recording and upload switches,
 * video quality and log level as boxed Integers, and a raw JSONObject. Equality, hashing and text
 * cover all six fields. copyWith builds a new instance from an existing one and resets only the
 * fields whose mask bit is clear.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class VerifiedSettings {
    public final boolean recordingEnabled;
    public final String sessionId;
    public final boolean uploadEnabled;
    /**
     * A boxed Integer, so null is allowed here and in logLevel; equals and hashCode both handle
     * it.
     */
    public final Integer videoQuality;
    public final Integer logLevel;
    public final JSONObject rawSettings;

    /**
     * No argument is checked, so sessionId, both Integers and rawSettings may all be null.
     */
    public VerifiedSettings(String sessionId, boolean recordingEnabled, boolean uploadEnabled,
                            Integer videoQuality, Integer logLevel, JSONObject rawSettings) {
        this.sessionId = sessionId;
        this.recordingEnabled = recordingEnabled;
        this.uploadEnabled = uploadEnabled;
        this.videoQuality = videoQuality;
        this.logLevel = logLevel;
        this.rawSettings = rawSettings;
    }

    @Override
    public boolean equals(Object object) {
        // The checks run in field order and return false at the first mismatch. areEqual is
        // null-safe, so two null sessionIds count as equal.
        if (this == object) {
            return true;
        } else if (!(object instanceof VerifiedSettings)) {
            return false;
        } else {
            VerifiedSettings that = (VerifiedSettings) object;
            if (!Intrinsics.areEqual(this.sessionId, that.sessionId)) {
                return false;
            } else if (this.recordingEnabled != that.recordingEnabled) {
                return false;
            } else if (this.uploadEnabled != that.uploadEnabled) {
                return false;
            } else if (!Intrinsics.areEqual(this.videoQuality, that.videoQuality)) {
                return false;
            } else if (!Intrinsics.areEqual(this.logLevel, that.logLevel)) {
                return false;
            } else {
                return Intrinsics.areEqual(this.rawSettings, that.rawSettings);
            }
        }
    }

    @Override
    public int hashCode() {
        // Each nullable field contributes 0 when null, which agrees with equals treating two nulls
        // as equal.
        int result = this.sessionId == null ? 0 : this.sessionId.hashCode();
        result = 31 * result + Boolean.hashCode(this.recordingEnabled);
        result = 31 * result + Boolean.hashCode(this.uploadEnabled);
        result = 31 * result + (this.videoQuality == null ? 0 : this.videoQuality.hashCode());
        result = 31 * result + (this.logLevel == null ? 0 : this.logLevel.hashCode());
        result = 31 * result + (this.rawSettings == null ? 0 : this.rawSettings.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "VerifiedSettings(sessionId=" + this.sessionId + ", recordingEnabled=" + this.recordingEnabled + ", uploadEnabled=" + this.uploadEnabled + ", videoQuality=" + this.videoQuality + ", logLevel=" + this.logLevel + ", rawSettings=" + this.rawSettings + ")";
    }

    // Bit 0 of the mask keeps sessionId and bit 1 keeps recordingEnabled; a cleared bit resets that value.
    public static VerifiedSettings copyWith(
            VerifiedSettings settings, int mask) {
        // settings must not be null, since its fields are read directly. Mask 1 keeps sessionId
        // but sets recordingEnabled to false, mask 0 gives null and false, and bits above 1 are
        // ignored.
        String sessionId = (mask & 1) != 0 ? settings.sessionId : null;
        boolean recordingEnabled = (mask & 2) != 0 ? settings.recordingEnabled : false;
        // The other four fields are carried over as the same references, so a copy made with mask
        // 3 equals the original.
        boolean uploadEnabled = settings.uploadEnabled;
        Integer videoQuality = settings.videoQuality;
        Integer logLevel = settings.logLevel;
        JSONObject rawSettings = settings.rawSettings;
        return new VerifiedSettings(sessionId, recordingEnabled, uploadEnabled, videoQuality, logLevel, rawSettings);
    }
}
