/*
 * The constructor reads the first type argument of the anonymous subclass's generic superclass. A
 * subclass that leaves out the argument makes the ParameterizedType cast throw.
 */
package com.tds.common.net.type;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a full generic type such as ResponseBean<AchievementList>: subclass it anonymously.
 */
public abstract class TypeReference<T> {
    public final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
