// Stand-in for zendesk.support.guide.HelpCenterUiConfig (Zendesk Support SDK, not served here): the
// help centre's label filter and buttons.
package zendesk.support.guide;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import zendesk.configurations.Configuration;
import zendesk.support.ZendeskScreens;

public class HelpCenterUiConfig implements Configuration {
    private final ArrayList<String> labelNames;
    private final boolean categoriesCollapsed;
    private final boolean contactUsButtonVisible;
    private final boolean showConversationsMenuButton;

    private HelpCenterUiConfig(Builder builder) {
        labelNames = new ArrayList<>(builder.labelNames);
        categoriesCollapsed = builder.categoriesCollapsed;
        contactUsButtonVisible = builder.contactUsButtonVisible;
        showConversationsMenuButton = builder.showConversationsMenuButton;
    }

    /**
     * This builder keeps only the label filter and three toggles; the Zendesk SDK builder can also
     * filter articles by category and section ids.
     */
    public static class Builder {
        private final ArrayList<String> labelNames = new ArrayList<>();
        private boolean categoriesCollapsed;
        private boolean contactUsButtonVisible = true;
        private boolean showConversationsMenuButton = true;

        public Builder withLabelNames(String... labelNames) {
            this.labelNames.clear();
            this.labelNames.addAll(Arrays.asList(labelNames));
            return this;
        }

        public Builder withCategoriesCollapsed(boolean categoriesCollapsed) {
            this.categoriesCollapsed = categoriesCollapsed;
            return this;
        }

        public Builder withContactUsButtonVisible(boolean contactUsButtonVisible) {
            this.contactUsButtonVisible = contactUsButtonVisible;
            return this;
        }

        public Builder withShowConversationsMenuButton(boolean showConversationsMenuButton) {
            this.showConversationsMenuButton = showConversationsMenuButton;
            return this;
        }

        public void show(Context context, Configuration... configurations) {
            ZendeskScreens.show(context, HelpCenterActivity.class, new HelpCenterUiConfig(this), configurations);
        }
    }
}
