/*
 * A checked exception that carries only a message string.
 */
package com.solsalor.ddpx.exception;

public class ServiceConnectionException extends Exception {
    public ServiceConnectionException(String message) {
        super(message);
    }
}
