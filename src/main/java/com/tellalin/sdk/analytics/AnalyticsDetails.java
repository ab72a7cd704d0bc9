package com.tellalin.sdk.analytics;

/**
 * The app's analytics settings, handed to each analytics event.
 */
public class AnalyticsDetails {
}
