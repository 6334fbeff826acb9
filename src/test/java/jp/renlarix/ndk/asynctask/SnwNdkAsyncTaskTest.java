/*
 * Tests the HTTP tasks against the local API server, which echoes each request back as JSON
 * (method, path, query, headers, body), and the native tasks run by SnwNdkAsyncTaskInvoker.
 * Asynchronous results are read from the engine log, which waitFor polls while idling the main
 * looper. Synchronous results come from synchronizedExecute, whose JSON holds statusCode and
 * result. Before each test, setUp starts the server, installs Android's HTTP handlers and clears
 * the auth code, so a code set by one test does not carry into the next.
 */
package jp.renlarix.ndk.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import jp.renlarix.ndk.AndroidHttp;
import jp.renlarix.ndk.EngineLog;
import jp.renlarix.ndk.SnwNdkValue;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import snwapi.SnwApiServer;

/** The HTTP tasks against the platform API server stand-in, and the native-side tasks. */
@RunWith(RobolectricTestRunner.class)
public class SnwNdkAsyncTaskTest {

    /**
     * The local API server's address; SnwNdkValue's endpoint URLs point here too (see
     * SnwNdkSdkTest).
     */
    private static final String API = "http://127.0.0.1:18082";
    private Context app;

    @Before
    public void setUp() throws Exception {
        SnwApiServer.start();
        AndroidHttp.install();
        app = RuntimeEnvironment.getApplication();
        // With no auth code, requests carry no Authorization header, as requestBuilding checks;
        // unauthorizedIsRetried… sets one itself.
        SnwNdkValue.init(app).setAuthCode(null);
    }

    /**
     * Idles the main looper and sleeps 20 ms, up to 500 times, until the call name appears, so
     * that callbacks queued for the main thread get to run. It returns the log either way, and the
     * caller's assertion then shows the log text if the wait timed out.
     */
    static String waitFor(EngineLog log, String call) throws Exception {
        for (int i = 0; i < 500 && !log.lines().contains(call); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return log.lines();
    }

    /**
     * Runs the task on the calling thread and parses its JSON. Its "result" field is itself a JSON
     * string, which the tests parse a second time.
     */
    private static JSONObject sync(String url, String method, String param) throws Exception {
        return new JSONObject(new SnwNdkAsyncTask(RuntimeEnvironment.getApplication(), url, method, param).synchronizedExecute());
    }

    @Test
    public void postReachesServerAndCallbackGetsStatusAndBody() throws Exception {
        EngineLog log = new EngineLog();
        // The body sent is "nick=a%20b", with the space as %20. The callback line carries status
        // 200, then the echoed JSON, then the param unencoded ("nick=a b"), and last the tag
        // "cb1".
        new SnwNdkAsyncTask(app, API + "/api/profile", "post", "nick=a b").execute("cb1");
        String out = waitFor(log, "SnwNdkAsyncTask.callback");
        assertTrue(out, out.contains("SnwNdkAsyncTask.callback 200 \"{\"method\":\"POST\",\"path\":\"\\/api\\/profile\""));
        assertTrue(out, out.contains("\"body\":\"nick=a%20b\"}\n\" \"nick=a b\" \"cb1\""));

        // The byte-array task's callback shows the body as bytes[…], so the echoed path is checked
        // within that text.
        new SnwNdkAsyncByteArrayTask(app, API + "/api/bytes", "get", "").execute("cb2");
        out = waitFor(log, "SnwNdkAsyncByteArrayTask.callback");
        assertTrue(out, out.contains("SnwNdkAsyncByteArrayTask.callback 200 bytes[") && out.contains("\"path\":\"\\/api\\/bytes\""));
    }

    @Test
    public void requestBuilding() throws Exception {
        // GET keeps the port and the URL's query, adds the param encoded, drops guid, keeps values with '='
        JSONObject get = new JSONObject(sync(API + "/api/list?page=2", "get", "sig=ab==&guid=g&user={id=7}").getString("result"));
        assertEquals("GET", get.getString("method"));
        String query = get.getString("query");
        // The URL's own query, page=2, comes first. In "sig=ab==" only the first '=' splits name
        // from value, so ab== is encoded as ab%3D%3D. guid is dropped, and user={id=7} becomes
        // user[id]=7, sent as user%5Bid%5D=7.
        assertTrue(query, query.startsWith("page=2&"));
        assertTrue(query, query.contains("sig=ab%3D%3D") && query.contains("user%5Bid%5D=7") && !query.contains("guid"));
        JSONObject headers = get.getJSONObject("headers");
        assertEquals("android", headers.getString("Platform"));
        assertEquals("snwa0001", headers.getString("Applicationscheme"));
        // The JDK HttpServer stores header names with the first letter upper case and the rest
        // lower case, hence "User-agent" and "Applicationscheme". The user agent starts with the
        // package name and version 1.0.0.
        assertTrue(headers.getString("User-agent").startsWith(app.getPackageName() + "/1.0.0 ("));
        assertFalse(headers.has("Authorization"));

        assertEquals("DELETE", new JSONObject(sync(API + "/api/list", "delete", "id=1").getString("result")).getString("method"));

        // PUT sends the param as the body, encoded the same way as for POST.
        JSONObject put = new JSONObject(sync(API + "/api/list", "put", "sig=ab==").getString("result"));
        assertEquals("PUT", put.getString("method"));
        assertEquals("sig=ab%3D%3D", put.getString("body"));

        // POST uses the same encoding, with the form content type and UTF-8.
        JSONObject post = new JSONObject(sync(API + "/api/list", "post", "sig=ab==").getString("result"));
        assertEquals("sig=ab%3D%3D", post.getString("body"));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", post.getJSONObject("headers").getString("Content-type"));
        // two sibling brace blocks each keep their key
        String siblings = new JSONObject(sync(API + "/api/list", "post", "a={x=1}&b={y=2}").getString("result")).getString("body");
        // Gives a%5Bx%5D=1 and b%5By%5D=2, i.e. a[x]=1 and b[y]=2.
        assertTrue(siblings, siblings.contains("a%5Bx%5D=1") && siblings.contains("b%5By%5D=2"));

        // post_json sends the param exactly as given, with the "=" inside a value left alone,
        // under the JSON content type.
        JSONObject json = new JSONObject(sync(API + "/api/list", "post_json", "{\"a\":\"b=c\"}").getString("result"));
        assertEquals("{\"a\":\"b=c\"}", json.getString("body"));
        assertEquals("application/json; charset=UTF-8", json.getJSONObject("headers").getString("Content-type"));
    }

    @Test
    public void resultRules() throws Exception {
        // A throwaway JDK server on a free port (port 0) answers every path with 302 and an
        // app-scheme Location. /with carries a query; other paths carry none.
        HttpServer redirects = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        redirects.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            exchange.getResponseHeaders().set("Location", path.equals("/with") ? "snwa0001://done?token=T&n=1" : "snwa0001://done");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        redirects.start();
        String base = "http://127.0.0.1:" + redirects.getAddress().getPort();
        try {
            // The 302 is returned, not followed, and the result is the Location's query as a JSON
            // object: token=T&n=1 gives {"token":"T","n":"1"}, and a Location with no query gives
            // {}.
            JSONObject with = sync(base + "/with", "get", "");
            assertEquals(302, with.getInt("statusCode"));
            JSONObject result = new JSONObject(with.getString("result"));
            assertEquals("T", result.getString("token"));
            assertEquals("1", result.getString("n"));
            JSONObject without = sync(base + "/without", "get", "");
            assertEquals(302, without.getInt("statusCode"));
            assertEquals("{}", without.getString("result"));
        } finally {
            // Stops at once in finally, so a failed assertion does not leave the server running.
            redirects.stop(0);
        }

        // status 90: an unknown method, and a server that cannot be reached
        assertEquals(90, sync(API + "/api", "patch", "").getInt("statusCode"));
        // Both an unknown method and a refused connection come back as statusCode 90 instead of
        // throwing.
        assertEquals(90, sync("http://127.0.0.1:1/api", "get", "").getInt("statusCode"));

        // the byte-array task's synchronous result is the body
        JSONObject bytes = new JSONObject(new SnwNdkAsyncByteArrayTask(app, API + "/api/bytes", "get", "").synchronizedExecute());
        // The synchronous result of the byte-array task is the body as text, so it parses as the
        // echoed JSON.
        assertEquals("/api/bytes", new JSONObject(bytes.getString("result")).getString("path"));
    }

    @Test
    public void unauthorizedIsRetriedOnceWithTheLicenceKeyToken() throws Exception {
        // With an auth code set, the final status is still 401. The engine is asked for a token
        // twice, first with false and then with true, and never a third time.
        SnwNdkValue.getInstance().setAuthCode("auth");
        EngineLog log = new EngineLog();
        JSONObject res = sync(API + "/api/secure", "get", "");
        assertEquals(401, res.getInt("statusCode"));
        String out = log.lines();
        assertTrue(out, out.contains("getAccessToken \"" + app + "\" false\n"));
        assertTrue(out, out.contains("getAccessToken \"" + app + "\" true\n"));
        // Splitting on the call name gives one more piece than it has occurrences, so length - 1
        // == 2 means exactly two calls.
        assertEquals(out, 2, out.split("getAccessToken").length - 1);
    }

    @Test
    public void invokerRunsEveryNativeTask() throws Exception {
        EngineLog log = new EngineLog();
        // Each task type is queued once through the shared invoker. The engine log shows each
        // call's arguments in order: strings quoted, ints bare, and the context as its toString.
        SnwNdkAsyncTaskInvoker invoker = SnwNdkAsyncTaskInvoker.getInstance();
        invoker.invoke(new SnwNdkAuthenticateTask(app, "app1", "opt"));
        invoker.invoke(new SnwNdkAvatarTask(app, "g1", "png", "face"));
        invoker.invoke(SnwNdkGetFriendsTask.create(app, "g2", "f1,f2", "by", "eq", "v", "asc", "name", 10, 0));
        invoker.invoke(new SnwNdkListTask(app, "g3", 5, 1));
        invoker.invoke(new SnwNdkStringTask(app, "s"));
        invoker.invoke(new SnwNdkStringIntTask(app, "s", 3));
        invoker.invoke(new SnwNdkStringStringTask(app, "s", "t"));
        invoker.invoke(new SnwNdkVoidTask(app));
        // Waits for the last task queued, then for each other call name in turn, so each call that
        // is still missing gets up to 500 more polls before the final checks read the log.
        String out = waitFor(log, "SnwNdkVoidTask.task");
        for (String call : new String[] {"SnwNdkAuthenticateTask.authenticate", "SnwNdkAvatarTask.task", "SnwNdkGetFriendsTask.task",
                "SnwNdkListTask.task", "SnwNdkStringTask.task", "SnwNdkStringIntTask.task", "SnwNdkStringStringTask.task"}) {
            waitFor(log, call);
        }
        out = log.lines();
        assertTrue(out, out.contains("SnwNdkAuthenticateTask.authenticate \"" + app + "\" \"app1\" \"opt\""));
        assertTrue(out, out.contains("SnwNdkGetFriendsTask.task \"" + app + "\" \"g2\" \"f1,f2\" \"by\" \"eq\" \"v\" \"asc\" \"name\" 10 0"));
        assertTrue(out, out.contains("SnwNdkStringIntTask.task \"" + app + "\" \"s\" 3"));
        assertTrue(out, out.contains("SnwNdkAvatarTask.task") && out.contains("SnwNdkListTask.task") && out.contains("SnwNdkStringTask.task")
                && out.contains("SnwNdkStringStringTask.task") && out.contains("SnwNdkVoidTask.task"));
    }
}
