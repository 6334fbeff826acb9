/*
 * Stand-in for the SmartBeat crash reporter (com.smrtbeat.SmartBeat), which is not served.
 * It keeps the breadcrumbs and the user id that it is given.
 */
package com.smrtbeat;

import java.util.ArrayList;
import java.util.List;

public class SmartBeat {

    public static final List<String> breadcrumbs = new ArrayList<>();
    public static String userId;

    public static void leaveBreadcrumbs(String mes) {
        breadcrumbs.add(mes);
    }

    public static void setUserId(String id) {
        userId = id;
    }
}
