/*
 * Drives the web and overlay UI that sevenActivity shows for the engine: the portal WebView, HTML
 * dialogs, alert dialogs, the loading screen, the wait indicator and screen cover, the text field
 * and text textures. Each test gets a fresh, fully started app and stops it afterwards. Views are
 * found by walking the decor view tree (shown and one). Page loads are waited for by polling the
 * main looper, since the web view loads from its own thread. Engine traffic is checked with
 * assertCalls as an ordered match of exact entries after a mark.
 */
package net.pelvitec.sevenfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import jp.sammynet.next.ort.a0001.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web-view portal, HTML dialogs, dialogs, loading and wait UI, text field and text textures, each
 * started from the running app by the sevenActivity method the engine calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebUiTest {

    private AppStart start;
    private sevenActivity a;

    @Before
    public void launch() {
        start = AppStart.launch();
        start.allowAll();
        a = start.activity();
    }

    @After
    public void leave() {
        // Stops the app so the next test's launch starts clean.
        start.stop();
    }

    @Test
    public void portalPageLoadsMovesAndCloses() throws Exception {
        a.setWebViewLoginInfo("https://portal.test/login", "portal.test", "u1", "s1");
        // Setting the login info puts a next_uid cookie on the login URL.
        assertTrue(CookieManager.getInstance().getCookie("https://portal.test/login").contains("next_uid=u1"));

        long mark = AppStart.engineMark();
        // The query is appended after "?", giving the URL awaited next.
        a.startWebView("https://portal.test/news", "id=7", CustomRootWebView.WebType.WEB_TYPE_PACHI_GAB_BANNER.ordinal(), 0);
        WebView page = awaitLoaded("https://portal.test/news?id=7");
        // The shadow WebView does not run its client's callbacks, so the test calls them to drive
        // the start and finish notifications.
        shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        start.idle();
        // Order: the request check, the current URL, then the finished load.
        assertCalls(mark, "sevenActivity.nativeShouldStartLoadWithRequest \"https://portal.test/news?id=7\"",
                "sevenActivity.nativeSetNowUrl \"https://portal.test/news?id=7\"", "sevenActivity.nativeWebViewDidFinishLoad");

        a.callJavaScript("refresh()");
        // A script is run by loading it as a javascript: URL.
        assertEquals("javascript:refresh()", shadowOf(page).getLastLoadedUrl());
        a.setPosX_WebView(40);
        start.idle();
        // The position change is posted, so it shows only after idle().
        assertEquals(40f, one(CustomRootWebView.class).getX(), 0f);

        mark = AppStart.engineMark();
        a.goneWebView();
        start.idle();
        assertEquals(View.GONE, one(CustomRootWebView.class).getVisibility());
        a.visibleWebView();
        start.idle();
        assertEquals(View.VISIBLE, one(CustomRootWebView.class).getVisibility());
        // Hiding the page makes the engine start animating and showing it again stops the
        // animation, in that order.
        assertCalls(mark, "sevenActivity.nativeStartAnimation", "sevenActivity.nativeStopAnimation");

        a.retryWebView("https://portal.test/retry");
        awaitLoaded("https://portal.test/retry");
        // A null query loads the URL as given.
        a.loadWebView("https://portal.test/other", null);
        awaitLoaded("https://portal.test/other");
        // a reload under the wait dialog takes the dialog away once the page is in
        a.showWaitDialog();
        a.reloadWebView();
        // A reload keeps the same WebView and reloads the holder's current URL.
        assertEquals(page, awaitLoaded(WebViewHolder.getInstance().getUrl()));
        // The wait indicator stays up while the reload is running.
        assertNotNull(a.findViewById(R.id.indicatorImageView));
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        start.idle();
        // The finished callback takes the wait dialog away.
        assertEquals(null, a.findViewById(R.id.indicatorImageView));

        a.finishWebView();
        start.idle();
        // Finishing removes the portal view from the window.
        assertTrue(shown(CustomRootWebView.class).isEmpty());
    }

    @Test
    public void aNewPageReplacesTheLiveOne() throws Exception {
        a.startWebView("https://portal.test/one", null, 1, 0);
        WebView first = awaitLoaded("https://portal.test/one");
        long mark = AppStart.engineMark();
        a.startWebView("https://portal.test/two", null, 1, 0);
        WebView second = awaitLoaded("https://portal.test/two");
        // A second start builds a new WebView instead of reusing the live one.
        assertTrue(first != second);
        // The engine is told to clear its dialog stack when a page is replaced.
        assertCalls(mark, "sevenActivity.nativeClearDialogStack");
    }

    @Test
    public void aSlidingPageSlidesOutAndCloses() throws Exception {
        a.startWebView("https://portal.test/slide", null, 1, CustomRootWebView.AnimeType.WEB_ANIME_TYPE_RIGHT.ordinal());
        awaitLoaded("https://portal.test/slide");
        // One second of looper time lets the slide-in finish before the close starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        a.finishWebView();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The view is removed only after the slide-out has run.
        assertTrue(shown(CustomRootWebView.class).isEmpty());
    }

    @Test
    public void linksInThePageFollowTheUrlRules() throws Exception {
        a.setWebViewLoginInfo("https://portal.test/login", "portal.test", "u1", "s1");
        a.startWebView("https://portal.test/news", null, 1, 0);
        WebView page = awaitLoaded("https://portal.test/news");
        WebViewClient client = shadowOf(page).getWebViewClient();

        // custom pages get is_normal=1; the page loaded is the rewritten one, and the WebView does not go on to the original
        long mark = AppStart.engineMark();
        // true means the WebView does not load "/top" itself: the client loads "/top/?is_normal=1"
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(page, "https://portal.test/top"));
        assertEquals("https://portal.test/top/?is_normal=1", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://portal.test/top/?is_normal=1", WebViewHolder.getInstance().getUrl());
        // The retry URL remains the page that was shown before the link.
        assertEquals("https://portal.test/news", WebViewHolder.getInstance().getRetryUrl());
        assertCalls(mark, "sevenActivity.nativeShouldStartLoadWithRequest \"https://portal.test/top\"",
                "sevenActivity.nativeConnectedInWebView");

        assertTrue(client.shouldOverrideUrlLoading(page, "https://portal.test/list?offer=flg&model_res_type=num"));
        // offer=flg becomes offer=0 and model_res_type=num loses its value.
        assertEquals("https://portal.test/list?offer=0&model_res_type=", shadowOf(page).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(page, "https://portal.test/app?portal_app_ver=0"));
        // portal_app_ver=0 is replaced by the app version, a dot, the portal version without its
        // dots, and a closing dot, so version 1.0.0 starts the value with "1.0.0.".
        assertEquals("https://portal.test/app?portal_app_ver=" + a.getVersion() + "."
                + a.getPortalVersion().replace(".", "") + ".", shadowOf(page).getLastLoadedUrl());

        // seven:// goes to the engine, cacheclear:// clears and reloads, an ad redirect opens the browser
        mark = AppStart.engineMark();
        assertTrue(client.shouldOverrideUrlLoading(page, "seven://seven/?p=1"));
        assertCalls(mark, "sevenActivity.nativeSetUrlScheme null \"seven://seven/?p=1\"");
        assertTrue(client.shouldOverrideUrlLoading(page, "cacheclear://"));
        assertTrue(shadowOf(page).wasClearCacheCalled());
        assertEquals(1, shadowOf(page).getReloadInvocations());
        String ad = "https://noahweb.noahapps.jp/adredirect?id=3";
        // An ad redirect link goes to the browser as an ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(page, ad));
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ad, browser.getDataString());
        // The page itself does not move: its last loaded URL is still the rewritten one from
        // above.
        assertEquals("https://portal.test/app?portal_app_ver=" + a.getVersion() + "."
                + a.getPortalVersion().replace(".", "") + ".", shadowOf(page).getLastLoadedUrl());

        // Basic auth is answered with the HTTP layer's credentials for the login domain only
        HttpConnection.basicId = "user";
        HttpConnection.basicPass = "pass";
        List<String> given = new ArrayList<>();
        HttpAuthHandler auth = authHandler(given);
        client.onReceivedHttpAuthRequest(page, auth, "portal.test", "portal");
        client.onReceivedHttpAuthRequest(page, auth, "other.test", "portal");
        // Only the login domain, portal.test, gets the credentials; any other host is cancelled.
        assertEquals(Arrays.asList("user:pass", "cancel"), given);
    }

    private static HttpAuthHandler authHandler(List<String> given) {
        // Records each answer as "user:password" or "cancel", in call order.
        return new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given.add(user + ":" + password);
            }

            @Override
            public void cancel() {
                given.add("cancel");
            }
        };
    }

    @Test
    public void htmlDialogsAndMyPlayData() throws Exception {
        long mark = AppStart.engineMark();
        a.setHtmlDialogView("<a href=\"seven://close\">close</a>", 2);
        start.idle();
        WebView html = (WebView) one(CustomRootWebView.class).getWebView();
        // The dialog's HTML goes in through loadDataWithBaseURL, not a URL load.
        assertEquals("<a href=\"seven://close\">close</a>", shadowOf(html).getLastLoadDataWithBaseURL().data);
        WebViewClient client = shadowOf(html).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(html, "seven://close"));
        assertTrue(client.shouldOverrideUrlLoading(html, "https://portal.test/elsewhere"));
        // Neither link is loaded by the WebView; both only reach the engine.
        assertEquals(null, shadowOf(html).getLastLoadedUrl());
        assertCalls(mark, "sevenActivity.nativeEventCustomScheme \"seven://close\"",
                "sevenActivity.nativeShouldStartLoadWithRequest \"https://portal.test/elsewhere\"");
        // no login domain is set: a host asking for basic auth gets no credentials
        List<String> given = new ArrayList<>();
        client.onReceivedHttpAuthRequest(html, authHandler(given), "portal.test", "portal");
        // No login info was set in this test, so even portal.test is cancelled.
        assertEquals(Arrays.asList("cancel"), given);
        a.closeHtmlDialogView();
        start.idle();
        assertTrue(shown(CustomRootWebView.class).isEmpty());

        // over a page, the dialog is a second WebView; closing it leaves the page
        a.startWebView("https://portal.test/news", null, 1, 0);
        WebView page = awaitLoaded("https://portal.test/news");
        a.setHtmlDialogView("<p>over</p>", 2);
        start.idle();
        ViewGroup waitLayout = one(CustomRootWebView.class).findViewById(R.id.waitLayout);
        // Over a page, the dialog WebView is placed in the portal's waitLayout.
        assertEquals("<p>over</p>", shadowOf((WebView) waitLayout.getChildAt(0)).getLastLoadDataWithBaseURL().data);
        a.closeHtmlDialogView();
        start.idle();
        assertEquals(0, waitLayout.getChildCount());
        // Closing the dialog empties waitLayout and leaves the page's own WebView in place.
        assertEquals(page, one(CustomRootWebView.class).getWebView());
        a.finishWebView();
        start.idle();

        mark = AppStart.engineMark();
        a.startMyPlayData(0);
        start.idle();
        // Opening My Play Data asks the engine to initialise its data first.
        assertCalls(mark, "sevenActivity.nativeInitMyPlayData");
        a.setMyPlayData("<p>my data</p>");
        WebView data = (WebView) one(CustomRootWebView.class).getWebView();
        // The data arrives later as HTML and loads into the portal view's WebView.
        assertEquals("<p>my data</p>", shadowOf(data).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void portalModeShowsItsHtmlDialogsAgain() throws Exception {
        // A static flag, restored in finally so that later tests see the default.
        SevenApplication.portalEnabled = true;
        try {
            // the view and its dialog view are kept and shown again: while live, and after a close
            for (String html : new String[] {"<p>one</p>", "<p>two</p>", "<p>three</p>", "close", "<p>four</p>"}) {
                if (html.equals("close")) {
                    a.closeHtmlDialogView();
                } else {
                    a.setHtmlDialogView(html, 2);
                }
                start.idle();
            }
            ViewGroup waitLayout = one(CustomRootWebView.class).findViewById(R.id.waitLayout);
            // Only one dialog WebView is left in waitLayout, holding the latest HTML.
            assertEquals(1, waitLayout.getChildCount());
            assertEquals("<p>four</p>", shadowOf((WebView) waitLayout.getChildAt(0)).getLastLoadDataWithBaseURL().data);
        } finally {
            SevenApplication.portalEnabled = false;
        }
    }

    @Test
    public void backKeyAsksThenEndsTheApp() throws Exception {
        // Kept outside the loop so that the final check starts from the mark of the second round.
        long mark = 0;
        // the first answer is No: the app stays and the engine hears the dialog is gone; then Yes
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            mark = AppStart.engineMark();
            // A full back-key press, down then up, brings up the end confirmation.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            start.idle();
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(confirm.isShowing());
            assertFalse(a.isFinishing());
            confirm.getButton(button).performClick();
            start.idle();
            // The engine hears the dialog appear (true) and go (false) on either answer.
            assertCalls(mark, "sevenActivity.nativeShowingEndDialog true", "sevenActivity.nativeShowingEndDialog false");
        }
        // The app finishes only after Yes, possibly after the looper has run.
        await(() -> a.isFinishing());
        // Finishing also reaches the engine.
        assertCalls(mark, "sevenActivity.nativeFinish");
    }

    @Test
    public void engineDialogsAnswerThroughTheirButtons() throws Exception {
        long mark = AppStart.engineMark();
        // The engine can open the same end confirmation directly.
        a.callShowEndDialog();
        start.idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        start.idle();
        assertFalse(confirm.isShowing());
        assertFalse(a.isFinishing());
        assertCalls(mark, "sevenActivity.nativeShowingEndDialog true", "sevenActivity.nativeShowingEndDialog false");

        final List<String> pressed = new ArrayList<>();
        // The buttons map in order to positive, negative and neutral; a null listener is allowed.
        a.showDialog("Title", "Message", new sevenActivity.DialogButton[] {
            new sevenActivity.DialogButton("Yes", (d, which) -> pressed.add("yes")),
            new sevenActivity.DialogButton("No", (d, which) -> pressed.add("no")),
            new sevenActivity.DialogButton("Later", null)});
        start.idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        start.idle();
        // Only the pressed button's listener ran.
        assertEquals(Arrays.asList("no"), pressed);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void customLinkOpensInTheBrowserAfterConfirm() throws Exception {
        String link = "https://shop.test/item?id=5";
        // A custom link arrives as an intent extra.
        start.controller.newIntent(new Intent().putExtra("custom_link_url", link));
        start.idle();
        assertEquals(link, a.getCustomURLString());
        // The getter hands out the link once, then an empty string.
        assertEquals("", a.getCustomURLString());

        a.pushmodal();
        start.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start.idle();
        String url = a.geturlOpen();
        assertEquals(link, url);
        // geturlOpen also hands its value out once.
        assertEquals("", a.geturlOpen());
        a.startExternalBrowser(url);
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());

        // after clearCustomURL a confirmed dialog opens nothing
        a.clearCustomURL();
        a.pushmodal();
        start.idle();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        start.idle();
        // After clearCustomURL a confirmed modal leaves nothing to open.
        assertEquals("", a.geturlOpen());
    }

    @Test
    public void loadingScreenWaitDialogIndicatorAndCover() throws Exception {
        a.addTipsMessage("First tip");
        a.addTipsMessage("Second tip");
        // Two tips are queued before the screen is shown; the first one is displayed.
        a.showLoadingScreen(20f, 30f);
        start.idle();
        LoadingScreenView loading = one(LoadingScreenView.class);
        View game = one(WebViewLayout.class);
        // The loading screen covers the game layout exactly: same left edge, width and height.
        assertEquals(game.getLeft(), loading.getLeft());
        assertEquals(game.getWidth(), loading.getWidth());
        assertEquals(game.getHeight(), loading.getHeight());
        TextView tip = loading.findViewById(R.id.tips_text);
        assertEquals("First tip", tip.getText().toString());
        assertEquals("Now Loading.", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
        // A touch on the tips area moves on to the next tip.
        loading.findViewById(R.id.tips_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("Second tip", tip.getText().toString());
        a.removeLoadingScreen();
        start.idle();
        assertTrue(shown(LoadingScreenView.class).isEmpty());

        // showWaitDialog returns 0 here.
        assertEquals(0, a.showWaitDialog());
        start.idle();
        assertNotNull(a.findViewById(R.id.indicatorImageView));
        a.hideWaitDialog(0);
        start.idle();
        assertEquals(null, a.findViewById(R.id.indicatorImageView));

        // a second indicator replaces the first
        a.setIndicator(10, 20);
        a.setIndicator(30, 40);
        start.idle();
        // Setting an indicator again replaces the first, so only one ProgressBar is shown.
        assertEquals(1, shown(ProgressBar.class).size());
        a.removeIndicator();
        start.idle();
        assertTrue(shown(ProgressBar.class).isEmpty());

        long mark = AppStart.engineMark();
        a.screenCoverON();
        // The cover appears at once, without running the looper.
        assertNotNull(a.findViewById(R.id.screen_cover));
        a.screenCoverOFF();
        start.idle();
        // Turning it off is delayed: the cover is still there after idle() and gone once 1 s of
        // looper time has passed.
        assertNotNull(a.findViewById(R.id.screen_cover));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, a.findViewById(R.id.screen_cover));
        // The engine hears the flag go on and then off.
        assertCalls(mark, "sevenActivity.nativeSetScreenCoverFlag true", "sevenActivity.nativeSetScreenCoverFlag false");
    }

    @Test
    public void loadingScreenWithoutTipsStillShows() {
        a.showLoadingScreen(20f, 30f);
        start.idle();
        LoadingScreenView loading = one(LoadingScreenView.class);
        assertEquals("Now Loading.", ((TextView) loading.findViewById(R.id.loading_text)).getText().toString());
        // With no tips queued, the tip text stays empty and the screen still shows.
        assertEquals("", ((TextView) loading.findViewById(R.id.tips_text)).getText().toString());
    }

    @Test
    public void textFieldSendsItsTextToTheEngine() throws Exception {
        a.showTextField();
        start.idle();
        EditText field = a.findViewById(R.id.TextField);
        field.setText("hello seven");
        long mark = AppStart.engineMark();
        ((Button) a.findViewById(R.id.EnterBtn)).performClick();
        start.idle();
        // Enter sends the field's text to the engine and removes the field.
        assertCalls(mark, "sevenActivity.textFieldCallback \"hello seven\"");
        assertEquals(null, a.findViewById(R.id.TextField));

        // the engine can also take the field away
        a.showTextField();
        start.idle();
        assertNotNull(a.findViewById(R.id.TextField));
        a.hideTextField();
        start.idle();
        assertEquals(null, a.findViewById(R.id.TextField));
    }

    @Test
    public void stringTexturesHaveTheMeasuredSizeAndColour() {
        Bitmap two = a.createStringTexture("Seven\nPortal game", 255, 255, 255, 255, 24);
        // The width is that of the wider line, "Portal game".
        assertEquals((int) a.getStringWidth("Portal game", 24), two.getWidth());
        // The height is two line heights, one for each line.
        assertEquals(2 * (int) a.getStringHeight(24), two.getHeight());

        // the float form takes red, green, blue, alpha: opaque red draws red pixels
        Bitmap red = a.createStringTexture("HHHH", 1f, 0f, 0f, 1f, 40);
        int inked = 0;
        for (int x = 0; x < red.getWidth(); x++) {
            for (int y = 0; y < red.getHeight(); y++) {
                int c = red.getPixel(x, y);
                // Only fully opaque pixels are checked, since glyph edges are blended.
                if (Color.alpha(c) == 255) {
                    assertEquals(Color.RED, c);
                    inked++;
                }
            }
        }
        // At least one pixel was inked, so the loop did not pass on an empty bitmap.
        assertTrue(inked > 0);
    }

    /** Waits until the page WebView of the portal has loaded url; returns it. */
    private WebView awaitLoaded(String url) throws InterruptedException {
        // Waits for a single portal view whose WebView last loaded exactly url.
        await(() -> !shown(CustomRootWebView.class).isEmpty()
                && url.equals(shadowOf((WebView) one(CustomRootWebView.class).getWebView()).getLastLoadedUrl()));
        return (WebView) one(CustomRootWebView.class).getWebView();
    }

    /** The web view loads from its own thread: runs the main looper until the condition holds (5 s at most). */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about 5 s in all; the assertion after the loop fails if the
        // condition never came true.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            start.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends View> T one(Class<T> type) {
        List<T> views = shown(type);
        // Fails, naming the view type, when none or more than one is shown.
        assertEquals(type.getSimpleName(), 1, views.size());
        return views.get(0);
    }

    private <T extends View> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        // Searches the whole window from the decor view.
        collect(a.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first, parent before children, so results follow view-tree order.
     */
    private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    /** Asserts that the engine stand-in got these calls, in this order, since the mark. */
    private static void assertCalls(long mark, String... expected) throws Exception {
        // Unlike StartTest, each entry must match the expected text exactly, and each must come
        // after the previous match.
        List<String> calls = AppStart.engineCalls(mark);
        int at = -1;
        for (String call : expected) {
            int next = at + 1;
            while (next < calls.size() && !calls.get(next).equals(call)) {
                next++;
            }
            assertTrue(call + " after line " + at + " in " + calls, next < calls.size());
            at = next;
        }
    }
}
