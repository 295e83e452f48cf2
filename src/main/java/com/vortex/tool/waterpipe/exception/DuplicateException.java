/*
 * Checked exception with a message, raised when a second validator of one type is registered.
 */
package com.vortex.tool.waterpipe.exception;

/**
 * 重复异常
 */
public class DuplicateException extends Exception {
    public DuplicateException(String message) {
        super(message);
    }
}
