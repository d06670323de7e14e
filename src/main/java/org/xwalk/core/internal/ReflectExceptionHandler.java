/*
 * Declares one callback that receives a RuntimeException and returns a boolean result.
 */
package org.xwalk.core.internal;

/* package */interface ReflectExceptionHandler {
    public boolean handleException(RuntimeException e);
}
