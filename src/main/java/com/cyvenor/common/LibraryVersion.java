/*
 * Gives the library's numeric version code, a fixed constant.
 */
package com.cyvenor.common;

public final class LibraryVersion {
    private static final int VERSION_CODE = 302;

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
