/*
 * Holds an int code, a value of type T and a message, each final and set once in the constructor.
 */
package app.result;

public class Result<T> {

    public final int code;
    public final T value;
    public final String message;

    public Result(int code, T value, String message) {
        this.code = code;
        this.value = value;
        this.message = message;
    }
}
