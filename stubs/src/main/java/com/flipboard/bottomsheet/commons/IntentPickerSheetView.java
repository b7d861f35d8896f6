// Stand-in for com.flipboard.bottomsheet.commons.IntentPickerSheetView (Flipboard bottomsheet-commons, not
// served here). A titled list of the activities that can handle an intent; a tap hands the chosen one to
// the listener.
package com.flipboard.bottomsheet.commons;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntentPickerSheetView extends LinearLayout {

    public interface OnIntentPickedListener {
        void onIntentPicked(ActivityInfo activityInfo);
    }

    public static class ActivityInfo {
        public final String label;
        public final ComponentName componentName;

        public ActivityInfo(CharSequence label, ComponentName componentName) {
            this.label = label != null ? label.toString() : null;
            this.componentName = componentName;
        }

        public Intent getConcreteIntent(Intent intent) {
            Intent concreteIntent = new Intent(intent);
            concreteIntent.setComponent(componentName);
            return concreteIntent;
        }
    }

    public IntentPickerSheetView(Context context, Intent intent, String title, final OnIntentPickedListener listener) {
        super(context);
        setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        addView(titleView);

        PackageManager pm = context.getPackageManager();
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ComponentName name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            final ActivityInfo activityInfo = new ActivityInfo(info.loadLabel(pm), name);
            TextView row = new TextView(context);
            row.setText(activityInfo.label);
            row.setOnClickListener(v -> listener.onIntentPicked(activityInfo));
            addView(row);
        }
    }
}
