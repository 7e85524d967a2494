/*
 * Holds the settings a TdsApiClient takes through its builder. builder starts with logging
 * enabled, so a Config has to opt out with setEnabled(false).
 */
package com.tds.common.net;

public class TdsHttp {

    public static Config.Builder builder() {
        return new Config.Builder();
    }

    /**
     * enabled: whether a client writes each request and its answer to the plain log.
     */
    public static class Config {
        /**
         * Fixed when the Config is built; later builder changes do not reach it.
         */
        public final boolean enabled;

        Config(Builder builder) {
            enabled = builder.enabled;
        }

        public static class Builder {
            private boolean enabled = true;

            public Builder setEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
