/*
 * Immutable bundle of everything one verification request carries: environment, device, app,
 * session, network state, pending counts and a force-refresh flag. Four fields must be non-null at
 * construction. sessionInfo and pendingCounts may be null, and equals, hashCode and toString all
 * allow for that.
 */
package app.session;

public final class VerificationContext {
    public final EnvironmentInfo environment;
    public final DeviceInfo deviceInfo;
    public final AppInfo appInfo;
    public final SessionInfo sessionInfo;
    public final NetworkState networkStatus;
    public final PendingCounts pendingCounts;
    public final boolean forceRefresh;

    public VerificationContext(EnvironmentInfo environment, DeviceInfo deviceInfo,
                                    AppInfo appInfo, SessionInfo sessionInfo,
                                    NetworkState networkStatus, PendingCounts pendingCounts,
                                    boolean forceRefresh) {
        // Each of these four null checks throws NullPointerException before any field is assigned,
        // which is why hashCode can call them directly.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(environment, "environment");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceInfo, "deviceInfo");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(appInfo, "appInfo");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(networkStatus, "networkStatus");
        this.environment = environment;
        this.deviceInfo = deviceInfo;
        this.appInfo = appInfo;
        this.sessionInfo = sessionInfo;
        this.networkStatus = networkStatus;
        this.pendingCounts = pendingCounts;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof VerificationContext)) return false;
        VerificationContext that = (VerificationContext) other;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.environment, that.environment)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.deviceInfo, that.deviceInfo)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.appInfo, that.appInfo)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sessionInfo, that.sessionInfo)) return false;
        // networkStatus is compared by reference with !=, not by equals.
        if (this.networkStatus != that.networkStatus) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.pendingCounts, that.pendingCounts)) return false;
        return this.forceRefresh == that.forceRefresh;
    }

    @Override
    public final int hashCode() {
        // The hash folds each field in order as result * 31 plus the field's hash, with null
        // optional fields adding 0, so equal contexts hash equally.
        int result = this.environment.hashCode();
        result = result * 31 + this.deviceInfo.hashCode();
        result = result * 31 + this.appInfo.hashCode();
        result = result * 31 + (this.sessionInfo == null ? 0 : this.sessionInfo.hashCode());
        result = result * 31 + this.networkStatus.hashCode();
        result = result * 31 + (this.pendingCounts == null ? 0 : this.pendingCounts.hashCode());
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        result = result * 31 + java.lang.Boolean.hashCode(this.forceRefresh);
        return result;
    }

    @Override
    public final java.lang.String toString() {
        return "VerificationContext(environment=" + this.environment + ", deviceInfo=" + this.deviceInfo + ", appInfo=" + this.appInfo + ", sessionInfo=" + this.sessionInfo + ", networkStatus=" + this.networkStatus + ", pendingCounts=" + this.pendingCounts + ", forceRefresh=" + this.forceRefresh + ")";
    }
}
