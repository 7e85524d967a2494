/*
 * Keeps one session id per source code in a static concurrent map shared by all threads. Ids are
 * created, read and removed through a lazily created single instance.
 */
package app.session.cache;

import android.text.TextUtils;

import app.authorization.constants.SourceConstants;
import app.util2.DeviceGuid;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SessionIdManager {
  static Map<Integer, String> sessionIds = new ConcurrentHashMap<>();

  static class InstanceHolder {
    static SessionIdManager instance = new SessionIdManager();
  }

  public static SessionIdManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Returns "" when no id, or an empty one, is stored.
   */
  public String getSessionId(@SourceConstants.SourceAnnotation int source) {
    if (sessionIds.containsKey(source) && !TextUtils.isEmpty(sessionIds.get(source))) {
      return sessionIds.get(source);
    }
    return "";
  }

  public void createSessionId(@SourceConstants.SourceAnnotation int source) {
    // Joins the GUID and the UUID with no separator; calling this again replaces the old id.
    String sessionId = DeviceGuid.INSTANCE.getGuid() + UUID.randomUUID();
    sessionIds.put(source, sessionId);
  }

  public void removeSessionId(@SourceConstants.SourceAnnotation int source) {
    sessionIds.remove(source);
  }
}
