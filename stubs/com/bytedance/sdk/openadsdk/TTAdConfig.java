// Stand-in for Pangle's SDK settings (not served): keeps what it is given.
package com.bytedance.sdk.openadsdk;

/**
 * build copies only appId and debug into the config, so the builder's useTextureView, coppa and
 * setGDPR values are stored and then dropped, unlike Pangle, whose config carries them to the SDK.
 */
public class TTAdConfig {
    final String appId;
    final boolean debug;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        debug = builder.debug;
    }

    public static class Builder {
        private String appId;
        private boolean useTextureView;
        private int coppa = -1;
        private int gdpr = -1;
        private boolean debug;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder useTextureView(boolean use) {
            useTextureView = use;
            return this;
        }

        public Builder coppa(int coppa) {
            this.coppa = coppa;
            return this;
        }

        public Builder setGDPR(int gdpr) {
            this.gdpr = gdpr;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
