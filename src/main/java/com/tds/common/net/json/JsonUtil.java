/*
 * Converts between Java values and JSON text with org.json. toJson walks the value recursively
 * through wrap, and fromJson parses one object and passes it to the target type's JSONObject
 * constructor. Reflection failures become IllegalArgumentException, while a JSONException from
 * parsing or from the constructor reaches the caller unchanged.
 */
package com.tds.common.net.json;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Maps become objects, collections and arrays become arrays, and a bean with a public toJson()
     * is written as what that returns; null values stay as JSON null.
     */
    public static String toJson(Object value) {
        return String.valueOf(wrap(value));
    }

    /**
     * Builds the type from the parsed object through its JSONObject constructor.
     */
    public static <T> T fromJson(String json, Class<T> type) throws JSONException {
        JSONObject object = new JSONObject(json);
        try {
            // getConstructor finds only a public constructor whose single parameter is a
            // JSONObject.
            return type.getConstructor(JSONObject.class).newInstance(object);
        } catch (InvocationTargetException e) {
            // The constructor's own JSONException is unwrapped so callers see the parse error
            // itself; any other cause becomes an IllegalArgumentException.
            if (e.getCause() instanceof JSONException) {
                throw (JSONException) e.getCause();
            }
            throw new IllegalArgumentException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " has no public JSONObject constructor", e);
        }
    }

    private static Object wrap(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys are turned into text with String.valueOf, so a null key becomes "null".
                put(object, String.valueOf(entry.getKey()), wrap(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            // Collections go through toArray so they share the array branch. For example, a List
            // of 1 and null gives [1,null].
            return wrap(((Collection<?>) value).toArray());
        }
        // isArray also covers primitive arrays, which Array.get reads one boxed element at a time.
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(wrap(Array.get(value, i)));
            }
            return array;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        try {
            // A public no-argument toJson is used when present, and its result is not wrapped
            // again.
            Method toJson = value.getClass().getMethod("toJson");
            return toJson.invoke(value);
        } catch (NoSuchMethodException e) {
            // A value without toJson is written as its toString text.
            return value.toString();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("toJson failed on " + value.getClass(), e);
        }
    }

    private static void put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            // JSONObject.put rejects non-finite numbers such as NaN, and that error is rethrown
            // unchecked.
            throw new IllegalArgumentException(e);
        }
    }
}
