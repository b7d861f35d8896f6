// Stand-in for zendesk.support.RequestProvider (Zendesk Support SDK, not served here). There is no
// Zendesk account to ask, so listing the user's tickets always answers with an error.
package zendesk.support;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class RequestProvider {

    public void getRequests(String status, ZendeskCallback<List<Request>> callback) {
        if (callback != null) {
            callback.onError(() -> "Zendesk Support is not configured");
        }
    }
}
