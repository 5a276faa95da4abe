/*
 * Reaches non-public members through java.lang.reflect by turning off access checks with
 * setAccessible. Every failure, including an exception thrown by the called method, is wrapped in
 * the checked ReflectionException.
 */
package com.mx.garralia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Sets fields and calls methods that are not public, declared on a given class.
 */
public final class ReflectUtils {

    private ReflectUtils() {
    }

    /** Sets the field name, declared on cls, of target to value. */
    public static void setFieldValue(Class<?> cls, Object target, String name, Object value)
            throws ReflectionException {
        try {
            // getDeclaredField sees only fields declared on cls itself, not inherited ones, so cls
            // must be the declaring class; target may be null for a static field.
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }

    /** Calls the method name, declared on cls, on target and returns its result. */
    public static Object invokeMethod(Class<?> cls, Object target, String name, Class<?>[] types,
            Object[] args) throws ReflectionException {
        try {
            Method method = cls.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Exception e) {
            throw new ReflectionException(e);
        }
    }
}
