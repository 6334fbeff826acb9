/*
 * Stand-in for the Adjust SDK's static API (com.adjust.sdk.Adjust, v4 names), which is not served.
 * It keeps the config it was started with and the events it was given, and counts resumes and pauses.
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static int resumed;
    public static int paused;
    public static AdjustConfig config;
    public static final List<AdjustEvent> events = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void trackEvent(AdjustEvent event) {
        events.add(event);
    }

    public static void onResume() {
        resumed++;
    }

    public static void onPause() {
        paused++;
    }
}
