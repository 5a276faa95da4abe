/*
 * Checked wrapper that carries the reflection failure as its cause.
 */
package com.mx.garralia.util;

/**
 * Thrown by ReflectUtils when a field or method cannot be found or reached.
 */
public class ReflectionException extends Exception {

    public ReflectionException(Throwable cause) {
        super(cause);
    }
}
