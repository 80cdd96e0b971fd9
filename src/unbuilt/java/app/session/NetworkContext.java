package app.session;

import c9.l_2;

/**
 * Bundles the network-type resolver and the data-quota checker so both are passed as one value.
 */
public final class NetworkContext {

    public final NetworkTypeResolver networkManager;
    public final DataQuotaChecker dataUsageTracker;

    public NetworkContext(
        NetworkTypeResolver networkManager,
        DataQuotaChecker dataUsageTracker
    ) {
        l_2.e(networkManager, "networkManager");
        l_2.e(dataUsageTracker, "dataUsageTracker");
        this.networkManager = networkManager;
        this.dataUsageTracker = dataUsageTracker;
    }
}
