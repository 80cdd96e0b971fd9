/*
 * Pairs a network type resolver with a data quota checker. Null is rejected for either at
 * construction, so holders can use both fields without null checks.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class NetworkContext {

    public final NetworkTypeResolver networkManager;
    public final DataQuotaChecker dataUsageTracker;

    public NetworkContext(
        NetworkTypeResolver networkManager,
        DataQuotaChecker dataUsageTracker
    ) {
        Intrinsics.checkNotNullParameter(networkManager, "networkManager");
        Intrinsics.checkNotNullParameter(dataUsageTracker, "dataUsageTracker");
        this.networkManager = networkManager;
        this.dataUsageTracker = dataUsageTracker;
    }
}
