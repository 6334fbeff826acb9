/*
 * Runs blocking HTTP GET or POST requests and packs the outcome into an HttpResult, whose headers
 * are a JSON string and whose body is raw bytes. sendRequest checks connectivity through the
 * manager given to setConnectivityManager. It then applies the caller's headers, cookies from the
 * shared cookieManager, and a Basic Authorization header from basicId and basicPass, which are
 * fetched natively while empty. Exceptions raised while connecting or reading are not passed on.
 * They become a result whose headers hold only X-SEVEN-RESULTCODE, set to timeoutCode, errorCode
 * or a remapped 4xx/5xx status.
 */
package net.pelvitec.sevenfw;

import android.annotation.TargetApi;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *  HTTP通信処理周りクラス
 */
public class HttpConnection {

    /**
     * An empty value means not loaded yet; sendRequest fills an empty field from native code at
     * the next request and keeps it for later ones.
     */
    static public String basicId = "";       // BASIC認証ユーザID
    static public String basicPass = "";     // BASIC認証パスワード

    /**
     * timeoutCode is reported only for a SocketTimeoutException. errorCode is the default result
     * and also covers no connectivity, 1xx/3xx statuses and every other caught exception.
     */
    static public int timeoutCode = -2000;   // HTTPタイムアウトコード
    static public int errorCode = -2001;     // HTTP通信エラーコード

    /**
     * sendRequest reads cookies matching the request URI from this store; getCookie searches the
     * whole store by name.
     */
    static public CookieManager cookieManager = new CookieManager(); // CookieManager

    public static void log(String msg) {
        Debug.Logger.logWithTag("HttpConnection", msg);
    }

    // Cookie情報を取得
    static public HttpCookie getCookie(String cookieId) {

        Debug.Logger.logWithTag("HttpConnection", "getCookie() / cookieID = " + cookieId);
        // Scans every stored cookie regardless of domain or path and returns the first whose name
        // matches exactly, case-sensitive, or null if none does; cookieId must be non-null because
        // equals is called on it.
        List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
        if(cookies != null && !cookies.isEmpty()) {
            // Cookieを取得
            for (HttpCookie cookie : cookies) {
                Debug.Logger.logWithTag("HttpConnection", "getCookie() / " + cookie.toString());
                // 名前で比較する
                if (cookieId.equals(cookie.getName())) {
                    Debug.Logger.logWithTag("HttpConnection", "getCookie() / cookie found!");
                    return cookie;
                }
            }
        }
        // Cookieが見つからない場合
        return null;
    }


    /**
     * Until setConnectivityManager supplies it, isConnected returns false, and every request ends
     * with errorCode before any connection is opened.
     */
    private static ConnectivityManager connectivityManager;

    // インターネット接続状態チェック
    static public boolean isConnected() {
        if (connectivityManager == null) {
            Debug.Logger.logWithTag("HttpConnection", "isConnected() connectivityManager is null.");
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 19..25 Use deprecated / discouraged API's
            return isNetworkAvailableLegacy();
        }
        // API 26 以降はこれ
        return isNetworkAvailableModern();
    }

    // >= 19,API KITKAT
    // NetworkInfoなどの deprecated API を使用している
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean isNetworkAvailableLegacy() {
        // これはAPIが使用非推奨です
        // Use deprecated / discouraged API's
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline, as does one that is not both connected and
        // available.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable()) {
            return true;
        } else {
            return false;
        }
    }

    // >= 26,API O
    // アクティブネットワークのケイパビリティからinternetとvalidatedの成分が含まれているか否かを判別する
    @TargetApi(Build.VERSION_CODES.O)
    private static boolean isNetworkAvailableModern() {
        Network currentNetwork = connectivityManager.getActiveNetwork();
        if (currentNetwork != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(currentNetwork);
            // Both capabilities are required, so a network offering INTERNET but not yet VALIDATED
            // counts as offline.
            if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * After sendRequest, body holds either the response bytes or an empty array, and headers holds
     * either all response headers or just the result code.
     */
    static public class HttpResult {
        private byte[] body;        // レスポンスボディ
        private String headers;     // レスポンスヘッダ

        // レスポンスボディを取得
        public byte[] getBody() {
            return this.body;
        }

        // レスポンスヘッダを取得
        public String getHeaders() {
            return this.headers;
        }

        // レスポンスコードを設定
        public void setResultCode(int resultcode) {
            // Replaces both fields, so setting a code after a read discards the read data. For
            // example, setResultCode(-2404) gives headers {"X-SEVEN-RESULTCODE":"-2404"} and a
            // zero-length body; the code is stored as a string.
            this.body = new byte[0];
            JSONObject jsonV = new JSONObject();
            try {
                jsonV.put("X-SEVEN-RESULTCODE", "" + resultcode);
                this.headers = jsonV.toString();
            } catch (JSONException ex) {
                this.headers = "";
            }
        }

        // HTTPレスポンスヘッダとレスポンスデータの読み込み
        public void readResponse(HttpURLConnection urlConnection, int fileSize) throws IOException, JSONException {
            // If fileSize > 0, that many bytes are preallocated, and the body grows if more
            // arrive. Otherwise the body grows to whatever is read.
            InputStream tmpIn = null;
            ByteArrayOutputStream os = null;
            this.body = null;
            try {
                JSONObject jsonV = new JSONObject();
                // Each header value becomes one JSON entry; put overwrites, so only the last value
                // of a repeated header survives. The null key, under which HttpURLConnection lists
                // the status line, is skipped.
                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                Iterator<String> it = headerFields.keySet().iterator();

                while (it.hasNext()) {
                    String key = it.next();
                    List<String> list = headerFields.get(key);
                    Iterator<String> lit = list.iterator();
                    while (lit.hasNext()) {
                        String value = lit.next();
                        if (key != null) {
                            if (key.equals("Content-Type")) {
                                log("Content-Type: " + value);
                                value.equals("application/zip");
                            }
                            jsonV.put(key, value);
                        }
                    }
                }
                this.headers = jsonV.toString();

                tmpIn = urlConnection.getInputStream();
                int readSize = fileSize;
                // Bytes are read in chunks of at most 50 KiB on both paths.
                byte[] data = new byte[50 * 1024];
                int len;
                // With fileSize 1000 and 600 bytes received, body stays 1000 long with 400
                // trailing zeros. With fileSize 100 and a 150-byte read, copyOf grows it to
                // exactly 150.
                if (readSize > 0) {
                    // 大きな容量データ
                    this.body = new byte[readSize];
                    int startPos = 0;
                    // A read returning 0 ends the loop just as end of stream (-1) does.
                    while ((len = tmpIn.read(data)) > 0) {
                        if (startPos + len > this.body.length) this.body = java.util.Arrays.copyOf(this.body, startPos + len);
                        System.arraycopy(data, 0, this.body, startPos, len);
                        startPos += len;
                    }
                } else {
                    // 小さな容量データ
                    os = new ByteArrayOutputStream();
                    while (true) {
                        len = tmpIn.read(data);
                        if (len <= 0) break;
                        os.write(data, 0, len);
                    }
                    os.close();
                    this.body = os.toByteArray();
                }
            } finally {
                // Close failures are swallowed, so they cannot replace an exception thrown while
                // reading, which then reaches sendRequest's handlers.
                if (null != tmpIn) {
                    try {
                        tmpIn.close();
                    } catch (Exception ex) {
                    }
                }
                if (null != os) {
                    try {
                        os.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    // BASIC認証ID・パスワード取得
    public static native String getBasicID();
    /**
     * Both native getters are called only while the matching static field is still empty.
     */
    public static native String getBasicPass();

    // 接続先、要求データ、タイムアウトを指定してリクエスト送信
    public static HttpResult sendRequest(String urlStr, HashMap<String, String> reqHeader, byte[] reqBody, String contentType, int oneSecTickCount, int fileSize) {

        // Starts as an error result; only readResponse after a 2xx status replaces it with real
        // data.
        final HttpResult ret = new HttpResult();

        // デフォルトのエラー
        ret.setResultCode(errorCode);

        HttpURLConnection urlConnection = null;

        // ネットワーク接続状態のチェック
        if (!isConnected()) {
            ret.setResultCode(errorCode);
            return ret;
        }

           try {
               URL url = new URL(urlStr);
               urlConnection = (HttpURLConnection)url.openConnection();

               // タイムアウトの設定
               urlConnection.setConnectTimeout(oneSecTickCount);
               urlConnection.setReadTimeout(oneSecTickCount);

               // リクエストデータの送信（POST）
               if (reqBody.length != 0) {
                   urlConnection.setRequestMethod("POST");
                   urlConnection.setDoOutput(true);
               } else {
                   urlConnection.setRequestMethod("GET");
                   urlConnection.setDoOutput(false);
               }
               urlConnection.setDoInput(true);

               // リクエストヘッダの設定
               for (Map.Entry<String, String> entry : reqHeader.entrySet()) {
                   // Caller headers are set first, so a caller's Authorization is always
                   // overwritten below, and a caller's Cookie is overwritten whenever the store
                   // has cookies for the URI.
                   urlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                   log("key=" + entry.getKey() + ", value=" + entry.getValue());
               }

               // CookieManagerにCookie情報が格納されている場合はAPIリクエストに設定する
               List<HttpCookie> cookies = cookieManager.getCookieStore().get(url.toURI());
               if (cookies != null && !cookies.isEmpty()) {
                   Debug.Logger.log("PostRequest / CookieCheck");
                   // Matching cookies are joined with ";" in HttpCookie's toString form; the store
                   // is queried a second time for the join.
                   urlConnection.setRequestProperty("Cookie", TextUtils.join(";", cookieManager.getCookieStore().get(url.toURI())));
               }

               // ユーザID・パスワードが空だったら取得しなおす
               if (basicId.equals("")) {
                   // Only an empty string triggers a reload, so if native code returns empty it is
                   // queried again on every request.
                   basicId = getBasicID();
               }

               if (basicPass.equals("")) {
                   basicPass = getBasicPass();
               }

               // BASIC認証の設定
               final String AUTHORIZATION_PROPERTY_KEY = "Authorization";
               // For id "u" and password "p", "u:p" encodes to "dTpw", giving "Basic dTpw".
               // NO_WRAP keeps the header on one line, and getBytes uses the platform default
               // charset.
               final String AUTHORIZATION_STRING="Basic " + Base64.encodeToString((basicId+":"+basicPass).getBytes(), Base64.NO_WRAP);
               // The properties are logged before the Authorization header is set, so the credentials stay out of the log.
               Debug.Logger.log("PostRequest / urlConnection.getRequestProperties() = " + urlConnection.getRequestProperties().toString());
               urlConnection.setRequestProperty(AUTHORIZATION_PROPERTY_KEY,AUTHORIZATION_STRING);
               Debug.Logger.log("PostRequest / userId = " + basicId + " : password = ****");

               // 接続
               urlConnection.connect();


               // POST

               if (reqBody.length != 0) {
                   // The body is written after connect() on the same connection, byte for byte as given.
                   OutputStream writer = urlConnection.getOutputStream();
                   writer.write(reqBody);
                   writer.close();
               }

               // レスポンス
               Debug.Logger.log("PostRequest / response : urlConnection.getHeaderFields() = " + urlConnection.getHeaderFields().toString());
               int responseCode = urlConnection.getResponseCode();


               // レスポンスステータスコードの変換(4xx,5xxの場合)
               String tmpStr = "" + responseCode;
               // A 4xx or 5xx status becomes -status-2000, so 404 gives -2404 and 503 gives -2503.
               // Those values then fail the 2xx check (-2404/100 = -24) and are returned without a
               // body.
               if (tmpStr.startsWith("4") || tmpStr.startsWith("5")) {
                   Debug.Logger.log("--\u30ec\u30b9\u30dd\u30f3\u30b9\u30b3\u30fc\u30c9\u304c4xx,5xx\u3067\u3042\u308b\u5834\u5408");
                   responseCode = -responseCode - 2000;
                   ret.setResultCode(responseCode);
               }

               // HTTPステータスコードのチェック（200番台以外ならエラー）
               int statusCode = (responseCode / 100);
               if (statusCode != 2) {
                   log("connectError:" + responseCode);
                   return ret;
               }
               log("connectSuccess:" + responseCode);

               // レスポンスデータの読み込み
               ret.readResponse(urlConnection, fileSize);

           } catch (SocketTimeoutException e) {
               // タイムアウトエラーの場合（http・httpsの両方で発生）
               ret.setResultCode(timeoutCode);
               // The timeout is the only case with its own code. Every catch below sets errorCode
               // and differs only in log text; the final Exception catch also takes URI, JSON and
               // null-argument failures.
               Debug.Logger.log("--\u30bf\u30a4\u30e0\u30a2\u30a6\u30c8\u30a8\u30e9\u30fc");
               e.printStackTrace();

           } catch (HttpRetryException e) {
               // 通信リトライ要求エラーの場合（http・httpsの両方で発生）
               ret.setResultCode(errorCode);
               Debug.Logger.log("--\u901a\u4fe1\u30ea\u30c8\u30e9\u30a4\u8981\u6c42\u30a8\u30e9\u30fc");
               e.printStackTrace();
           } catch (ConnectException e) {
               // コネクションエラーの場合（http・httpsの両方で発生）
               ret.setResultCode(errorCode);
               Debug.Logger.log("--\u30b3\u30cd\u30af\u30b7\u30e7\u30f3\u30a8\u30e9\u30fc");
               e.printStackTrace();
           } catch (NoRouteToHostException e) {
               // リモートホストに未到達エラー
               ret.setResultCode(errorCode);
               Debug.Logger.log("--\u30ea\u30e2\u30fc\u30c8\u30db\u30b9\u30c8\u306b\u672a\u5230\u9054\u30a8\u30e9\u30fc");
               e.printStackTrace();
           } catch (UnknownHostException e) {
               // ホストの IP アドレスが判定エラー
               ret.setResultCode(errorCode);
               Debug.Logger.log("--\u30db\u30b9\u30c8\u306e IP \u30a2\u30c9\u30ec\u30b9\u304c\u5224\u5b9a\u30a8\u30e9\u30fc");
               e.printStackTrace();
           } catch (SSLException e) {
               // SSL証明書のエラーの場合（httpsだけで発生）
               Debug.Logger.log("--SSL\u8a3c\u660e\u66f8\u306e\u30a8\u30e9\u30fc");
               ret.setResultCode(errorCode);
               e.printStackTrace();
           } catch (BindException e) {
               Debug.Logger.log("--\u30d0\u30a4\u30f3\u30c9\u30a8\u30e9\u30fc");
               ret.setResultCode(errorCode);
               e.printStackTrace();
           } catch (Exception e) {
               ret.setResultCode(errorCode);
               Debug.Logger.log("--\u305d\u306e\u4ed6\u306e\u30a8\u30e9\u30fc");
               e.printStackTrace();
           } finally {
               // 接続を切断
               if (null != urlConnection) {
                   // Runs on every path, including the early return for non-2xx statuses, after
                   // any body has been copied into ret.
                   try {
                       urlConnection.disconnect();
                   } catch (Exception ex) {
                   }
               }
           }

        return ret;
    }

    /**
     * Must be called before the first sendRequest; null is accepted and makes isConnected report
     * offline.
     */
    public static void setConnectivityManager(ConnectivityManager connectivityManager) {
        HttpConnection.connectivityManager = connectivityManager;
    }


}
