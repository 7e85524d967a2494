/*
 * Holds everything the log pipeline attaches to one topic's messages. The Builder gathers the
 * topic, the SDK version, the debug flag, the context and the game fields. The private constructor
 * copies them and builds a fixed tag map from the device, locale and game values. LogManager keeps
 * one Builder as the defaults and builds a config from it for each topic.
 */
package app.log.model;

import android.app.Activity;
import android.content.Context;

import app.locale.LocaleManager;
import app.util2.DeviceGuid;
import app.util2.DeviceInfo;

import d.f.a.i.logging.LogFields;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * How the messages of one topic are sent: the topic, the source app, the tags every batch carries
 * and the batch size.
 */
public class LogConfig {
    public static final int DEFAULT_BATCH_SIZE = 10;

    public final String topic;
    public final String source;
    public final Map<String, String> tags;
    public final int batchSize;
    public final int sdkVersionCode;
    public final String sdkVersionName;
    public final boolean debug;
    public final String gameId;
    public final String gameVersionCode;
    public final String gameVersionName;

    /**
     * The engine's settings: gameId, gameVersionCode and gameVersionName.
     */
    public LogConfig(JSONObject json) {
        // Only the game fields are set here, so topic, source and device id stay null and debug
        // stays false. A key missing from the JSON yields null.
        this(new Builder()
                .setGameId(json.optString("gameId", null))
                .setGameVersionCode(json.optString("gameVersionCode", null))
                .setGameVersionName(json.optString("gameVersionName", null)));
    }

    private LogConfig(Builder builder) {
        topic = builder.topic;
        // The source is the context's package name, and null when no context was given.
        source = builder.context == null ? null : builder.context.getPackageName();
        // The batch size is always the default; the Builder has no setter for it.
        batchSize = DEFAULT_BATCH_SIZE;
        sdkVersionCode = builder.versionCode;
        sdkVersionName = builder.versionName;
        debug = builder.debug;
        gameId = builder.gameId;
        gameVersionCode = builder.gameVersionCode;
        gameVersionName = builder.gameVersionName;
        // The device id store is initialised before the tags below read the GUID from it.
        if (builder.context != null) {
            DeviceGuid.INSTANCE.init(builder.context);
        }
        // The tags are computed once, so a later change of locale is not reflected until a new
        // config is built. HashMap allows the null values that unset fields produce.
        tags = new HashMap<>();
        tags.put(LogFields.PLATFORM, DeviceInfo.getPlatform());
        tags.put(LogFields.OS_VERSION, DeviceInfo.getOsVersion());
        tags.put(LogFields.LANG, LocaleManager.getCurrentLocaleName());
        tags.put(LogFields.DEVICE_ID, builder.context == null ? null : DeviceGuid.INSTANCE.getGuid());
        tags.put(LogFields.GAME_ID, gameId);
        tags.put(LogFields.GAME_VERSION_CODE, gameVersionCode);
        tags.put(LogFields.GAME_VERSION_NAME, gameVersionName);
    }

    /**
     * Mutable and reusable: LogManager keeps one Builder as the defaults and sets and clears its
     * topic around each build.
     */
    public static class Builder {
        private String topic;
        private int versionCode;
        private String versionName;
        private boolean debug;
        private Context context;
        private String gameId;
        private String gameVersionCode;
        private String gameVersionName;

        /**
         * The topic, one of LogTypes' values.
         */
        public Builder setTag(String topic) {
            this.topic = topic;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        public Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        /**
         * Whether the topic's debug messages are sent.
         */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder withActivity(Activity activity) {
            return setContext(activity);
        }

        public Builder setGameId(String gameId) {
            this.gameId = gameId;
            return this;
        }

        public Builder setGameVersionCode(String gameVersionCode) {
            this.gameVersionCode = gameVersionCode;
            return this;
        }

        public Builder setGameVersionName(String gameVersionName) {
            this.gameVersionName = gameVersionName;
            return this;
        }

        public LogConfig build() {
            return new LogConfig(this);
        }
    }
}
