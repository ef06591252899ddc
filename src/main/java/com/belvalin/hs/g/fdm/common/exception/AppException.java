/*
 * Checked exception that carries only a message.
 */
package com.belvalin.hs.g.fdm.common.exception;

public class AppException extends Exception {

    public AppException(String message) {
        super(message);
    }
}
