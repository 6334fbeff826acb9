/*
 * Thin static wrappers over SmartBeat. breadcrumbsEnabled is never changed here, so
 * isOnleaveBreadcrumbs always returns true, and leaveBreadcrumbs does not check it.
 */
package net.pelvitec.sevenfw;

import com.smrtbeat.SmartBeat;

public class SmartBeatUtil {

    private static boolean breadcrumbsEnabled = true;

    public static boolean isOnleaveBreadcrumbs() {
        return breadcrumbsEnabled;
    }

    public static void leaveBreadcrumbs(String mes) {
        SmartBeat.leaveBreadcrumbs(mes);
    }

    public static void setUserId(String userId) {
        SmartBeat.setUserId(userId);
    }
}
