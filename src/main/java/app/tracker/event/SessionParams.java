/*
 * Builds a string map of session id, host, code and delay through fluent setters, adding only the
 * fields that were set.
 */
package app.tracker.event;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SessionParams implements ParamsProvider {

  /**
   * -1 is the unset sentinel for delay and code, so passing -1 leaves that field out of the map.
   */
  private long delay = -1;
  private String host;
  private int code = -1;

  private String sessionId;

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();

    // Null and empty strings both count as unset. Example: sessionId("s").code(200) gives
    // {"session_id": "s", "code": "200"}.
    if (!TextUtils.isEmpty(sessionId)) {
      map.put(SESSION_ID_KEY, sessionId);
    }

    if (!TextUtils.isEmpty(host)) {
      map.put(HOST_KEY, host);
    }

    if (code != -1) {
      map.put(CODE_KEY, String.valueOf(code));
    }

    if (delay != -1) {
      map.put(DELAY_KEY, String.valueOf(delay));
    }

    return map;
  }

  public SessionParams delay(long delay) {
    this.delay = delay;
    return this;
  }

  public SessionParams host(String host) {
    this.host = host;
    return this;
  }

  public SessionParams code(int code) {
    this.code = code;
    return this;
  }

  public SessionParams sessionId(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  public static final String SESSION_ID_KEY = "session_id";
  public static final String HOST_KEY = "host";
  public static final String CODE_KEY = "code";
  public static final String DELAY_KEY = "delay";
}
