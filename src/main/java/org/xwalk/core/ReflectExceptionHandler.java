/*
 * Declares one callback that receives a RuntimeException and returns a boolean result.
 */
package org.xwalk.core;

interface ReflectExceptionHandler {
    public boolean handleException(RuntimeException e);
}
