package com.cyvenor.common;

/**
 * Common usable time functions.
 * In addition, contains a single global static offset based on server response.
 * This means @setServerTime MUST be called in all synchronisations with
 * the server for subsequent calls across this class to always align to server.
 *
 */
public final class Clock {
    private static long serverOffset = 0L; // ms from server, @setServerTime updates this

    /**
     * Returns a adjusted version of the system time based on server information.
     * @return The actual time, sum of system time and server correction
     */
    public static long now() {
        return System.currentTimeMillis() + serverOffset;
    }

    /**
     * Get and apply an offset to system time based on the difference between pre-set expectation
     * compared to server's self-reported time.
     * @param serverEpoch Current server epoch in milliseconds.
     * @see System#currentTimeMillis()
     */
    public static void setServerTime(long serverEpoch) {
        // Each call replaces the offset rather than adding to it. Example: server 1,000,500 ms and
        // device 1,000,000 ms give an offset of 500 ms.
        serverOffset = serverEpoch - System.currentTimeMillis();
    }

    /**
     * Returns a adjusted version of the system time based on server information, in seconds.
     * @return The actual time in seconds, sum of system time and server correction
     */
    public static long nowSeconds() {
        // The sum is divided, so sub-second offsets still count: a device time of 1999 ms plus a 1
        // ms offset gives 2 s.
        return (System.currentTimeMillis() + serverOffset) / 1000;
    }

    /**
     * Add a number of milliseconds to the offset
     * @param millis
     * @return The offset in milliseconds plus the given milliseconds
     */
    public static long addOffset(long millis) {
    	// The offset itself is not changed. This only returns the offset plus millis.
    	return serverOffset + millis;
    }

    /**
     * Add a number of seconds to the offset
     * @param seconds
     * @return The offset in seconds plus the given seconds
     */
    public static long addOffsetSeconds(long seconds) {
    	// Division truncates toward zero, so an offset of -1500 ms counts as -1 s, not -2.
    	return (serverOffset / 1000) + seconds;
    }

}
