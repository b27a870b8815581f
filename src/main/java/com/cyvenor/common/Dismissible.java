/*
 * Contract for an object that can be told to close itself.
 */
package com.cyvenor.common;

public interface Dismissible {
    public void dismiss();
}
