// Stand-in for the xianwan offer wall's page settings, built with XWADPageConfig.Builder.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    String userId;
    String oaid;
    String title;
    int pageType;

    public static class Builder {
        private final XWADPageConfig config = new XWADPageConfig();

        public Builder(String userId) {
            config.userId = userId;
        }

        public Builder pageType(int pageType) {
            config.pageType = pageType;
            return this;
        }

        /**
         * This stub drops the bar color, back icon and title color; the xianwan SDK styles its
         * title bar with them.
         */
        public Builder actionBarBgColor(String color) {
            return this;
        }

        public Builder actionBarBackImageRes(int res) {
            return this;
        }

        public Builder actionBarTitle(String title) {
            config.title = title;
            return this;
        }

        public Builder actionBarTitleColor(String color) {
            return this;
        }

        public Builder msaOAID(String oaid) {
            config.oaid = oaid;
            return this;
        }

        public XWADPageConfig build() {
            return config;
        }
    }
}
