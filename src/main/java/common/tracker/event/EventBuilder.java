/*
 * Collects an event's type, name, session id and message through chained setters and turns them
 * into a string map for the tracker. The static putIfSet is shared with the page and user
 * builders, so every tracker map leaves out null and empty values the same way.
 */
package common.tracker.event;

import android.text.TextUtils;

import app.tracker.event.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * What happened: the event's name, its type, the session it belongs to and a message; unset or
 * empty parts are left out of toMap.
 */
public class EventBuilder implements ParamsProvider {
  private String type;
  private String name;
  private String sessionId;
  private String message;

  public EventBuilder type(String type) {
    this.type = type;
    return this;
  }

  public EventBuilder name(String name) {
    this.name = name;
    return this;
  }

  public EventBuilder sessionId(String sessionId) {
    this.sessionId = sessionId;
    return this;
  }

  public EventBuilder message(String message) {
    this.message = message;
    return this;
  }

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    putIfSet(map, "type", type);
    putIfSet(map, "name", name);
    putIfSet(map, "session_id", sessionId);
    putIfSet(map, "message", message);
    return map;
  }

  /**
   * Skips both null and the empty string, so a field set to "" drops its key just as one never
   * set.
   */
  static void putIfSet(Map<String, String> map, String key, String value) {
    if (!TextUtils.isEmpty(value)) {
      map.put(key, value);
    }
  }
}
