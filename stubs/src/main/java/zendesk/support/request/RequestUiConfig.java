// Stand-in for zendesk.support.request.RequestUiConfig (Zendesk Support SDK, not served here): the
// subject, tags and custom fields of a new ticket, or the id of an existing one.
package zendesk.support.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;
import zendesk.support.ZendeskScreens;

public class RequestUiConfig implements Configuration {
    private final String requestSubject;
    private final ArrayList<String> tags;
    private final ArrayList<CustomField> customFields;
    private final String requestId;

    private RequestUiConfig(Builder builder) {
        requestSubject = builder.requestSubject;
        tags = new ArrayList<>(builder.tags);
        customFields = new ArrayList<>(builder.customFields);
        requestId = builder.requestId;
    }

    /**
     * Unlike the Zendesk SDK builder, this stub has no withTicketForm, so custom fields can only
     * be set through withCustomFields.
     */
    public static class Builder {
        private String requestSubject;
        private final List<String> tags = new ArrayList<>();
        private final List<CustomField> customFields = new ArrayList<>();
        private String requestId;

        public Builder withRequestSubject(String requestSubject) {
            this.requestSubject = requestSubject;
            return this;
        }

        public Builder withTags(String... tags) {
            this.tags.clear();
            this.tags.addAll(Arrays.asList(tags));
            return this;
        }

        public Builder withCustomFields(List<CustomField> customFields) {
            this.customFields.clear();
            this.customFields.addAll(customFields);
            return this;
        }

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Configuration config() {
            return new RequestUiConfig(this);
        }

        public void show(Context context, Configuration... configurations) {
            ZendeskScreens.show(context, RequestActivity.class, config(), configurations);
        }
    }
}
