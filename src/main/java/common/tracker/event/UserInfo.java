/*
 * Holds the user part of a tracker event in public mutable fields that callers set directly; toMap
 * emits them under user_ keys and, through EventBuilder.putIfSet, leaves out null or empty ones.
 */
package common.tracker.event;

import app.tracker.event.ParamsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user an event is about.
 */
public class UserInfo implements ParamsProvider {
  public String objectId;
  public String openid;
  public String name;

  @Override public Map<String, String> toMap() {
    Map<String, String> map = new HashMap<>();
    EventBuilder.putIfSet(map, "user_object_id", objectId);
    EventBuilder.putIfSet(map, "user_open_id", openid);
    EventBuilder.putIfSet(map, "user_name", name);
    return map;
  }
}
