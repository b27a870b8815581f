/*
 * Checked exception that processInitialize throws and catches itself when the INTERNET permission
 * is missing or a non-test mode runs on an emulator.
 */
package com.cyvenor.ads.offerwall;

/**
 * exception for invalid setting
 */
public class InvalidSettingException extends Exception {

    public InvalidSettingException() {
        super();
    }

    public InvalidSettingException(String detailMessage) {
        super(detailMessage);
    }

    public InvalidSettingException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidSettingException(Throwable cause) {
        super(cause);
    }

}
