// Stand-in for zendesk.support.ProviderStore (Zendesk Support SDK, not served here).
package zendesk.support;

public class ProviderStore {
    private final RequestProvider requestProvider = new RequestProvider();

    public RequestProvider requestProvider() {
        return requestProvider;
    }
}
