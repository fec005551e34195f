/*
 * Tests the city chooser that is opened from the home screen's location title. openFromHome builds
 * MainActivity, waits for its shops, clicks the title, starts the activity that click requested
 * and waits for the city list to fill. The home controller is kept so that a test can pause and
 * resume the home afterwards. Assertions read the Global statics and the cookie store, which
 * AppTest resets before each test.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.BaoCMSApplication;
import com.elronor.baocms.R;
import com.elronor.baocms.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LocationActivityTest extends AppTest {

    ActivityController<MainActivity> home;
    LocationActivity location;

    String text(int id) {
        return ((TextView) location.findViewById(id)).getText().toString();
    }

    ListView openFromHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewGroup shops = (ViewGroup) home.get().findViewById(R.id.ll_remen_item);
        waitFor(() -> shops.getChildCount() > 0);
        home.get().findViewById(R.id.home_title_location).performClick();
        // nextStarted consumes the Intent the click started, so LocationActivity runs with the
        // extras the app gave it.
        location = start(LocationActivity.class, nextStarted());
        final ListView cities = (ListView) location.findViewById(R.id.location_city_lv);
        waitFor(() -> cities.getChildCount() > 0);
        return cities;
    }

    @Test
    public void listsTheOpenCitiesSortedWithUpToFourHotOnes() {
        // The name is set before the home starts, so the chooser's current-city label shows it.
        Global.city_name = "北京";
        ListView cities = openFromHome();
        assertEquals("北京", text(R.id.location_city));
        // With three open cities, three rows are expected in the order Beijing, Guangzhou,
        // Shanghai, and only three hot-city buttons show, so city_four stays hidden.
        assertEquals(3, cities.getChildCount());
        String[] sorted = {"北京", "广州", "上海"};
        for (int i = 0; i < sorted.length; i++) {
            assertEquals(sorted[i], ((TextView) cities.getChildAt(i)).getText().toString());
        }
        assertEquals("北京", text(R.id.city_first));
        assertEquals("上海", text(R.id.city_third));
        assertTrue(shown(location.findViewById(R.id.city_third)));
        assertFalse(shown(location.findViewById(R.id.city_four)));
        assertTrue(shown(location.findViewById(R.id.hot_city_ll)));
    }

    @Test
    public void changingCityReloadsTheHomeWithItsShops() {
        ListView cities = openFromHome();
        // Position 2 is the third row, the city the site gives id 2.
        cities.performItemClick(cities.getChildAt(2), 2, 2);
        waitFor(location::isFinishing);
        assertEquals("2", Global.city_id);
        assertEquals("上海", Global.city_name);
        assertTrue(Global.LOCATION_REFRESH);
        assertTrue(Global.Dingwei_Cookie.contains("city_id=2"));
        assertTrue(BaoCMSApplication.cookieStore.contains("PHPSESSID="));

        // Resuming the home must pick up the new city. The title changes, and the shop list is
        // waited on until it holds the two shops the site returns for that city.
        home.pause().resume();
        assertEquals("上海", ((TextView) home.get().findViewById(R.id.home_title_location_tv)).getText().toString());
        final ViewGroup shops = (ViewGroup) home.get().findViewById(R.id.ll_remen_item);
        waitFor(() -> shops.getChildCount() == 2);
        assertEquals("南翔小笼馆", ((TextView) shops.getChildAt(0).findViewById(R.id.tv_rm_item_name)).getText().toString());
    }

    @Test
    public void aHotCityChangesToTheCityItNames() {
        openFromHome();
        // Two hot-city clicks in a row, each waiting until Global.city_name matches the button's
        // text. The final id 4 is the city of the second button clicked.
        for (int button : new int[] {R.id.city_third, R.id.city_second}) {
            String named = text(button);
            location.findViewById(button).performClick();
            waitFor(() -> named.equals(Global.city_name));
        }
        assertEquals("4", Global.city_id);
    }
}
