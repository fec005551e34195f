/*
 * Tests the app's web-view pages. It covers which address each page loads, which cookies are
 * synced for that address, and how its WebViewClient handles phone links, own-site links,
 * other-site links, the back key and the cache mode. It also covers what the methods of the page's
 * jsObj bridge start. Two table-driven tests walk every page class with its extras and expected
 * values. The remaining tests cover moving between page levels through HtmlcallJava, the community
 * cookie, a session with no saved account, other-site pages, file picking and sharing.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;
import com.elronor.baocms.model.UserInfos;
import com.elronor.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class WebPagesTest extends AppTest {

    /**
     * The hosts are compared literally with loaded addresses and cookies; CITY_PORTAL and
     * CITYPORTAL differ only by the hyphen and are expected on different pages, so they are not
     * interchangeable.
     */
    static final String CITY_PORTAL = "http://www.city-portal.example";
    static final String CITYPORTAL = "http://www.cityportal.example";
    static final String CMS = "http://www.cms-portal.example";
    static final String PORTAL = "http://www.portal.example";
    static final String SHOP = "http://www.shop.example";

    /**
     * Every page under test keeps its WebView under first_web; the method is static so that other
     * tests, such as OrderPayActivityTest, can reach a page's web view.
     */
    static WebView web(Activity page) {
        return (WebView) page.findViewById(R.id.first_web);
    }

    /**
     * Finds the object registered as "jsObj" and matches method names with getDeclaredMethods,
     * which returns only methods declared by that class itself, so an inherited bridge method
     * counts as absent.
     */
    static boolean bridgeHas(WebView web, String method) {
        for (java.lang.reflect.Method m : shadowOf(web).getJavascriptInterface("jsObj").getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes the next started intent, checks its component, and checks the extra only when extra is
     * non-null; it fails with a NullPointerException if nothing was started.
     */
    void assertStarted(Class<?> type, String extra, String value) {
        Intent started = nextStarted();
        assertEquals(type.getName(), started.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, started.getStringExtra(extra));
        }
    }

    /** Logs in and changes city, so that both the login cookie and the city cookie exist. */
    void loginInACity() {
        // After login, choosing a city leaves both the login cookie and the city cookie in place.
        login("13800000001", "123456");
        LocationActivity location = start(LocationActivity.class, null);
        // The city list fills after the screen opens, so the test waits for a row before clicking
        // city_first.
        waitFor(() -> ((android.widget.ListView) location.findViewById(R.id.location_city_lv)).getChildCount() > 0);
        location.findViewById(R.id.city_first).performClick();
        waitFor(location::isFinishing);
        // Discards the intent the city change started, so the test's own nextStarted calls see
        // only the pages' intents.
        nextStarted();
    }

    @Test
    public void everyPageLoadsItsAddressWithItsCookieAndWorksWithItsBridge() throws Exception {
        loginInACity();
        // The cookie saved with the account; each of its pairs must appear among the cookies
        // synced for a page that takes a login.
        String login = UserInfos.getInstance().loadAccount().cookie;
        // page, its extras, the address it loads, the cookie synced for it, the page its links open
        Object[][] pages = {
                {CommonFirstActivity.class, new String[] {"url", "/mobile/sign/signed.html"}, CITY_PORTAL + "/mobile/sign/signed.html", login, CommonSecondActivity.class},
                {CommonSecondActivity.class, new String[] {"url", "/m/2.html", "before_url", "/m/1.html"}, SHOP + "/m/2.html", login, CommonThirdActivity.class},
                {CommonThirdActivity.class, new String[] {"url", "/m/3.html", "before_url", "/m/1.html"}, CITYPORTAL + "/m/3.html", login, CommonFourActivity.class},
                {CommonFourActivity.class, new String[] {"url", "/m/4.html", "before_url", "/m/1.html"}, CMS + "/m/4.html", login, CommonFiveActivity.class},
                {CommonFiveActivity.class, new String[] {"url", "/m/5.html", "before_url", "/m/1.html"}, CMS + "/m/5.html", login, CommonSixActivity.class},
                {CommonSixActivity.class, new String[] {"url", "/m/6.html", "before_url", "/m/1.html"}, PORTAL + "/m/6.html", login, CommonSevenActivity.class},
                {CommonSevenActivity.class, new String[] {"url", "/m/7.html", "before_url", "/m/1.html"}, SHOP + "/m/7.html", login, CommonEightActivity.class},
                {CommonEightActivity.class, new String[] {"url", "/m/8.html", "before_url", "/m/1.html"}, CMS + "/m/8.html", login, CommonNineActivity.class},
                {CommonNineActivity.class, new String[] {"url", "/m/9.html", "before_url", "/m/1.html"}, CMS + "/m/9.html", login, CommonTenActivity.class},
                {CommonTenActivity.class, new String[] {"url", "/m/10.html", "before_url", "/m/1.html"}, PORTAL + "/m/10.html", login, CommonTenActivity.class},
                {CloudActivity.class, new String[] {"goods_id", "201"}, CMS + "/mobile/cloud/detail/goods_id/201.html", null, CommonFirstActivity.class},
                {ShopActivity.class, new String[] {"shop_id", "11"}, PORTAL + "/mobile/shop/detail/shop_id/11.html", null, CommonFirstActivity.class},
                {TuanActivity.class, new String[] {"tuan_id", "101"}, PORTAL + "/mobile/tuan/detail/tuan_id/101.html", null, CommonFirstActivity.class},
                {FunctionActivity.class, new String[] {"url", "life/index"}, CITYPORTAL + "/mobile/life/index.html", login, CommonFirstActivity.class},
                {CommunityActivity.class, new String[] {"url", "/mobile/community/index.html"}, CITYPORTAL + "/mobile/community/index.html", login, CommunityActivity.class},
                {MessageActivity.class, new String[] {"url", "/mcenter/message/index.html"}, SHOP + "/mcenter/message/index.html", login, CommonFirstActivity.class},
                {WebActivity.class, new String[] {"url", SHOP + "/mobile/news/detail/1.html"}, SHOP + "/mobile/news/detail/1.html", null, null},
        };
        // Each row holds the class, its extras as key/value pairs, the expected address, the login
        // cookie or null to skip the cookie check, and the class its links open or null to skip
        // the bridge checks.
        for (Object[] row : pages) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) row[0];
            String name = type.getSimpleName();
            // Clearing all cookies first makes each row's cookie check depend only on what that
            // page synced when it started.
            CookieManager.getInstance().removeAllCookies(null);
            Activity page = start(type, intent(type, (String[]) row[1]));
            WebView web = web(page);
            String address = (String) row[2];
            // The class name is the assertion message, so a failure names the row.
            assertEquals(name, address, shadowOf(web).getLastLoadedUrl());
            if (row[3] != null) {
                String synced = CookieManager.getInstance().getCookie(address);
                // Pairs are checked one by one with contains. A saved cookie of "a=1; b=2" passes
                // if "a=1" and "b=2" both appear anywhere in the synced cookies, whatever their
                // order or any extra pairs.
                for (String pair : ((String) row[3]).split("; ")) {
                    assertTrue(name + " " + pair, synced.contains(pair));
                }
            }

            // The title reported to the WebChromeClient must appear in web_name.
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面" + name);
            assertEquals(name, "页面" + name, ((TextView) page.findViewById(R.id.web_name)).getText().toString());
            // The latest dialog is taken before the page finishes. After onPageFinished and a
            // second of main-looper time it must no longer be showing; having no dialog at all
            // also passes.
            Dialog loading = ShadowDialog.getLatestDialog();
            shadowOf(web).getWebViewClient().onPageFinished(web, address);
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            assertFalse(name, loading != null && loading.isShowing());

            // WebActivity has no next-level class, so it skips the bridge checks.
            if (row[4] == null) {
                continue;
            }
            // With "undefined" as the second argument, HtmlcallJava opens the next-level page with
            // the path as its "url" extra. CommonTenActivity opens another CommonTenActivity, and
            // CommunityActivity opens another CommunityActivity.
            js(web, "HtmlcallJava", "/mobile/next.html", "undefined");
            assertStarted((Class<?>) row[4], "url", "/mobile/next.html");
            // goLogin and go_pay are exercised only on pages whose bridge declares them.
            if (bridgeHas(web, "goLogin")) {
                js(web, "goLogin");
                assertStarted(LoginActivity.class, null, null);
            }
            if (bridgeHas(web, "go_pay")) {
                // The four go_pay arguments must land in the order_id, mustMoney, orderDetailUrl
                // and type extras in that order.
                js(web, "go_pay", "1001", "25.50", "/mcenter/order/detail/order_id/1001.html", "goods");
                Intent pay = nextStarted();
                assertEquals(name, OrderPayActivity.class.getName(), pay.getComponent().getClassName());
                assertEquals("1001", pay.getStringExtra("order_id"));
                assertEquals("25.50", pay.getStringExtra("mustMoney"));
                assertEquals("/mcenter/order/detail/order_id/1001.html", pay.getStringExtra("orderDetailUrl"));
                assertEquals("goods", pay.getStringExtra("type"));
                // go_recharge also opens OrderPayActivity, with type "money".
                js(web, "go_recharge", "1003", "50.00", "/mcenter/money/index.html", "money");
                assertStarted(OrderPayActivity.class, "type", "money");
            }
        }
    }

    @Test
    public void theBridgeWalksBackAndForthBetweenLevels() {
        CommonFirstActivity first = start(CommonFirstActivity.class, intent(CommonFirstActivity.class, "url", "/mobile/a.html"));
        // The second-level page receives the first page's path as before_url.
        js(web(first), "HtmlcallJava", "/mobile/b.html", "undefined");
        Intent second = nextStarted();
        assertEquals("/mobile/a.html", second.getStringExtra("before_url"));
        assertFalse(first.isFinishing());
        // Asking the first page for its own path closes it.
        js(web(first), "HtmlcallJava", "/mobile/a.html", "undefined");
        assertTrue(first.isFinishing());

        CommonSecondActivity page = start(CommonSecondActivity.class, second);
        // Asking the second page for its before_url path closes it and starts nothing, which is a
        // step back one level.
        js(web(page), "HtmlcallJava", "/mobile/a.html", "undefined");
        assertTrue(page.isFinishing());
        assertNull(nextStarted());
        CommonFourActivity four = start(CommonFourActivity.class, intent(CommonFourActivity.class, "url", "/m/4.html", "before_url", "/m/1.html"));
        // The "refresh" argument closes the page and sets Global.SHOPCART_REFRESH, the same flag
        // later tests set by hand before pause and resume.
        js(web(four), "HtmlcallJava", "/m/5.html", "refresh");
        assertTrue(four.isFinishing());
        assertTrue(Global.SHOPCART_REFRESH);
    }

    @Test
    public void aPagesCommunityCookieLeadsTheCommunityPageToTheMembersCommunity() {
        login("13800000001", "123456");
        CommonFirstActivity first = start(CommonFirstActivity.class, intent(CommonFirstActivity.class, "url", "/mobile/community/join.html"));
        String address = CITY_PORTAL + "/mobile/community/join.html";
        // The cookie is set for the page's address as the site would set it. onPageFinished then
        // copies community_id into the saved account cookie.
        CookieManager.getInstance().setCookie(address, "community_id=7");
        shadowOf(web(first)).getWebViewClient().onPageFinished(web(first), address);
        assertTrue(UserInfos.getInstance().loadAccount().cookie.contains("community_id=7"));

        CommunityActivity community = start(CommunityActivity.class, intent(CommunityActivity.class, "url", "/mobile/community/index.html"));
        WebView web = web(community);
        // Starting the community page syncs the token cookie for the detail address built from
        // community_id 7.
        assertTrue(CookieManager.getInstance().getCookie(CITYPORTAL + "/mobile/community/detail/community_id/7.html").contains("BAOCMS_TOKEN="));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的小区");
        TextView change = (TextView) community.findViewById(R.id.web_change);
        // Once the title arrives, the change button is shown.
        assertTrue(shown(change));
        js(web, "HtmlcallJava", "/mobile/community/news.html", "undefined");
        assertStarted(CommonFirstActivity.class, "url", "/mobile/community/news.html");
        change.performClick();
        // Clicking change loads the change address for the community page's host and hides the
        // button.
        assertEquals(CITYPORTAL + "/mobile/community/index/change/1.html", shadowOf(web).getLastLoadedUrl());
        assertFalse(shown(change));
    }

    @Test
    public void linksDialOnlyWithPermissionAndLeaveTheSiteAsEachPageSays() {
        CommonFirstActivity first = start(CommonFirstActivity.class, intent(CommonFirstActivity.class, "url", "/mobile/shop/index.html"));
        WebView web = web(first);
        // Without CALL_PHONE a tel: link starts nothing. Once the permission is granted, the same
        // link starts ACTION_DIAL with the link as its data.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        assertNull(nextStarted());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // A CITY_PORTAL link is loaded in the same web view, while another host's link opens
        // WebActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CITY_PORTAL + "/mobile/shop/detail/1.html");
        assertEquals(CITY_PORTAL + "/mobile/shop/detail/1.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x.html");
        assertStarted(WebActivity.class, "url", "http://other.example/x.html");

        CommonThirdActivity third = start(CommonThirdActivity.class, intent(CommonThirdActivity.class, "url", "/m/3.html", "before_url", "/m/1.html"));
        // CommonThirdActivity sends another host's link to an ACTION_VIEW intent instead of
        // WebActivity.
        shadowOf(web(third)).getWebViewClient().shouldOverrideUrlLoading(web(third), "http://other.example/y.html");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://other.example/y.html", browser.getDataString());
    }

    @Test
    public void everyPageDialsKeepsOtherSitesOutGoesBackOnePageAndLoadsFresh() {
        login("13800000001", "123456");
        // Discards whatever the login started, so the first intent read in the loop is the
        // dialer's.
        nextStarted();
        // With the permission granted up front, every row can expect ACTION_DIAL.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // page, its extras, a link of its own site
        Object[][] pages = {
                {CommonFirstActivity.class, new String[] {"url", "/m/1.html"}, CITY_PORTAL + "/m/x.html"},
                {CommonSecondActivity.class, new String[] {"url", "/m/2.html", "before_url", "/m/1.html"}, SHOP + "/m/x.html"},
                {CommonThirdActivity.class, new String[] {"url", "/m/3.html", "before_url", "/m/1.html"}, CITYPORTAL + "/m/x.html"},
                {CommonFourActivity.class, new String[] {"url", "/m/4.html", "before_url", "/m/1.html"}, CMS + "/m/x.html"},
                {CommonFiveActivity.class, new String[] {"url", "/m/5.html", "before_url", "/m/1.html"}, CMS + "/m/x.html"},
                {CommonSixActivity.class, new String[] {"url", "/m/6.html", "before_url", "/m/1.html"}, PORTAL + "/m/x.html"},
                {CommonSevenActivity.class, new String[] {"url", "/m/7.html", "before_url", "/m/1.html"}, SHOP + "/m/x.html"},
                {CommonEightActivity.class, new String[] {"url", "/m/8.html", "before_url", "/m/1.html"}, CMS + "/m/x.html"},
                {CommonNineActivity.class, new String[] {"url", "/m/9.html", "before_url", "/m/1.html"}, CMS + "/m/x.html"},
                {CommonTenActivity.class, new String[] {"url", "/m/10.html", "before_url", "/m/1.html"}, PORTAL + "/m/x.html"},
                {CloudActivity.class, new String[] {"goods_id", "201"}, CMS + "/m/x.html"},
                {ShopActivity.class, new String[] {"shop_id", "11"}, PORTAL + "/m/x.html"},
                {TuanActivity.class, new String[] {"tuan_id", "101"}, PORTAL + "/m/x.html"},
                {FunctionActivity.class, new String[] {"url", "life/index"}, CITYPORTAL + "/m/x.html"},
                {CommunityActivity.class, new String[] {"url", "/mobile/community/index.html"}, CITYPORTAL + "/m/x.html"},
                {MessageActivity.class, new String[] {"url", "/mcenter/message/index.html"}, SHOP + "/m/x.html"},
        };
        for (Object[] row : pages) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) row[0];
            String name = type.getSimpleName();
            WebView web = web(start(type, intent(type, (String[]) row[1])));
            WebViewClient client = shadowOf(web).getWebViewClient();
            // a phone number opens the dialer, where the person decides to call
            client.shouldOverrideUrlLoading(web, "tel:10086");
            Intent dial = nextStarted();
            assertEquals(name, Intent.ACTION_DIAL, dial.getAction());
            assertEquals(name, "tel:10086", dial.getDataString());
            // the site's own links stay in the page with the bridge, other sites' leave it
            client.shouldOverrideUrlLoading(web, (String) row[2]);
            // An own-site link becomes the last loaded address.
            assertEquals(name, row[2], shadowOf(web).getLastLoadedUrl());
            client.shouldOverrideUrlLoading(web, "http://other.example/x.html");
            // After the other-site link, the last loaded address is still the own-site one, which
            // proves the web view did not load it.
            assertEquals(name, row[2], shadowOf(web).getLastLoadedUrl());
            Intent out = nextStarted();
            // Pages differ in how they send a link out: either an intent carrying it as data or
            // one carrying it as the "url" extra. The check accepts both.
            assertEquals(name, "http://other.example/x.html", out.getData() != null ? out.getDataString() : out.getStringExtra("url"));
            // one press of back, down and up, goes back one page
            shadowOf(web).setCanGoBack(true);
            // View has no public getter for its key listener, so it is read from the private
            // mListenerInfo holder by reflection.
            View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
            back.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            back.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            // The down and the up together must produce exactly one goBack.
            assertEquals(name, 1, shadowOf(web).getGoBackInvocations());
            // Pages must not be set to prefer cached content.
            assertNotEquals(name, WebSettings.LOAD_CACHE_ELSE_NETWORK, web.getSettings().getCacheMode());
        }
    }

    @Test
    public void aSessionWithoutASavedAccountStillReachesThePages() {
        // a refused login leaves the site's cookie in Global.Cookie and saves no account
        login("13800000001", "wrong");
        // This session string must be a substring of the cookies synced for each page below.
        String session = Global.Cookie;
        assertNotNull(session);
        assertFalse(UserInfos.getInstance().isExist());
        Object[][] pages = {
                {MessageActivity.class, new String[] {"url", "/mcenter/message/index.html"}, SHOP + "/mcenter/message/index.html"},
                {CommunityActivity.class, new String[] {"url", "/mobile/community/index.html"}, CITYPORTAL + "/mobile/community/index.html"},
                {CommonSecondActivity.class, new String[] {"url", "/m/2.html", "before_url", "/m/1.html"}, SHOP + "/m/2.html"},
                {CommonThirdActivity.class, new String[] {"url", "/m/3.html", "before_url", "/m/1.html"}, CITYPORTAL + "/m/3.html"},
        };
        for (Object[] row : pages) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) row[0];
            String address = (String) row[2];
            // The controller is kept so the page can be paused and resumed later.
            ActivityController<? extends Activity> page = Robolectric.buildActivity(type, intent(type, (String[]) row[1])).setup();
            assertEquals(type.getSimpleName(), address, shadowOf(web(page.get())).getLastLoadedUrl());
            assertTrue(type.getSimpleName(), CookieManager.getInstance().getCookie(address).contains(session));
            // back from a page that asked for a refresh
            CookieManager.getInstance().removeAllCookies(null);
            Global.SHOPCART_REFRESH = true;
            page.pause().resume();
            // With the cookies cleared and the refresh flag set, resume has to sync the session
            // again.
            assertTrue(type.getSimpleName(), CookieManager.getInstance().getCookie(address).contains(session));
        }
    }

    @Test
    public void anOtherSitesPageMovesOnSharesAndReloadsItsOwnAddress() {
        login("13800000001", "123456");
        nextStarted();
        String address = "http://other.example/a.html";
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent(WebActivity.class, "url", address)).setup();
        WebView web = web(controller.get());
        // Returning false lets the web view load another link on the same other site by itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/b.html"));
        controller.get().findViewById(R.id.web_share).performClick();
        // Sharing passes the page's original address.
        assertStarted(ShareActivity.class, "url", address);
        Global.SHOPCART_REFRESH = true;
        controller.pause().resume();
        // A resume with the refresh flag set reloads the original address.
        assertEquals(address, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void thePickedFileReachesThePage() {
        CommonFirstActivity first = start(CommonFirstActivity.class, intent(CommonFirstActivity.class, "url", "/mcenter/info.html"));
        // A one-element array gives the anonymous callback a place to store the result from an
        // effectively final variable.
        final Uri[][] received = new Uri[1][];
        shadowOf(web(first)).getWebChromeClient().onShowFileChooser(web(first), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received[0] = value;
            }
        }, null);
        // Showing the file chooser starts an ACTION_CHOOSER activity for a result.
        Intent chooser = shadowOf(first).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri picked = Uri.parse("content://media/images/5");
        // A RESULT_OK result with a data uri reaches the callback as a one-element array holding
        // that uri.
        shadowOf(first).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(received[0]);
        assertEquals(picked, received[0][0]);
    }

    @Test
    public void shareButtonsHandTheSystemOneText() {
        CommonFirstActivity first = start(CommonFirstActivity.class, intent(CommonFirstActivity.class, "url", "/mobile/tuan/index.html"));
        WebView web = web(first);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "团购");
        // getContent sets the text used as the share body.
        js(web, "getContent", "今日团购");
        first.findViewById(R.id.web_share).performClick();
        Intent share = nextStarted();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(CITY_PORTAL + "/mobile/tuan/index.html", share.getStringExtra("url"));

        ShareActivity sharing = start(ShareActivity.class, share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the page title, the content and the absolute address, joined by
        // newlines.
        assertEquals("团购\n今日团购\n" + CITY_PORTAL + "/mobile/tuan/index.html", send.getStringExtra(Intent.EXTRA_TEXT));
        // ShareActivity finishes as soon as it has handed off the chooser.
        assertTrue(sharing.isFinishing());

        // app_share_content replaces the title and content, and its relative url is made absolute
        // on CITY_PORTAL.
        js(web, "app_share_content", "{\"title\":\"烤鸭\",\"content\":\"双人套餐\",\"url\":\"/mobile/tuan/detail/101.html\"}");
        first.findViewById(R.id.web_share).performClick();
        share = nextStarted();
        assertEquals("烤鸭", share.getStringExtra("title"));
        assertEquals("双人套餐", share.getStringExtra("content"));
        assertEquals(CITY_PORTAL + "/mobile/tuan/detail/101.html", share.getStringExtra("url"));

        FunctionActivity function = start(FunctionActivity.class, intent(FunctionActivity.class, "url", "life/index"));
        function.findViewById(R.id.web_share).performClick();
        // FunctionActivity shares the address it built from "life/index" on CITYPORTAL.
        assertStarted(ShareActivity.class, "url", CITYPORTAL + "/mobile/life/index.html");
    }
}
