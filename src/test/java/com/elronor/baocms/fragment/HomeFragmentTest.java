/*
 * Drives MainActivity's home screen under Robolectric and checks what the home shows and which
 * page each tap opens. The site data arrives asynchronously, so each test first waits for content
 * to appear: startHome waits for hot-shop rows, and the offline test waits for the no-network
 * panel. Expected names, prices, counts and ids are fixed values of the home data the site serves.
 * assertOpens checks taps: it clicks a view, takes the next started intent, and compares that
 * intent's target class and, optionally, one string extra. Two tests make requests fail by
 * pointing http.proxyPort at a port whose socket has just been closed.
 */
package com.elronor.baocms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;
import com.elronor.baocms.activity.CloudActivity;
import com.elronor.baocms.activity.CommonFirstActivity;
import com.elronor.baocms.activity.CommunityActivity;
import com.elronor.baocms.activity.FunctionActivity;
import com.elronor.baocms.activity.LocationActivity;
import com.elronor.baocms.activity.LoginActivity;
import com.elronor.baocms.activity.MainActivity;
import com.elronor.baocms.activity.SearchActivity;
import com.elronor.baocms.activity.ShopActivity;
import com.elronor.baocms.activity.TuanActivity;
import com.elronor.baocms.activity.WebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

public class HomeFragmentTest extends AppTest {

    /**
     * Throws ClassCastException if the view with this id under root is not a TextView, and
     * NullPointerException if no such view exists.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Set by startHome, or directly by the offline test; view looks ids up in whatever activity it
     * holds.
     */
    MainActivity main;

    View view(int id) {
        return main.findViewById(id);
    }

    /**
     * The hot-shop list fills only after the home request answers, so no test asserts on the lists
     * before at least one row has been added.
     */
    void startHome() {
        main = start(MainActivity.class, null);
        final ViewGroup shops = (ViewGroup) view(R.id.ll_remen_item);
        waitFor(() -> shops.getChildCount() > 0);
    }

    /**
     * If the tap opened nothing, started is null and the check fails with a NullPointerException
     * rather than an assertion message. A null extra name checks the target class alone.
     */
    void assertOpens(View tapped, Class<?> page, String extra, String value) {
        tapped.performClick();
        Intent started = nextStarted();
        assertEquals(page.getName(), started.getComponent().getClassName());
        if (extra != null) {
            assertEquals(value, started.getStringExtra(extra));
        }
    }

    @Test
    public void homeShowsTheFirstOpenCitysContentFromTheSite() {
        startHome();
        ViewGroup shops = (ViewGroup) view(R.id.ll_remen_item);
        assertEquals(3, shops.getChildCount());
        assertEquals("全聚德烤鸭店", text(shops.getChildAt(0), R.id.tv_rm_item_name));
        assertEquals("稻香村糕点", text(shops.getChildAt(2), R.id.tv_rm_item_name));
        ViewGroup sales = (ViewGroup) view(R.id.ll_xianshi_item);
        assertEquals(2, sales.getChildCount());
        assertEquals("烤鸭双人套餐", text(sales.getChildAt(0), R.id.tv_item_name));
        assertEquals("¥199.0", text(sales.getChildAt(0), R.id.tv_item_price));
        assertEquals(3, ((GridView) view(R.id.home_cloud_gv)).getAdapter().getCount());
        assertEquals(3, ((GridView) view(R.id.home_tuijian_gv)).getAdapter().getCount());
    }

    /**
     * Dots mirror the banner page: the enabled dot is the current page's. idleFor runs the
     * main-looper tasks that fall due within three seconds, so the automatic advance happens
     * without waiting in real time.
     */
    @Test
    public void bannerHasADotPerAdAndAdvancesByItself() {
        startHome();
        ViewGroup dots = (ViewGroup) view(R.id.home_ad_point);
        ViewPager banner = (ViewPager) view(R.id.home_ad_vp);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isEnabled());
        assertFalse(dots.getChildAt(1).isEnabled());
        assertEquals(0, banner.getCurrentItem());

        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        int shown = banner.getCurrentItem();
        assertTrue(shown > 0);
        assertTrue(dots.getChildAt(shown).isEnabled());
        assertFalse(dots.getChildAt(0).isEnabled());
    }

    @Test
    public void functionsGoTenToAPageWithADotPerPage() {
        startHome();
        ViewPager functions = (ViewPager) view(R.id.home_function_vp);
        // eleven entries: a full page and a page for the last one
        assertEquals(2, functions.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) view(R.id.home_function_point)).getChildCount());
        // idle runs whatever the page change posted to the main looper before the second dot is
        // read.
        functions.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ViewGroup) view(R.id.home_function_point)).getChildAt(1).isEnabled());
        // The pager's second child is taken as page 2's grid, which holds 11 − 10 = 1 entry.
        GridView lastPage = (GridView) ((ViewGroup) functions).getChildAt(1);
        assertEquals(1, lastPage.getAdapter().getCount());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pullingDownLoadsTheHomeAgain() throws Exception {
        startHome();
        final ViewGroup shops = (ViewGroup) view(R.id.ll_remen_item);
        final View before = shops.getChildAt(0);
        // the pull gesture ends in the scroll view's refresh listener
        PullToRefreshScrollView scrollView = (PullToRefreshScrollView) view(R.id.scrollView);
        // The refresh listener is private to PullToRefreshBase, so it is read by reflection and
        // called directly instead of simulating the drag.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ScrollView>) listener.get(scrollView)).onRefresh(scrollView);
        // The rows are rebuilt rather than updated in place, so the wait ends only once there are
        // three rows again and the first is a new view object.
        waitFor(() -> shops.getChildCount() == 3 && shops.getChildAt(0) != before);

        // a pull whose request fails still ends the spinner, and the page stays
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        // In this library the argument is only the scroll flag, so this puts the view into the
        // refreshing state. The wait below can then pass only if the failed request's handling
        // ends that state.
        scrollView.setRefreshing(false);
        ((PullToRefreshBase.OnRefreshListener<ScrollView>) listener.get(scrollView)).onRefresh(scrollView);
        waitFor(() -> !scrollView.isRefreshing());
        assertEquals(3, shops.getChildCount());
    }

    @Test
    public void withoutNetworkThePanelShowsAndRefreshBringsThePageBack() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be given back once the offline start has been
        // checked.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        main = start(MainActivity.class, null);
        waitFor(() -> shown(view(R.id.no_network)));
        assertFalse(shown(view(R.id.scrollView)));
        // the channel pictures have nothing to open yet
        view(R.id.iv_a).performClick();
        assertNull(nextStarted());

        // Both the network and the site's port as proxy are restored before the refresh button
        // asks for the page again.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        System.setProperty("http.proxyPort", String.valueOf(site.port()));
        view(R.id.fresh).performClick();
        waitFor(() -> shown(view(R.id.scrollView)));
        assertFalse(shown(view(R.id.no_network)));
        assertEquals(3, ((ViewGroup) view(R.id.ll_remen_item)).getChildCount());
    }

    @Test
    public void everyTapOpensItsPage() {
        startHome();
        assertOpens(view(R.id.iv_a), CommonFirstActivity.class, "url", "/mobile/tuan/index.html");
        assertOpens(view(R.id.iv_d), CommonFirstActivity.class, "url", "/mobile/life/index.html");
        view(R.id.iv_e).performClick();
        assertNull(nextStarted());
        assertOpens(view(R.id.home_searchbox), SearchActivity.class, null, null);
        assertOpens(view(R.id.home_title_location), LocationActivity.class, null, null);
        assertOpens(view(R.id.home_title_sign), CommonFirstActivity.class, "url", "/mobile/sign/signed.html");
        assertOpens(view(R.id.home_myservice), CommunityActivity.class, "url", "/mobile/community/index.html");
        assertOpens(view(R.id.cloud_more), CommonFirstActivity.class, "url", "/mobile/cloud/index.html");
        assertOpens(view(R.id.tv_remen_more), CommonFirstActivity.class, "url", "/mobile/shop/index.html");
        View secondShop = ((ViewGroup) view(R.id.ll_remen_item)).getChildAt(1);
        assertOpens(secondShop, ShopActivity.class, "shop_id", "12");
        View firstSale = ((ViewGroup) view(R.id.ll_xianshi_item)).getChildAt(0);
        // Without a login, a flash sale leads to LoginActivity; aFlashSaleOpensTheDealOnceLoggedIn
        // covers the logged-in case.
        assertOpens(firstSale, LoginActivity.class, null, null);

        GridView recommended = (GridView) view(R.id.home_tuijian_gv);
        // performItemClick takes the view, position and id. Position 1 is the second recommended
        // shop, which carries shop_id 12.
        recommended.performItemClick(recommended.getChildAt(1), 1, 1);
        Intent recommendedShop = nextStarted();
        assertEquals(ShopActivity.class.getName(), recommendedShop.getComponent().getClassName());
        assertEquals("12", recommendedShop.getStringExtra("shop_id"));

        GridView cloud = (GridView) view(R.id.home_cloud_gv);
        cloud.performItemClick(cloud.getChildAt(2), 2, 2);
        Intent goods = nextStarted();
        assertEquals(CloudActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("203", goods.getStringExtra("goods_id"));

        ViewGroup banner = (ViewGroup) view(R.id.home_ad_vp);
        // The banner ad opens an absolute address, while the channel links above carry
        // site-relative paths.
        assertOpens(banner.getChildAt(0), WebActivity.class, "url", "http://www.shop.example/mobile/news/detail/1.html");
        // The second ad starts nothing and only shows a toast.
        banner.getChildAt(1).performClick();
        assertNull(nextStarted());
        assertEquals("相关活动敬请期待", ShadowToast.getTextOfLatestToast());

        GridView functions = (GridView) ((ViewGroup) view(R.id.home_function_vp)).getChildAt(0);
        // Position 7 on the first function page; its url extra is a route, not a page address.
        functions.performItemClick(functions.getChildAt(7), 7, 7);
        Intent function = nextStarted();
        assertEquals(FunctionActivity.class.getName(), function.getComponent().getClassName());
        assertEquals("post/index", function.getStringExtra("url"));
    }

    @Test
    public void aFlashSaleOpensTheDealOnceLoggedIn() {
        login("13800000001", "123456");
        // Any intent queued by the login is taken and dropped here, so the intent assertOpens
        // reads comes from the tap.
        nextStarted();
        startHome();
        View firstSale = ((ViewGroup) view(R.id.ll_xianshi_item)).getChildAt(0);
        assertOpens(firstSale, TuanActivity.class, "tuan_id", "101");
    }
}
