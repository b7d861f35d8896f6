// Stand-in for zendesk.core.Identity (Zendesk Core SDK, not served here).
package zendesk.core;

public interface Identity {
}
