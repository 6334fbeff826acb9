/*
 * Runs one HTTP request off the main thread and hands the status code and response text to a
 * subclass's callback on the main thread. doInBackground calls main, which builds a connection for
 * the method string, sets shared headers, connects, writes any body, reads the reply and
 * disconnects. The statusCode field is the shared result channel: main resets it to 0, the
 * response reader stores the HTTP code, and any failure sets it to 90. Unless isGetAccessToken is
 * set, a 401 makes main run once more with isRetry true. The param text is flattened from nested
 * {...} groups into key[sub]=value pairs and percent-encoded before use as a query or form body.
 */
package jp.renlarix.ndk.asynctask;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jp.renlarix.ndk.SnwNdkNativeConnector;
import jp.renlarix.ndk.SnwNdkValue;
import jp.renlarix.ndk.common.SnwNdkLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynctask base implementation
 */
public abstract class SnwNdkAsyncTaskBase extends AsyncTask<String, Void, String> {

	// request method
	private final static String HTTP_METHOD_GET = "get";
	private final static String HTTP_METHOD_POST = "post";
	private final static String HTTP_METHOD_PUT = "put";
    private final static String HTTP_METHOD_DELETE = "delete";

    private final static String HTTP_METHOD_POST_JSON = "post_json";
    private final static String HTTP_METHOD_PUT_JSON = "put_json";

	private static final String NEW_LINE = "\n";

	/**
	 * Used twice: multiplied by 1000 it gives the 10,000 ms connect and read timeouts, and it is
	 * also the number of tries allowed when getResponseCode throws MalformedURLException.
	 */
	private final static int WAIT_TIME_DEFAULT = 10 ;			// 10秒

	/**
	 * Set when the 401 repeat starts and never cleared, so one task instance repeats at most once;
	 * addCommonHeader also passes it to getAccessToken.
	 */
	private boolean isRetry = false ;

/**
 * 90 lies below the 100-599 range of HTTP codes, so a callback can tell a local failure from a
 * server reply.
 */
private static final int STATUS_API_ERROR =                 90 ;  // 90: アプリが作成するステータスコード

/**
 * When true, a 401 is returned to the callback as is instead of repeating main.
 */
protected boolean isGetAccessToken = false ;

protected Context context;

/** 送信URL */
protected String urlString;

/** メソッド(get or post or delete) */
protected String method;

/** リクエストパラメータ(JSON形式) */
protected String param;

/**
 * Only execute(String) sets this; executeOnUIThread leaves it null.
 */
protected String callbackId ;

/**
 * Written on the background thread and read in onPostExecute: 0 before a reply is read, the HTTP
 * code after, or STATUS_API_ERROR on failure.
 */
protected int statusCode;

	/**
	 * コンストラクタ
	 * @param	context		コンテキスト
	 * @param	urlString	リクエストするURL
	 * @param	method		リクエストメソッド Get/Post/Put/Delete
	 * @param	param		パラメータ
	 */
public SnwNdkAsyncTaskBase(Context context, String urlString, String method, String param ) {
		this.context = context;
		this.urlString = urlString;
		this.method = method;
		this.param = param;
		SnwNdkLog.d("url : " + urlString);
		SnwNdkLog.d("method : " + method);
		SnwNdkLog.d("param : " + param);
	}

	/**
	 * 非同期処理を開始する
	 */
public void execute(String callbackId) {
        this.callbackId = callbackId;
        // The no-argument super.execute is AsyncTask's varargs form, so doInBackground gets an
        // empty array; AsyncTask throws IllegalStateException if this instance was already
        // started.
        super.execute();
    }

	/**
	 * UIスレッドに非同期処理を行う
	 */
public void executeOnUIThread() {
        // Off the main thread the start is posted to the main looper rather than run inline, so
        // this method can return before the task has begun.
        if( ! Looper.getMainLooper().equals(Looper.myLooper())) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    execute();
                }
            });
        }else {
            execute() ;
        }
    }

	/**
	 * バックグランドスレッドを設定する
	 * @param params
	 * @return
	 */
@Override
	protected String doInBackground(String... params) {
        // The params array is ignored; all request data comes from the fields set in the
        // constructor.
        return main() ;
    }

	/**
	 * バックグランドスレッド処理後にメインスレッドでコールバックする
	 * @param result
	 */
@Override
	protected void onPostExecute(String result) {
        // Runs on the main thread; result is null on failure, with statusCode then
        // STATUS_API_ERROR, and "" when the reply body could not be opened for an error status.
        callback(statusCode, result, param, callbackId) ;
    }

	/**
	 * 各継承クラスが実装するメソッド
	 * @param result
     * @param callbackId コールバックID
	 * @return
	 */
protected abstract void callback(int statusCode, String result, String param, String callbackId) ;

	/**
	 * 非同期処理
	 * @return
	 */
protected String main() {

// Reset so the repeat pass after a 401 does not start with the old code.
statusCode = 0;

        // RequestをOpen
        HttpURLConnection request = getRequest();
        // getRequest gives null for a method string it does not know or for a URL that cannot be
        // parsed or opened.
        if (request == null) {
statusCode = STATUS_API_ERROR;
            return null;
        }

        // RequestにCommon HeaderをセットOpen
        if (!addCommonHeader(request)) {
// addCommonHeader fails only when an auth code is stored but no access token can be got.
statusCode = STATUS_API_ERROR;
            return null;
        }

		// タイムアウトとリダイレクトを設定し、接続する
request.setConnectTimeout(WAIT_TIME_DEFAULT * 1000);
request.setReadTimeout(WAIT_TIME_DEFAULT * 1000);
		// Redirects are not followed so that a 302 reaches getResponseDataString, which turns the
		// Location query into the result.
		request.setInstanceFollowRedirects(false);
        try {
            // Timeouts and headers must be set before this call, since HttpURLConnection rejects
            // request properties once connected.
            request.connect();
} catch (IOException e) {
SnwNdkLog.e("connect failed. : " + e.getMessage());
statusCode = STATUS_API_ERROR;
			return null;
		}

// bodyを作成する
if (!setRequestBody(request)) {
	// The connection is released here because this early return skips the disconnect further down.
	request.disconnect();
statusCode = STATUS_API_ERROR;
	return null;
}

        @SuppressWarnings("UnusedAssignment") String result = getResponseDataString(request);
// A null result also replaces a 401 that was read before the body failed, so that case is not
// repeated.
if(result == null) {
statusCode = STATUS_API_ERROR;
}

		// Requestをクローズ
		request.disconnect();

// 401エラーのときは、次の処理を行う
// ・アクセストークンが無効のとき、アクセストークンを再取得してリトライする
if(!isGetAccessToken && !isRetry) {
	// Example: the first pass reads 401, isRetry becomes true and main runs again with the token
	// fetched using isRetry true; a second 401 is then returned, since isRetry blocks a third
	// pass.
	if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
		isRetry = true ;

		result = main() ;
		return result ;
	}
}

return result ;
	}

	/**
	 * Requestの生成
	 * @return
	 */
protected HttpURLConnection getRequest() {

// Declared outside the try for the IOException log; that catch is reached only after new URL
// succeeded, because MalformedURLException, an IOException subtype, is caught first.
URL url = null;
		try {
// method is compared case-sensitively with the lower-case constants, so "GET" matches nothing and
// null is returned.
if (HTTP_METHOD_GET.equals(method)) {
url = new URL(appendParamAsQueryParameter());    //GET method の場合、URLにパラメータを連結する
HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
httpUrlConnection.setRequestMethod("GET");
httpUrlConnection.setDoOutput(false);    // Body有無
return httpUrlConnection;

} else if(HTTP_METHOD_POST.equals(method) || HTTP_METHOD_POST_JSON.equals(method) ||
HTTP_METHOD_PUT.equals(method) || HTTP_METHOD_PUT_JSON.equals(method) ) {


// POST and PUT keep the URL as given; param goes in the body written by setRequestBody.
url = new URL(this.urlString);
HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
if(HTTP_METHOD_POST.equals(method) || HTTP_METHOD_POST_JSON.equals(method) )
{
httpUrlConnection.setRequestMethod("POST");
}
else
{
httpUrlConnection.setRequestMethod("PUT");
}
httpUrlConnection.setDoOutput(true);    // Body有無

if(HTTP_METHOD_POST.equals(method)) {
httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");    // Parameter格式のService
}else {
httpUrlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");    //JSON格式のService
}
return httpUrlConnection;

        } else if (HTTP_METHOD_DELETE.equals(method)) {
url = new URL(appendParamAsQueryParameter());    //DELETE method の場合、URLにパラメータを連結する
HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
   httpUrlConnection.setRequestMethod("DELETE");
   httpUrlConnection.setDoOutput(false);    // Body有無
return httpUrlConnection;
}
		}catch(MalformedURLException m) {
if (HTTP_METHOD_GET.equals(method)) {
// appendParamAsQueryParameter is run again only to show the URL in the log.
SnwNdkLog.e("SnwNdkAsyncTaskBase#getRequest(GET) : invalid url [" + this.appendParamAsQueryParameter() + "].");
} else if (HTTP_METHOD_POST.equals(method) || HTTP_METHOD_POST_JSON.equals(method) ||
HTTP_METHOD_PUT.equals(method) || HTTP_METHOD_PUT_JSON.equals(method)) {
SnwNdkLog.e("SnwNdkAsyncTaskBase#getRequest(POST/PUT) : invalid url [" + this.urlString + "].");
} else if (HTTP_METHOD_DELETE.equals(method)) {
SnwNdkLog.e("SnwNdkAsyncTaskBase#getRequest(DELETE) : invalid url [" + this.appendParamAsQueryParameter() + "].");
}
return null;
		}catch(IOException i) {
if (HTTP_METHOD_GET.equals(method)) {
SnwNdkLog.e("SnwNdkAsyncTaskBase#getRequest(GET) : cannot open connection [" + url.toString() + "].");
} else if (HTTP_METHOD_POST.equals(method) || HTTP_METHOD_POST_JSON.equals(method) ||
HTTP_METHOD_PUT.equals(method) || HTTP_METHOD_PUT_JSON.equals(method)) {
SnwNdkLog.e("SnwNdkAsyncTaskBase#getRequest(POST/PUT) : cannot open connection [" + url.toString() + "].");
} else if (HTTP_METHOD_DELETE.equals(method)) {
SnwNdkLog.e("SnwNdkAsyncTaskBase#getRequest(DELETE) : cannot open connection [" + url.toString() + "].");
}
return null;
		}
// Reached only when method equals none of the six constants.
return null ;
	}

	/**
     * Bodyに設定する電文を生成する
	 * @param connection	HttpURLConnectionクラス
     * @return SetBody成功/失敗
	 */
protected boolean setRequestBody(HttpURLConnection connection) {
// GET, DELETE and unknown methods need no body, so success is reported without touching the
// connection.
if (!HTTP_METHOD_POST.equals(method) &&
!HTTP_METHOD_POST_JSON.equals(method) &&
!HTTP_METHOD_PUT.equals(method) &&
!HTTP_METHOD_PUT_JSON.equals(method) ) {
return true;
}

PrintStream post = null;		// パラメータをセットする
OutputStream os = null;

        try {
os = connection.getOutputStream();
// PrintStream keeps IOExceptions from print to itself, so this catch sees only failures from
// getOutputStream or the UTF-8 lookup.
post = new PrintStream(os, false, "UTF-8");

            // parameter用にエンコード
if(HTTP_METHOD_POST.equals(method) || HTTP_METHOD_PUT.equals(method) ) {
post.print(getUrlEncodedQueryParameter(this.param));

			}else {
                // パラメータを送信
				post.print(this.param);
			}

        } catch (IOException e) {
            SnwNdkLog.e("Error in setRequestBody : " + e.getMessage());
return false;
	        }finally {
	        	// Closing the PrintStream also closes os; the separate close below covers a
	        	// PrintStream that was never created.
	        	if (post != null) {
					post.close();
	        	}
	        	if (os != null) {
	        		try {
						os.close();

					}catch (IOException e) {
					}
	        	}
        }

return true ;
	}

	/**
	 * Requestに共通ヘッダを設定する
	 * @param request	Requestの生成
	 * @return	共通ヘッダーのセット
	 */
protected boolean addCommonHeader(HttpURLConnection request) {
// httpヘッダ
Map<String, String> headerMap = new HashMap<String, String>();
SnwNdkNativeConnector connector = SnwNdkNativeConnector.getInstance() ;

// 未ログイン時は Authorization ヘッダ不要
if( SnwNdkValue.getInstance().getAuthCode() != null && ! SnwNdkValue.getInstance().getAuthCode().isEmpty() ) {
// isRetry is true only on the pass after a 401.
String accessToken = connector.getAccessToken(context, isRetry) ;
// With an auth code stored, a missing token stops the request before connect, and main reports
// STATUS_API_ERROR.
if(accessToken == null){
	SnwNdkLog.e("cannot get valid access token.");
	return false ;
}
headerMap.put("Authorization", "bearer " + accessToken);
}

headerMap.put("platform", "android");

// appId をヘッダに追加する
String appId = connector.getApplicationId();
// An empty appId is still sent; only null is skipped, as with DeviceInformation.
if(appId != null) {
	headerMap.put("ApplicationId", appId);
}

	// The identifier fetched with false is looked up in every case and sent as DeviceIdentifierOFF
	// when non-empty.
	String deviceIdentifierOFF = connector.getDeviceIdentifier(context, false);

	// Android 6.0 以上の場合、物理デバイスIDがデバイスIDを表し、取得する際に Manifestファイルに
	// <uses-permission android:name="android.permission.READ_PHONE_STATE" />
	// が必要になる。設定されてないの場合、物理デバイスIDを"null"と設定する。
	String deviceIdentifier;
	String deviceIdentifierON = null;
	// Example: on API 23+ without READ_PHONE_STATE, DeviceIdentifier falls back to the false-flag
	// value and DeviceIdentifierON is left out; with the permission, or below API 23, both carry
	// the true-flag value.
	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
		// Context.checkSelfPermission exists only from API 23, hence the version check around it.
		if (this.context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			deviceIdentifier = deviceIdentifierON = connector.getDeviceIdentifier(context, true);
		} else {
			deviceIdentifier = deviceIdentifierOFF;
		}
	} else {
		deviceIdentifier = connector.getDeviceIdentifier(context, true);
		deviceIdentifierON = deviceIdentifier;
	}

// deviceIdentifier があるかどうか分かれたら、使う
if(deviceIdentifier != null && deviceIdentifier.length() > 0) {
headerMap.put("DeviceIdentifier", deviceIdentifier);
}

// deviceIdentifierON があるかどうか分かれたら、使う
if(deviceIdentifierON != null && deviceIdentifierON.length() > 0) {
headerMap.put("DeviceIdentifierON", deviceIdentifierON);
}

// deviceIdentifierOFF があるかどうか分かれたら、使う
if(deviceIdentifierOFF != null && deviceIdentifierOFF.length() > 0) {
headerMap.put("DeviceIdentifierOFF", deviceIdentifierOFF);
}

String deviceInfo = connector.getDeviceInformation();
if(deviceInfo != null) {
	headerMap.put("DeviceInformation", deviceInfo);
}

// AppSchemeをヘッダに追加する
String appScheme = SnwNdkValue.getInstance().getApplicationScheme();
if(appScheme != null && appScheme.length() > 0) {
headerMap.put("ApplicationScheme", appScheme);
}

// アプリの実行環境をヘッダに追加する
		String appEnvironment = connector.callGetAppEnvironment();
		if ( ( appEnvironment != null ) && ( ! appEnvironment.isEmpty() ) ) {
			headerMap.put( "ApplicationEnvironment", appEnvironment );
		}

// ユーザーエージェントをヘッダに追加する
		String userAgent = SnwNdkValue.getInstance().getUserAgent();
		if ( ( userAgent != null ) && ( ! userAgent.isEmpty() ) ) {
			headerMap.put( "User-Agent", userAgent );
		}

// ヘッダーのマップからセットする
for(Map.Entry<String, String> headerInfo : headerMap.entrySet()) {
	request.setRequestProperty(headerInfo.getKey(), headerInfo.getValue());
}

// アクセストークンはログに出力しない
Map<String, String> logHeaderMap = new HashMap<String, String>(headerMap);
logHeaderMap.remove("Authorization");
SnwNdkLog.d("### SnwNdkAsyncTaskBase ### header : " + new JSONObject(logHeaderMap).toString());

return true;
	}

	/**
	 * Response取得
	 * @param request		HttpURLConnectionクラス
	 * @return				Response電文
	 */
	@SuppressWarnings("deprecation")
private String getResponseDataString(HttpURLConnection request) {
		// Stays null when the status cannot be read, which main turns into STATUS_API_ERROR.
		String result = null;
		
		int httpStatusCode = 0;

		// Responseをチェック
		int retryCount = 0;
		// Loops only to retry getResponseCode after MalformedURLException; every other path breaks
		// or returns on the first pass.
		while (true) 
		{
			try 
			{
				// statusCode is stored at once so main sees the HTTP code even when the body read
				// fails.
				httpStatusCode = request.getResponseCode();
statusCode = httpStatusCode;
			 } catch (MalformedURLException e) 
			 {
				 retryCount++;
				 // Example: the tenth MalformedURLException in a row gives up with null; there is
				 // no pause between tries.
				 if (retryCount >= WAIT_TIME_DEFAULT) {
				 	SnwNdkLog.e("getResponseCode failed : Retry count over, " + e.getMessage());
				 	return null;
				 } else {
					 continue;
				 }
			 } catch (IOException e) 
			 {
				 // Other IOExceptions, such as a timeout from the 10-second read limit, end
				 // without a result.
				 SnwNdkLog.e("getResponseCode failed : " + e.getMessage());
				 return null;
			 }
			 
			 // Only 302 is treated as a redirect; other 3xx codes fall through to the body read.
			 if (httpStatusCode == HttpURLConnection.HTTP_MOVED_TEMP) 
			 {
				 // HTTPステータスコードが302の場合は、レスポンスヘッダの"Location"からリダイレクト先のURIを取得し、そのクエリパラメータをJSON形式の結果とする
				 Uri uri = null;
				 Map<String, List<String>> headerFields = request.getHeaderFields();
				 Set<Map.Entry<String, List<String>>> headerFieldSet = headerFields.entrySet();
				 Iterator<Map.Entry<String, List<String>>> headerIter = headerFieldSet.iterator();
				 while (headerIter.hasNext()) 
				 {
					 Map.Entry<String, List<String>> headerFieldsItem = headerIter.next();
					 String hfKey = headerFieldsItem.getKey();
					 // The name is matched case-sensitively; the null key is the status-line entry
					 // HttpURLConnection puts in this map.
					 if (hfKey != null && hfKey.equals("Location"))
					 {
						List<String> hfValueList= headerFieldsItem.getValue();  
						Iterator<String> iterator = hfValueList.iterator();
						String headerValue = null;
						// Takes the first non-empty value of the first Location entry that has
						// one.
						while (iterator.hasNext()) 
						{
							String hfValue = iterator.next();
							if (hfValue != null && hfValue.length() > 0) 
							{
								headerValue = hfValue;
								uri = Uri.parse(headerValue);
								break;
							}
						}
						if (uri != null) 
						{
							break;
						}
					 }
				 }
				 // With no usable Location the result stays null even though the status was 302.
				 if (uri != null) 
				 {
					 // A Location without a query gives an empty object.
					 JSONObject jsonObject = new JSONObject();
					 String[] querySet = uri.getQuery() == null ? new String[0] : uri.getQuery().split("&");
					 for ( String query : querySet) 
					 {
						 String[] nameVal = query.split("=");
						 String key = nameVal[0];
						 try 
						 {
							 jsonObject.accumulate(key, uri.getQueryParameter(key));
						 } catch (JSONException e) {
							 SnwNdkLog.e( "get Location data failed." + e.getMessage());
							 return null;
						 }
					 }
					result = jsonObject.toString();
				 }
				 break;
			 } else 
			 {
				InputStream is = null;
				InputStreamReader isr = null;
				BufferedReader br = null;
				try {
					is = request.getInputStream();
					// The body is decoded as UTF-8 whatever charset the reply declares.
					isr = new InputStreamReader(is, "UTF-8");
					br = new BufferedReader(isr);
					String line = null;
					StringBuilder sb = new StringBuilder();
					while ((line = br.readLine()) != null) 
					{
						// readLine drops line endings, so every line, the last included, gets
						// "\n": "a\r\nb" becomes "a\nb\n".
						sb.append(line).append(NEW_LINE);
					}
					result = sb.toString();
					break;
				} catch (FileNotFoundException e) 
				{
					// HttpURLConnection throws FileNotFoundException from getInputStream for error
					// statuses such as 404; the body counts as empty, not missing, so main keeps
					// the HTTP code.
					SnwNdkLog.d("StatusCode = " + httpStatusCode + ". read Response Data failed : " + e.getMessage());
					result = "";
				} catch (IOException e) 
				{
					// Other read failures leave result null, so main reports STATUS_API_ERROR over
					// the HTTP code already stored.
					SnwNdkLog.e("IO Exception. read Response Data failed : " + e.getMessage());
				} finally 
				{
					try {
						if (br != null) {
							br.close();
						}
						if (isr != null) {
							isr.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
					}
				}
				break;
			}
		}

		SnwNdkLog.d(String.format(Locale.getDefault(), "statusCode : %d, result : %s", httpStatusCode, (result != null)? result : "NULL"));

return result ;
	}

	/**
	 * Drops the guid pair and any piece without "="; the value is all after the first "=". A
	 * repeated key keeps its last value; e.g. "a=1&guid=g&b&s=x==" gives {a=1, s=x==}.
	 */
	private HashMap<String, String> getFormParamMap(String formParam) {
		HashMap<String, String> formParamMap = new HashMap<>();

		// Nested {...} values are first flattened to key[sub]=value pieces joined by "&", so the
		// split below sees only flat pairs.
		StringBuilder stringBuilder = splitForQueryString(new StringBuilder(), formParam, null);
		String[] queryStringList = stringBuilder.toString().split("&");

		for (String queryString : queryStringList) {
			String[] keyValMapList = queryString.split("=", 2);
			if ((keyValMapList.length == 2) && !(keyValMapList[0].equals("guid"))) {
				formParamMap.put(keyValMapList[0], keyValMapList[1]);
			}
		}

		return formParamMap;
	}

	/**
	 * get parameter appended by url query parameter style.
	 * @return url
	 */
private String appendParamAsQueryParameter() {

// Both the URL's own query and param pass through getUrlEncodedQueryParameter, so guid pairs and
// pieces without "=" are dropped from each.
Uri uri = Uri.parse(this.urlString);
StringBuilder sb = new StringBuilder();
boolean isAlreadyQuery = false;
String urlQueryParam = uri.getQuery();

if(urlQueryParam != null && ! urlQueryParam.isEmpty()) {
    sb.append("?");
    sb.append(getUrlEncodedQueryParameter(urlQueryParam));
isAlreadyQuery = true;
}

if(param != null && ! param.isEmpty()) {
    if (isAlreadyQuery) {
        sb.append("&");
    } else {
        sb.append("?");
    }
                sb.append(getUrlEncodedQueryParameter(param));
}
return String.format("%s://%s%s%s", uri.getScheme(), uri.getEncodedAuthority(), uri.getPath(), sb.toString() );
}

private void setHttpsSecurityLow(HttpsURLConnection request) {

    X509TrustManager empty = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    };

    SSLContext context = null ;
    try {
        context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{empty}, null);

    }catch (NoSuchAlgorithmException e) {
        SnwNdkLog.e("setHttpsSecurityLow failed : " + e.getMessage());
        return;

    }catch (KeyManagementException e) {
        SnwNdkLog.e("setHttpsSecurityLow failed : " + e.getMessage());
        return;
    }

    // ignore hostnameverify
    SSLSocketFactory sf = context.getSocketFactory();
    HttpsURLConnection.setDefaultHostnameVerifier( new HostnameVerifier() {
        public boolean verify(String host, SSLSession sess) {
            return true;
        }
    });
    request.setSSLSocketFactory(sf);
}

private void appendSb(StringBuilder sb, String str) {
    // Adds "&" only after the first piece: "a=1" then "b=2" gives "a=1&b=2".
    if (sb.length() > 0) {
        str = "&".concat(str);
        sb.append(str);
    } else {
        sb.append(str);
    }
}

/**
 * Appends every key=value found in param to sb; a braced value is parsed again with its key as the
 * prefix, so "a=1&u={n=x&m={z=2}}" yields "a=1&u[n]=x&u[m][z]=2".
 */
private StringBuilder splitForQueryString(StringBuilder sb, String param, String kStr) {
    // A key is a run without "=", "&" or braces; its value is either a run without "&" or braces,
    // or a greedy span from "{" to the last "}".
    Pattern pattern = Pattern.compile("[^=&\\{\\}]+=([^&\\{\\}]+|\\{.+\\})");

    Matcher matcher = pattern.matcher(param);
    while (matcher.find()) {
        String str = matcher.group();
        int index = str.indexOf("=");
        if (index != -1) {
            String key = str.substring(0, index);
            if (kStr != null) {
                key = String.format("%s[%s]", kStr, key);
            }
            String value = str.substring(index + 1);
            if (value.startsWith("{")) {
                // The greedy match may run over sibling blocks: the value ends at the brace that closes its
                // own, and matching goes on after that brace.
                int close = matcher.start(1);
                // Example: in "a={x=1}&b={y=2}" the group covers "{x=1}&b={y=2}"; depth reaches 0
                // at the "}" after 1, so the value is "x=1".
                for (int depth = 1; depth > 0 && close < matcher.end(1) - 1; ) {
                    char c = param.charAt(++close);
                    depth += c == '{' ? 1 : c == '}' ? -1 : 0;
                }
                value = param.substring(matcher.start(1) + 1, close);
                // region also resets the matcher, so the next find starts just after that closing
                // brace.
                matcher.region(close + 1, param.length());
                splitForQueryString(sb, value, key);
            } else {
                // Leaf values are appended raw; encoding happens later in
                // getUrlEncodedQueryParameter.
                String format = String.format("%s=%s", key, value);
                appendSb(sb, format);
            }
        }
    }
    return sb;
}


/**
 * Flattens and filters param through getFormParamMap, then Uri.Builder percent-encodes each key
 * and value: "u={n=a b}" gives "u%5Bn%5D=a%20b".
 */
private String getUrlEncodedQueryParameter(String param) {
    // parameter用にエンコード

    HashMap<String, String> formParamMap = getFormParamMap(param);
    Uri.Builder builder = new Uri.Builder();
    for (Map.Entry<String, String> formParam : formParamMap.entrySet()) {
        builder.appendQueryParameter(formParam.getKey(), formParam.getValue());
    }

    return builder.build().getEncodedQuery();
}

}
