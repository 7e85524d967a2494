/*
 * Plain mutable settings with public fields and setters. Reporting starts enabled, while channel
 * and gameVersion stay null until they are set.
 */
package common.config;

/**
 * Settings of the game's data reporting: whether it is on, the channel and the game version.
 */
public class DbConfig {
    public boolean enabled = true;
    public String channel;
    public String gameVersion;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
