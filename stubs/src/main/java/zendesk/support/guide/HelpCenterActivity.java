// Stand-in for zendesk.support.guide.HelpCenterActivity (Zendesk Support SDK, not served here): the
// help centre. Opened with its HelpCenterUiConfig (and the request/article configs) in the intent;
// shows no articles.
package zendesk.support.guide;

import android.app.Activity;

public class HelpCenterActivity extends Activity {

    public static HelpCenterUiConfig.Builder builder() {
        return new HelpCenterUiConfig.Builder();
    }
}
