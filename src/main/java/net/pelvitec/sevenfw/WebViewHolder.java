/*
 * Lazily created single instance holding the web view request state: web type, animation type,
 * URL, retry URL and a pending flag. Each value is set and read on its own with no checks, and
 * both URL setters log the new value. The instance is created on the first getInstance call and
 * kept for the life of the process.
 */
package net.pelvitec.sevenfw;

public class WebViewHolder {

    private static WebViewHolder instance = null;

    /**
     * Both types stay null until set, so readers must handle null; the URL strings start empty
     * instead.
     */
    private CustomRootWebView.WebType webType = null;
    private CustomRootWebView.AnimeType animeType = null;

    private String url = "";
    private String retryUrl = "";
    /**
     * Written by setPending; this class has no getter for it.
     */
    private boolean pending = false;

    private WebViewHolder() {
    }

    public static WebViewHolder getInstance() {
        if (instance == null) {
            instance = new WebViewHolder();
        }

        return instance;
    }

    public CustomRootWebView.AnimeType getAnimeType() {
        return animeType;
    }

    public String getRetryUrl() {
        return retryUrl;
    }

    public CustomRootWebView.WebType getWebType() {
        return webType;
    }

    public String getUrl() {
        return url;
    }

    public void setAnimeType(CustomRootWebView.AnimeType animeType) {
        this.animeType = animeType;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setRetryUrl(String retryUrl) {
        this.retryUrl = retryUrl;
        Debug.Logger.log("WebViewHolder#setRetryUrl : " + retryUrl);
    }

    public void setWebType(CustomRootWebView.WebType webType) {
        this.webType = webType;
    }

    public void setUrl(String url) {
        this.url = url;
        Debug.Logger.log("WebViewHolder#setUrl : " + url);
    }
}
