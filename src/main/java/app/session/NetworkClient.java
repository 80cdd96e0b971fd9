/*
 * Builds one AuxiliaryFileUploader from a new network type resolver and JSON holder, with null as
 * third argument.
 */
package app.session;

public final class NetworkClient {
    public final AuxiliaryFileUploader client;

    public NetworkClient() {
        NetworkTypeResolver networkTypeResolver = new NetworkTypeResolver();
        this.client = new AuxiliaryFileUploader(networkTypeResolver, new JsonHolder(), null);
    }
}
