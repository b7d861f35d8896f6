// Stand-in for zendesk.support.Support (Zendesk Support SDK, not served here): the entry to the
// support providers.
package zendesk.support;

public enum Support {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();

    public ProviderStore provider() {
        return providerStore;
    }
}
