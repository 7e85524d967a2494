/*
 * Contract for objects that turn their fields into string parameters; toMap may throw.
 */
package app.tracker.event;

import java.util.Map;

public interface ParamsProvider {

  Map<String, String> toMap() throws Exception;
}
