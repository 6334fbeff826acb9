package jp.renlarix.ndk;

import java.net.URL;
import java.net.URLStreamHandler;

/**
 * Android's URL opens http and https with the platform's own handlers (com.android.okhttp, in
 * android-all), whose error statuses throw FileNotFoundException from getInputStream; the JDK's
 * throw IOException. This gives the host Android's handlers, once per process.
 */
public final class AndroidHttp {

    private static boolean installed;

    public static synchronized void install() throws Exception {
        if (installed) {
            return;
        }
        URLStreamHandler http = (URLStreamHandler) Class.forName("com.android.okhttp.HttpHandler").getDeclaredConstructor().newInstance();
        URLStreamHandler https = (URLStreamHandler) Class.forName("com.android.okhttp.HttpsHandler").getDeclaredConstructor().newInstance();
        try {
            URL.setURLStreamHandlerFactory(protocol -> "http".equals(protocol) ? http : "https".equals(protocol) ? https : null);
        } catch (Error alreadySetByAnotherSandbox) {
            // the factory is per JVM
        }
        installed = true;
    }
}
