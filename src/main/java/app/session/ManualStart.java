package app.session;

import android.app.Activity;

import com.uxcam.datamodel.UXConfig;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * A session started manually by the app (optionally with a specific activity reference).
 *
 * @param configuration Configuration required to start the session.
 * @param userProperties Accepted but not stored; always reported as null.
 * @param activity Optional activity reference.
 */
public final class ManualStart extends SessionEvent2 {
    public final UXConfig configuration;
    public final Activity activity;

    /**
     * Creates a manually started session event.
     */
    public ManualStart(UXConfig configuration, Map userProperties, Activity activity) {
        // Only configuration is required; activity may be null. userProperties is dropped here, so
        // events built with different maps are equal.
        super();
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.configuration = configuration;
        this.activity = activity;
    }

    /**
     * Equality uses configuration and activity only, since userProperties is never kept.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ManualStart)) return false;
        ManualStart otherEvent = (ManualStart) other;
        if (!Intrinsics.areEqual(this.configuration, otherEvent.configuration)) return false;
        if (!Intrinsics.areEqual((Object) null, (Object) null)) return false;
        if (!Intrinsics.areEqual(this.activity, otherEvent.activity)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // No null check is needed because the constructor rejects a null configuration.
        int result = this.configuration.hashCode();
        result = 31 * result + 0; // userProperties is not stored and hashes as null
        result = 31 * result + (this.activity == null ? 0 : this.activity.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "Manual(configuration=" + this.configuration + ", userProperties=null, activity=" + this.activity + ')';
    }
}
