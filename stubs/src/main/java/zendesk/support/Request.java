// Stand-in for zendesk.support.Request (Zendesk Support SDK, not served here): a support ticket as
// listed by the RequestProvider.
package zendesk.support;

import java.util.List;

public class Request {
    private String id;
    private List<CustomField> customFields;

    public String getId() {
        return id;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }
}
