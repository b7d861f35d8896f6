// Stand-in for zendesk.support.requestlist.RequestListActivity (Zendesk Support SDK, not served
// here): the list of the user's tickets. Shows no list.
package zendesk.support.requestlist;

import android.app.Activity;

public class RequestListActivity extends Activity {

    public static RequestListUiConfig.Builder builder() {
        return new RequestListUiConfig.Builder();
    }
}
