/*
 * Checked exception for SDK calls made before setup; it only forwards its message and cause to
 * Exception.
 */
package com.cyvenor.ads.offerwall;

public class UninitializedException extends Exception {
    public UninitializedException() {
    }
    public UninitializedException(String r) {
        super(r);
    }
    public UninitializedException(String r, Throwable t) {
        super(r, t);
    }
    public UninitializedException(Throwable t) {
        super(t);
    }
}
