/*
 * Dispatches JSON commands from the engine to registered services by reflection. call parses the
 * command, asks ServiceRegistry for the service by name, picks the annotated method, builds one
 * argument per parameter and invokes it. init has to run before any call whose method takes an
 * Activity, because argument hands out the stored activity as it stands, which is null until then.
 * Every failure on the way is thrown to the caller as a BridgeException carrying one of
 * BridgeErrorCode's codes; none is reported through the callback.
 */
package com.tds.common.bridge;

import android.app.Activity;

import com.tds.common.bridge.annotation.BridgeMethod;
import com.tds.common.bridge.annotation.BridgeParam;
import com.tds.common.bridge.exception.BridgeErrorCode;
import com.tds.common.bridge.exception.BridgeException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries out engine commands of the form
 * {"service": "TDSLoggerService", "method": "log", "args": {"sdkName": "common_log", ...}}:
 * the service is found by its @BridgeServiceName, the method by @BridgeMethod and each argument by
 * its @BridgeParam key. Activity parameters get the activity given to init, BridgeCallback
 * parameters the callback of the call; services answer through that callback.
 */
public enum BridgeDispatcherImpl implements BridgeDispatcher {
    INSTANCE;

    /**
     * Shared by every call. It is set by init and given to any parameter whose type is Activity.
     */
    private Activity activity;

    @Override
    public void init(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void register(Class<? extends BridgeService> serviceType, BridgeService service) {
        ServiceRegistry.INSTANCE.register(serviceType, service);
    }

    /**
     * classType is the class name the service was registered under.
     */
    @Override
    public void unregister(String classType) {
        ServiceRegistry.INSTANCE.unregister(classType);
    }

    @Override
    public void call(String command, BridgeCallback bridgeCallback) {
        String serviceName;
        String methodName;
        JSONObject args;
        try {
            JSONObject json = new JSONObject(command);
            serviceName = json.getString("service");
            methodName = json.getString("method");
            // Absent args become an empty object, so parameters then get null, 0 or false from
            // convert instead of failing here.
            args = json.has("args") ? json.getJSONObject("args") : new JSONObject();
        } catch (JSONException e) {
            // A command that is not JSON, or that lacks the service or method key, ends here with
            // code 1001.
            throw new BridgeException(BridgeErrorCode.COMMAND_PARSE_ERROR.getCode(), e);
        }
        // The entry's key is the registered service type, which is searched for the method; its
        // value is the instance the method is invoked on.
        Map.Entry<Class<? extends BridgeService>, BridgeService> service =
                ServiceRegistry.INSTANCE.findService(serviceName);
        Method method = findMethod(service.getKey(), methodName);
        Class<?>[] types = method.getParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] values = new Object[types.length];
        // Parameters are filled by position, and annotations[i] belongs to the same parameter as
        // types[i].
        for (int i = 0; i < types.length; i++) {
            values[i] = argument(types[i], findParam(annotations[i]), args, bridgeCallback);
        }
        try {
            // An exception thrown by the service method itself arrives wrapped in
            // InvocationTargetException and becomes code 1005.
            method.invoke(service.getValue(), values);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new BridgeException(BridgeErrorCode.COMMAND_INVOKE_ERROR.getCode(), e);
        }
    }

    private static Method findMethod(Class<?> serviceType, String name) {
        // getMethods lists only public methods, inherited ones included, so a @BridgeMethod on a
        // non-public method is never found. If two methods share a name, the first one listed
        // wins, and that order is not fixed.
        for (Method method : serviceType.getMethods()) {
            BridgeMethod bridgeMethod = method.getAnnotation(BridgeMethod.class);
            if (bridgeMethod != null && bridgeMethod.value().equals(name)) {
                return method;
            }
        }
        throw new BridgeException(BridgeErrorCode.COMMAND_METHOD_ERROR.getCode());
    }

    private static BridgeParam findParam(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof BridgeParam) {
                return (BridgeParam) annotation;
            }
        }
        return null;
    }

    private Object argument(Class<?> type, BridgeParam param, JSONObject args, BridgeCallback callback) {
        // Checked before the annotation, so Activity and callback parameters need no @BridgeParam.
        // A parameter declared as Activity or as a subclass of it receives the stored activity.
        if (Activity.class.isAssignableFrom(type)) {
            return activity;
        }
        // The type must match exactly, so a parameter declared as a subtype of BridgeCallback
        // falls through to the annotation check.
        if (type == BridgeCallback.class) {
            return callback;
        }
        if (param == null) {
            throw new BridgeException(BridgeErrorCode.COMMAND_PARAM_ERROR.getCode());
        }
        try {
            // opt gives null for a key that is missing from args, and convert then picks the
            // default.
            return convert(type, param.arrayClz(), args.opt(param.value()));
        } catch (JSONException | RuntimeException e) {
            throw new BridgeException(BridgeErrorCode.COMMAND_PARAM_ERROR.getCode(), e);
        }
    }

    /**
     * A missing value gives null, or 0 and false for primitives; an array arrives as a JSON array
     * or as its text.
     */
    private static Object convert(Class<?> type, Class<?> arrayClz, Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            if (!type.isPrimitive()) {
                return null;
            }
            // For a primitive, a missing value becomes false or Integer 0. The 0 then goes through
            // the Number path below and is narrowed or widened to the parameter's type, so a
            // missing long argument gives 0L.
            value = type == boolean.class ? Boolean.FALSE : (Object) 0;
        }
        if (type.isArray()) {
            // A string value such as "[1,2]" is parsed as JSON text. Each element is then
            // converted as arrayClz, so with arrayClz int.class the result is an int[] holding 1
            // and 2.
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            Object result = Array.newInstance(arrayClz, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(arrayClz, Object.class, array.get(i)));
            }
            return result;
        }
        String text = value.toString();
        if (type == String.class) {
            return text;
        }
        if (type == boolean.class || type == Boolean.class) {
            // parseBoolean is true only for "true" in any case, so "yes" or "1" gives false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(text);
        }
        // Text is parsed as a double first. For an int parameter, "3.9" gives 3 by truncation, and
        // "abc" throws NumberFormatException, which argument reports as 1004.
        Number number = value instanceof Number ? (Number) value : Double.valueOf(text);
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        if (type == double.class || type == Double.class) {
            return number.doubleValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        throw new IllegalArgumentException("unsupported parameter type " + type);
    }
}
