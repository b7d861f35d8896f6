// Stand-in for zendesk.support.request.RequestActivity (Zendesk Support SDK, not served here): the
// new-ticket / ticket screen. Opened with its RequestUiConfig in the intent; shows no form.
package zendesk.support.request;

import android.app.Activity;

public class RequestActivity extends Activity {

    public static RequestUiConfig.Builder builder() {
        return new RequestUiConfig.Builder();
    }
}
