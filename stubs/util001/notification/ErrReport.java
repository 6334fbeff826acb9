/*
 * Stand-in for util001.notification.ErrReport, an outside error reporter that is not served.
 * start keeps the application it is given.
 */
package util001.notification;

import android.app.Application;

public class ErrReport {

    public static Application application;

    public static void start(Application app) {
        application = app;
    }
}
