/*
 * Tracker collects a tracking type and an Event, then send flattens them into one string map. It
 * writes that map as JSON through LogManager's common_log logger under the tag "Tracker". The
 * parts are merged in the order page, details, user, after tracker_type. A key repeated in a later
 * part therefore overwrites the earlier value, tracker_type included.
 */
package common.tracker;

import app.sdk.common.log.LogManager;

import common.tracker.event.EventBuilder;
import common.tracker.event.PageInfoBuilder;
import common.tracker.event.UserInfo;

import d.f.a.i.logging.LogTypes;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one tracking event through the remote log pipeline, as a record of key-value pairs in the
 * message of a common_log entry tagged "Tracker".
 */
public class Tracker {
  /**
   * 0 when type is never called.
   */
  private int type;
  /**
   * Starts as an empty Event, so calling send without event writes only tracker_type.
   */
  private Event event = new Event();

  public static Tracker create() {
    return new Tracker();
  }

  /**
   * The kind of tracking, sent as tracker_type.
   */
  public Tracker type(int type) {
    this.type = type;
    return this;
  }

  public Tracker event(Event event) {
    this.event = event;
    return this;
  }

  public void send() {
    Map<String, String> record = new HashMap<>();
    record.put("tracker_type", String.valueOf(type));
    if (event.page != null) {
      record.putAll(event.page.toMap());
    }
    if (event.details != null) {
      record.putAll(event.details.toMap());
    }
    if (event.user != null) {
      record.putAll(event.user.toMap());
    }
    // new JSONObject(Map) builds the message. For example, type 3 with no parts writes
    // {"tracker_type":"3"}.
    LogManager.getLogger(LogTypes.COMMON_LOG).write("Tracker", new JSONObject(record).toString());
  }

  /**
   * An event's page, details and user; each part is optional.
   */
  public static class Event {
    PageInfoBuilder page;
    EventBuilder details;
    UserInfo user;

    public Event page(PageInfoBuilder page) {
      this.page = page;
      return this;
    }

    public Event details(EventBuilder details) {
      this.details = details;
      return this;
    }

    public Event user(UserInfo user) {
      this.user = user;
      return this;
    }
  }
}
