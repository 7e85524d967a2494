package app.tracker.event;

import com.tds.common.tracker.entities.b;

/**
 * Exposes the given parameter container directly as a public final field.
 */
public class TrackerHolder {
  public final b<String, String> eventParams;

  public TrackerHolder(b<String, String> eventParams) {
    this.eventParams = eventParams;
  }
}
