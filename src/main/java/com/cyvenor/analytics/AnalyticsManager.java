package com.cyvenor.analytics;

/**
 * Only names the log tag of the SDK's background threads.
 */
public final class AnalyticsManager {
}
