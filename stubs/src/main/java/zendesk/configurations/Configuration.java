// Stand-in for zendesk.configurations.Configuration (Zendesk Support SDK, not served here): a screen
// configuration, carried in the intent that opens a Zendesk screen.
package zendesk.configurations;

import java.io.Serializable;

public interface Configuration extends Serializable {
}
