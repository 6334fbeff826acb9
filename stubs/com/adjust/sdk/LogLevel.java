/*
 * Stand-in for the Adjust SDK's LogLevel (v4 names), which is not served.
 */
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
