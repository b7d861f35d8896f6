// Stand-in for zendesk.support.requestlist.RequestListUiConfig (Zendesk Support SDK, not served here).
package zendesk.support.requestlist;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.ZendeskScreens;

public class RequestListUiConfig implements Configuration {

    public static class Builder {

        public Configuration config() {
            return new RequestListUiConfig();
        }

        public void show(Context context, Configuration... configurations) {
            ZendeskScreens.show(context, RequestListActivity.class, config(), configurations);
        }
    }
}
