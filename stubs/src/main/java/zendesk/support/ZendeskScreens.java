// Part of the Zendesk Support stand-in (not in the real SDK): opens a stand-in Zendesk screen with its
// configurations in the intent extra EXTRA_CONFIGURATIONS.
package zendesk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.configurations.Configuration;

public final class ZendeskScreens {
    public static final String EXTRA_CONFIGURATIONS = "ZENDESK_CONFIGURATION";

    private ZendeskScreens() {}

    public static void show(Context context, Class<? extends Activity> screen, Configuration own, Configuration... more) {
        ArrayList<Configuration> configurations = new ArrayList<>();
        configurations.add(own);
        configurations.addAll(Arrays.asList(more));
        Intent intent = new Intent(context, screen).putExtra(EXTRA_CONFIGURATIONS, configurations);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
