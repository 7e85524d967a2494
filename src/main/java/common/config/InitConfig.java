/*
 * InitConfig.Builder collects the game's settings, and build copies them into final fields. The
 * defaults are region 1 and a fresh DbConfig, so dbConfig is non-null unless the caller passes
 * null. activity, clientId and clientToken stay null until set, and build checks nothing.
 */
package common.config;

import android.app.Activity;

/**
 * How a game starts the SDK: its client id and token, the region (1 China, 2 elsewhere) and the
 * data reporting settings.
 */
public class InitConfig {
    public final Activity activity;
    public final String clientId;
    public final String clientToken;
    public final int region;
    /**
     * The same DbConfig object the builder held, not a copy, so calling its setters still changes
     * this config.
     */
    public final DbConfig dbConfig;

    InitConfig(Builder builder) {
        activity = builder.activity;
        clientId = builder.clientId;
        clientToken = builder.clientToken;
        region = builder.region;
        dbConfig = builder.dbConfig;
    }

    public static class Builder {
        private Activity activity;
        private String clientId;
        private String clientToken;
        /**
         * Stays 1 unless region is called, and region accepts any int without checking it against
         * 1 or 2.
         */
        private int region = 1;
        private DbConfig dbConfig = new DbConfig();

        public Builder activity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder clientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder clientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder region(int region) {
            this.region = region;
            return this;
        }

        public Builder dbConfig(DbConfig dbConfig) {
            this.dbConfig = dbConfig;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
