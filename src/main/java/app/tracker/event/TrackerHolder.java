/*
 * Wraps an event parameter map; the field holds the caller's map itself, not a copy.
 */
package app.tracker.event;

import java.util.Map;

public class TrackerHolder {
  public final Map<String, String> eventParams;

  public TrackerHolder(Map<String, String> eventParams) {
    this.eventParams = eventParams;
  }
}
