/*
 * Tests the main screen's five bottom tabs and the list rows built from its home data. The tabs
 * share one ViewPager, and tabPage finds a tab's WebView inside the pager child at the given
 * index. Tests that need later lifecycle steps keep the ActivityController, so they can pause and
 * resume the screen or deliver a new Intent to it. The checks cover the pager position, the
 * activities started, the message badge and the Global flags.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;
import com.elronor.baocms.adapter.EleAdapter;
import com.elronor.baocms.adapter.ShopAdapter;
import com.elronor.baocms.model.BaoCmsInfo;
import com.elronor.baocms.model.MsgInfos;
import com.elronor.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    MainActivity main;

    View view(int id) {
        return main.findViewById(id);
    }

    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    ViewPager pager() {
        return (ViewPager) view(R.id.viewPager);
    }

    /** The page of a tab: the WebView in it. */
    WebView tabPage(int position) {
        return (WebView) ((ViewGroup) pager().getChildAt(position)).findViewById(R.id.first_web);
    }

    @Test
    public void launcherShowsTheBottomBarAndTheHomeTab() {
        main = start(MainActivity.class, null);
        // The labels are checked in bar order: home, flash sale, favourites, mine and more.
        int[] labels = {R.id.txt_home, R.id.txt_category, R.id.txt_shopcart, R.id.txt_self, R.id.txt_more};
        String[] expected = {"首页", "抢购", "收藏", "我的", "更多"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(expected[i], ((TextView) view(labels[i])).getText().toString());
        }
        assertNotNull(view(R.id.scrollView));
        assertNotNull(view(R.id.home_ad_vp));
    }

    @Test
    public void flashSaleTabListsTheCitysDealsAndItsMoreLeadsThere() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Clicking the flash-sale tab moves the pager to page 1 at once. Its deal list fills after
        // the site answers, so the test waits for an adapter and two rows.
        view(R.id.category_page).performClick();
        assertEquals(1, pager().getCurrentItem());
        final ListView deals = (ListView) main.findViewById(R.id.alarm_lv);
        waitFor(() -> deals.getAdapter() != null && deals.getChildCount() == 2);
        assertEquals("涮肉四人餐", text(deals.getChildAt(1), R.id.tuan_title));
        // Tapping a deal while logged out opens the login screen.
        deals.performItemClick(deals.getChildAt(0), 0, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        view(R.id.home_page).performClick();
        waitFor(() -> ((ViewGroup) view(R.id.ll_xianshi_item)).getChildCount() > 0);
        // tv_xianshi_more starts MainActivity again. Passing that Intent to the running screen
        // with newIntent must select page 1 and leave Global.goQiangGou false.
        view(R.id.tv_xianshi_more).performClick();
        Intent again = nextStarted();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        controller.newIntent(again);
        assertEquals(1, pager().getCurrentItem());
        assertFalse(Global.goQiangGou);
    }

    @Test
    public void favouritesTabNeedsALoginThenShowsItsPageWithTheLoginCookie() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // While logged out, the favourites tab starts login and the pager stays on page 0.
        view(R.id.shopcart_page).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(0, pager().getCurrentItem());

        login("13800000001", "123456");
        String url = "http://www.shop.example/mcenter/favorites/index.html";
        // After login the screen is paused and resumed before the tab is tried again. The tab then
        // loads its page in the WebView at index 2, and CookieManager must hold the login token
        // for that address.
        controller.pause().resume();
        view(R.id.shopcart_page).performClick();
        assertEquals(2, pager().getCurrentItem());
        assertEquals(url, shadowOf(tabPage(2)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("BAOCMS_TOKEN=" + Global.token));
    }

    @Test
    public void mineTabShowsTheMemberCentreAndItsLoginComesBackToIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        view(R.id.self_page).performClick();
        assertEquals(3, pager().getCurrentItem());
        WebView page = tabPage(3);
        // This tab loads its page even though no login has happened yet.
        assertEquals("http://www.shop.example/mcenter/index.html", shadowOf(page).getLastLoadedUrl());

        // js calls the page's jsObj bridge by reflection. goLogin opens the login screen, and
        // after login MainActivity is started, which on newIntent returns to page 3.
        js(page, "goLogin");
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // Switching to home first makes the return to page 3 observable.
        view(R.id.home_page).performClick();
        login("13800000001", "123456");
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        controller.newIntent(back);
        assertEquals(3, pager().getCurrentItem());

        // HtmlcallJava with a path opens CommonFirstActivity, carrying that path as its url extra.
        js(page, "HtmlcallJava", "/mcenter/order/index.html", "undefined");
        Intent next = nextStarted();
        assertEquals(CommonFirstActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/mcenter/order/index.html", next.getStringExtra("url"));
    }

    @Test
    public void morePopUpOpensMessagesAndSettings() {
        main = start(MainActivity.class, null);
        view(R.id.more_page).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The message entry starts MessageActivity with the message-centre path and closes the
        // pop-up, as PopWindow.onClick does.
        pop.getContentView().findViewById(R.id.pop_message).performClick();
        Intent messages = nextStarted();
        assertEquals(MessageActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("/mcenter/message/index.html", messages.getStringExtra("url"));
        assertFalse(pop.isShowing());

        // A second click on more shows the pop-up again, and the latest pop-up window is read for
        // its settings entry.
        view(R.id.more_page).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_set).performClick();
        assertEquals(SetActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void badgeShowsTheMembersUnreadMessages() {
        // The first member has two unread messages at the site, so the badge shows 2. After
        // logging in as the second member and resuming, the badge must hide.
        login("13800000001", "123456");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        final TextView badge = (TextView) view(R.id.msg_num);
        waitFor(() -> shown(badge));
        assertEquals("2", badge.getText().toString());

        login("13800000002", "123456");
        controller.pause().resume();
        waitFor(() -> !shown(badge));
    }

    @Test
    public void backTwiceWithinTwoSecondsCloses() {
        main = start(MainActivity.class, null);
        // The first back press only warns with a toast, and a second press right after it closes
        // the screen.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void shopAndTakeawayRowsRenderAShop() {
        main = start(MainActivity.class, null);
        // Waits until the home data is stored in BaoCmsInfo, then builds rows from that stored
        // data with the adapters directly.
        waitFor(() -> BaoCmsInfo.getInstance().isExist());
        MsgInfos home = BaoCmsInfo.getInstance().loadAccount();

        // getView with no convertView and no parent inflates a fresh row for item 0.
        View shop = new ShopAdapter(main, home.shop).getView(0, null, null);
        assertEquals("全聚德烤鸭店", text(shop, R.id.shop_title));
        assertEquals("前门大街30号", text(shop, R.id.shop_addr));
        assertEquals("88人已评价", text(shop, R.id.shop_evl));
        assertEquals("烤鸭", text(shop, R.id.shop_tag));

        View ele = new EleAdapter(main, home.ele).getView(0, null, null);
        assertEquals("全聚德烤鸭店外卖", text(ele, R.id.ele_title));
        assertEquals("本店消费30.0元立减", text(ele, R.id.ele_cost));
        assertEquals("配送费：¥5.0", text(ele, R.id.ele_fee));
        assertTrue(shown(ele.findViewById(R.id.ele_new)));
        assertFalse(shown(ele.findViewById(R.id.ele_fan)));
        // amounts come in cents: the cents are kept
        home.ele.get(0).full_money = "2550";
        home.ele.get(0).new_money = "150";
        home.ele.get(0).since_money = "1550";
        home.ele.get(0).logistics = "250";
        ele = new EleAdapter(main, home.ele).getView(0, null, null);
        assertEquals("本店消费25.5元立减", text(ele, R.id.ele_cost));
        assertEquals("1.5", text(ele, R.id.ele_sub_price));
        assertEquals("15.5", text(ele, R.id.ele_price));
        assertEquals("配送费：¥2.5", text(ele, R.id.ele_fee));
    }
}
