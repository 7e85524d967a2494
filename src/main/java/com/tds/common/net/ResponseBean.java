/*
 * data is null when the answer had no data object, and success is false when the flag is missing.
 */
package com.tds.common.net;

/**
 * A server answer of the form {"success": .., "data": ..}.
 */
public class ResponseBean<T> {
    public final boolean success;
    public final T data;

    public ResponseBean(boolean success, T data) {
        this.success = success;
        this.data = data;
    }
}
