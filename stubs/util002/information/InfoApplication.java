/*
 * Stand-in for util002.information.InfoApplication, an outside library class that is not served.
 * It is SevenApplication's base: an Application whose two init hooks the subclass overrides or calls.
 */
package util002.information;

import android.app.Application;

public class InfoApplication extends Application {

    public void xinitx0_0_00() {
    }

    public void xinitx1_0_00() {
    }
}
