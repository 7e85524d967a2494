/*
 * Keeps one registry per channel string, each holding at most one listener; dispatch hands an
 * event type and a parameter map to that listener and drops the event when none is set or after
 * clearListener.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

    public interface Listener {
        void onEvent(int taskId, Map<String, Object> params);
    }

    private static Map<String, ListenerRegistry> INSTANCES = new ConcurrentHashMap<>();
    private Listener listener;

    private ListenerRegistry() {
    }

    /**
     * Synchronized so two threads asking for a new channel at once get the same instance;
     * otherwise the check and the put could race and create two.
     */
    public static synchronized ListenerRegistry getInstance(String channel) {
        if (INSTANCES.containsKey(channel)) {
            return INSTANCES.get(channel);
        } else {
            ListenerRegistry instance = new ListenerRegistry();
            INSTANCES.put(channel, instance);
            return instance;
        }
    }

    /**
     * Replaces any earlier listener, since a channel keeps only one.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Passes a new empty HashMap, so listeners never get null params from this overload.
     */
    public void dispatch(int type) {
        if (listener != null) {
            listener.onEvent(type, new HashMap<>());
        }
    }

    public void dispatch(int type, Map<String, Object> params) {
        if (listener != null) {
            listener.onEvent(type, params);
        }
    }

    public void clearListener(){
        listener = null;
    }
}
