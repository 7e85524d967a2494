/*
 * Pairs a login callback code with an optional payload of any type. The one-argument constructor
 * leaves the payload null, and setters can change both values. The class is Serializable, so
 * serializing it needs a serializable payload.
 */
package com.taptap.sdk.wrapper;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LoginWrapperBean<T> implements Serializable {
    private T wrapper;
    private int loginCallbackCode;

    public LoginWrapperBean(int loginCallbackCode) {
        this.loginCallbackCode = loginCallbackCode;
    }

    public int getLoginCallbackCode() {
        return loginCallbackCode;
    }

    public LoginWrapperBean(T wrapper, int loginCallbackCode) {
        this.wrapper = wrapper;
        this.loginCallbackCode = loginCallbackCode;
    }

    public T getWrapper() {
        return wrapper;
    }

    public void setLoginCallbackCode(int loginCallbackCode) {
        this.loginCallbackCode = loginCallbackCode;
    }

    public void setWrapper(T wrapper) {
        this.wrapper = wrapper;
    }
}
