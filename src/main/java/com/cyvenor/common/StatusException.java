/*
 * Exception carrying an optional numeric status code, which is -1 when none is given.
 */
package com.cyvenor.common;

/**
 * Use to report status code in case of error accompanied with meaning messages.
 *
 */
public final class StatusException extends Exception {

    private int statusCode = -1;

    public StatusException(String message) {
        super(message);
    }

    public StatusException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    /**
     * Prefixes the code only when it is positive: code 404 with message "not found" gives
     * "[statusCode=404] not found"; zero or negative codes leave the message unchanged.
     */
    @Override
    public final String getMessage() {
        if (statusCode > 0) {
            return "[statusCode=" + statusCode + "] " + super.getMessage();
        } else {
            return super.getMessage();
        }
    }

}
