package net.pelvitec.sevenfw;

public class WebViewHolder {

    /**
     * One shared holder created lazily on first getInstance call.
     */
    private static WebViewHolder instance = null;

    private CustomRootWebView.WebType loadListener = null;
    private CustomRootWebView.AnimeType errorListener = null;

    /**
     * The URL fields start as empty strings, so their getters return null only after being set to
     * null.
     */
    private String url = "";
    private String retryUrl = "";
    private boolean pending = false;

    private WebViewHolder() {
    }

    public static WebViewHolder getInstance() {
        if (instance == null) {
            instance = new WebViewHolder();
        }

        return instance;
    }

    public CustomRootWebView.AnimeType getErrorListener() {
        return errorListener;
    }

    public String getRetryUrl() {
        return retryUrl;
    }

    public CustomRootWebView.WebType getLoadListener() {
        return loadListener;
    }

    public String getUrl() {
        return url;
    }

    public void setErrorListener(CustomRootWebView.AnimeType errorListener) {
        this.errorListener = errorListener;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /**
     * The value is logged on every set.
     */
    public void setRetryUrl(String retryUrl) {
        this.retryUrl = retryUrl;
        Debug.Logger.log("WebViewHolder#setRetryUrl : " + retryUrl);
    }

    public void setLoadListener(CustomRootWebView.WebType loadListener) {
        this.loadListener = loadListener;
    }

    public void setUrl(String url) {
        this.url = url;
        Debug.Logger.log("WebViewHolder#setUrl : " + url);
    }
}
