// Stand-in for zendesk.core.Zendesk (Zendesk Core SDK, not served here): the SDK singleton that
// holds the user identity. Nothing initializes the SDK here, so isInitialized stays false.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private boolean initialized;
    private Identity identity;

    public boolean isInitialized() {
        return initialized;
    }

    public Identity getIdentity() {
        return identity;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }
}
