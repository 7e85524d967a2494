/*
 * A simple event broadcaster that holds its observers in a list that is copied on each write.
 */
package app.relay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each sent value to every observer registered at the time of sending.
 */
public class Relay<T> {

    public interface Observer<T> {
        void onEvent(T value);
    }

    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public static <T> Relay<T> create() {
        return new Relay<>();
    }

    public void observe(Observer<T> observer) {
        observers.add(observer);
    }

    public void send(T value) {
        // Iterates over a snapshot, so an observer added during a send only gets later values. An
        // exception from one observer stops delivery to the rest.
        for (Observer<T> observer : observers) {
            observer.onEvent(value);
        }
    }
}
