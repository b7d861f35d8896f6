// Stand-in for zendesk.support.guide.ArticleUiConfig (Zendesk Support SDK, not served here): the
// article screen's contact button.
package zendesk.support.guide;

import zendesk.configurations.Configuration;

public class ArticleUiConfig implements Configuration {
    private final boolean contactUsButtonVisible;

    private ArticleUiConfig(boolean contactUsButtonVisible) {
        this.contactUsButtonVisible = contactUsButtonVisible;
    }

    public static class Builder {
        private boolean contactUsButtonVisible = true;

        public Builder withContactUsButtonVisible(boolean contactUsButtonVisible) {
            this.contactUsButtonVisible = contactUsButtonVisible;
            return this;
        }

        public Configuration config() {
            return new ArticleUiConfig(contactUsButtonVisible);
        }
    }
}
