/*
 * Runs a local HTTP server with one path per behaviour and checks two things against it. The first
 * test checks that requests queued through sevenActivity.connect reach the server in turn and that
 * their answers show up in the log read by AppStart.engineCalls. The second checks that
 * HttpConnection.sendRequest turns error statuses, timeouts, refused connections and a missing
 * network into result codes. online() sets the connectivity state that Robolectric reports. The
 * server is started on a free port before each test and stopped after it.
 */
package net.pelvitec.sevenfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The engine's HTTP queue through WorkManager, and HttpConnection's result codes. */
@RunWith(RobolectricTestRunner.class)
public class ConnectQueueTest {

    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads.
     */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back into base once the server is
        // started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hello", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // Records the method, the X-Seven and Authorization headers, the Cookie header list
            // (null when absent) and the body, decoded as ISO-8859-1 so every byte maps to one
            // character.
            seen.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Seven") + " "
                    + ex.getRequestHeaders().getFirst("Authorization") + " " + ex.getRequestHeaders().get("Cookie") + " " + body);
            ex.getResponseHeaders().add("X-Answer", "ok");
            // A cookie that the client is expected to send back with its next request.
            ex.getResponseHeaders().add("Set-Cookie", "cid=c1; Path=/");
            answer(ex, 200, "hello " + ex.getRequestMethod());
        });
        server.createContext("/missing", ex -> answer(ex, 404, "no"));
        server.createContext("/broken", ex -> answer(ex, 503, "down"));
        server.createContext("/moved", ex -> answer(ex, 304, ""));
        server.createContext("/slow", ex -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            answer(ex, 200, "late");
        });
        // A thread per request, so the /slow handler's sleep does not hold up other paths.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void answer(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // In HttpServer a length of -1 means no body, which the empty 304 answer uses; 0 would
        // mean chunked.
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The device's network: a validated connection over the transport, or none. */
    static void online(boolean on, int transport) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline: no active default network and no network info.
        if (!on) {
            shadowOf(cm).setDefaultNetworkActive(false);
            shadowOf(cm).setActiveNetworkInfo(null);
            return;
        }
        shadowOf(cm).setDefaultNetworkActive(true);
        // The legacy network type matching the transport: WiFi, otherwise mobile.
        int type = transport == NetworkCapabilities.TRANSPORT_WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // The capabilities are attached to whatever network getActiveNetwork now reports.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    @Test
    public void engineRequestsAreSentInTurnAndAnsweredAtConnectCallBack() throws Exception {
        AppStart start = AppStart.launch();
        start.allowAll();
        online(true, NetworkCapabilities.TRANSPORT_WIFI);
        // An empty cookie store, so the first request carries no Cookie header.
        HttpConnection.cookieManager.getCookieStore().removeAll();
        // Only log lines written after this point count for the assertions.
        long mark = AppStart.engineMark();

        String get = "{\"url\":\"" + base + "/hello\",\"X-Seven\":\"first\"}";
        String post = "{\"url\":\"" + base + "/hello\",\"X-Seven\":\"second\"}";
        // The third argument, 7 here and 8 below, is the number that ends that request's log line.
        sevenActivity.connect(get, new byte[0], 7, 5000, 0, true);
        // the body goes out byte for byte, also where it is not UTF-8
        sevenActivity.connect(post, "k=v\u00ff".getBytes(StandardCharsets.ISO_8859_1), 8, 5000, 0, true);

        String log = "";
        // Polls at most 200 times with a 100 ms real sleep, about 20 s, until request 8 has been
        // answered; each pass runs the main looper so queued work moves on.
        for (int i = 0; i < 200 && !log.contains(" 8\n"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            // Draw-frame calls are dropped so only the connect results remain.
            log = (String.join("\n", AppStart.engineCalls(mark)) + "\n").replaceAll("sevenActivity.nativeOnDrawFrame.*\n", "");
        }
        // The log gives the body's length: "hello GET" is 9 bytes and "hello POST" is 10.
        assertTrue(log, log.contains("bytes[9]:\"hello GET\" 7\n"));
        assertTrue(log, log.contains("bytes[10]:\"hello POST\" 8\n"));
        // Sent as X-Answer, the header appears in the log as X-answer.
        assertTrue(log, log.contains("\"X-answer\":\"ok\""));
        // Request 7's answer is logged before request 8's.
        assertTrue(log, log.indexOf(" 7\n") < log.indexOf(" 8\n"));
        // the cookie the first answer set goes back with the second request
        assertEquals("GET first Basic Og== null ", seen.get(0));
        // The second request's Cookie header starts with cid=c1, and its body ends with the 0xFF
        // byte unchanged.
        assertTrue(seen.get(1), seen.get(1).startsWith("POST second Basic Og== [cid=c1") && seen.get(1).endsWith("] k=v\u00ff"));
        start.stop();
    }

    private String code(String path, int timeoutMs) {
        // Sends an empty body with an empty header map; getHeaders holds the JSON with the result
        // code.
        return HttpConnection.sendRequest(base + path, new HashMap<>(), new byte[0], "", timeoutMs, 0).getHeaders();
    }

    @Test
    public void failuresComeBackAsResultCodes() throws Exception {
        // This test does not launch the app, so it hands HttpConnection the ConnectivityManager
        // whose state online() sets.
        HttpConnection.setConnectivityManager((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE));
        online(true, NetworkCapabilities.TRANSPORT_WIFI);
        assertEquals("{\"X-SEVEN-RESULTCODE\":\"-2404\"}", code("/missing", 2000));
        assertEquals("{\"X-SEVEN-RESULTCODE\":\"-2503\"}", code("/broken", 2000));
        // A 300 ms timeout against the 1.5 s delay of /slow.
        assertEquals("{\"X-SEVEN-RESULTCODE\":\"-2000\"}", code("/slow", 300));
        // A bodiless 304 gives the same -2001 as the refused connection and the missing network
        // below.
        assertEquals("{\"X-SEVEN-RESULTCODE\":\"-2001\"}", code("/moved", 2000));
        int closedPort;
        // Binding port 0 and then closing the socket leaves a port that no one listens on, so the
        // request below is refused.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closedPort = s.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closedPort;
        assertEquals("{\"X-SEVEN-RESULTCODE\":\"-2001\"}",
                HttpConnection.sendRequest(refused + "/hello", new HashMap<>(), new byte[0], "", 2000, 0).getHeaders());
        online(false, 0);
        // With no network, the same path that answers 200 gives -2001.
        assertEquals("{\"X-SEVEN-RESULTCODE\":\"-2001\"}", code("/hello", 2000));
    }
}
