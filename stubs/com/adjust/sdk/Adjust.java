/*
 * Stand-in for the Adjust SDK's static API (com.adjust.sdk.Adjust, v4 names), which is not served.
 * It counts resumes and pauses.
 */
package com.adjust.sdk;

public class Adjust {

    public static int resumed;
    public static int paused;

    public static void onResume() {
        resumed++;
    }

    public static void onPause() {
        paused++;
    }
}
