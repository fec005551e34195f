/*
 * Tests the search screen as it is opened from the home screen's search box. A tap on a hot
 * keyword and a typed search both end by starting an activity whose "url" extra is a keyword path.
 * The section in that path follows the type chosen in the search_business dialog, and the default
 * type is shops. openFromHome sets the search field, so it must run before searchFor.
 */
package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppTest {

    SearchActivity search;

    SearchActivity openFromHome() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.home_searchbox).performClick();
        // The search screen is started from the intent MainActivity launched for the search box
        // click.
        search = start(SearchActivity.class, nextStarted());
        return search;
    }

    /**
     * Fills search_search, clicks search_searchbtn and returns the "url" extra of the next started
     * intent; it fails with a NullPointerException if nothing was started.
     */
    String searchFor(String text) {
        ((EditText) search.findViewById(R.id.search_search)).setText(text);
        search.findViewById(R.id.search_searchbtn).performClick();
        return nextStarted().getStringExtra("url");
    }

    @Test
    public void hotKeywordsOpenTheirTypesSearch() {
        openFromHome();
        final GridView keywords = (GridView) search.findViewById(R.id.search_keyword);
        // The keywords arrive after the screen opens, so the test waits until all seven cells
        // exist before reading them.
        waitFor(() -> keywords.getChildCount() == 7);
        assertEquals("烤鸭", ((TextView) keywords.getChildAt(0)).getText().toString());
        String[] expected = {"/mobile/shop/index/keyword/烤鸭.html", "/mobile/shop/index/keyword/火锅.html",
                "/mobile/tuan/index/keyword/双人套餐.html", "/mobile/life/index/keyword/家政.html",
                "/mobile/mall/index/keyword/手机.html", "/mobile/tuan/index/keyword/电影.html",
                "/mobile/tuan/index/keyword/KTV.html"};
        for (int i = 0; i < expected.length; i++) {
            // Clicks each cell with its position used as both position and id; every click must
            // start one activity, or the next iteration would read the wrong intent.
            keywords.performItemClick(keywords.getChildAt(i), i, i);
            assertEquals(expected[i], nextStarted().getStringExtra("url"));
        }
    }

    @Test
    public void searchGoesToTheChosenTypeShopsFirst() {
        openFromHome();
        // No type chosen yet, so a typed keyword goes to the shop section.
        assertEquals("/mobile/shop/index/keyword/烤鸭.html", searchFor("烤鸭"));

        search.findViewById(R.id.search_business).performClick();
        Dialog types = ShadowDialog.getLatestDialog();
        // The dialog's content view holds one list whose four children are the type rows, in the
        // order they are clicked below.
        ViewGroup rows = (ViewGroup) types.findViewById(android.R.id.content);
        ViewGroup list = (ViewGroup) rows.getChildAt(0);
        assertEquals(4, list.getChildCount());
        // Row 1 turns the button label into 团购 and sends searches to the tuan section.
        list.getChildAt(1).performClick();
        // Choosing a row also closes the dialog.
        assertFalse(types.isShowing());
        assertEquals("团购", ((TextView) search.findViewById(R.id.search_business)).getText().toString());
        assertEquals("/mobile/tuan/index/keyword/烤鸭.html", searchFor("烤鸭"));

        search.findViewById(R.id.search_business).performClick();
        ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
                .getChildAt(3).performClick();
        assertEquals("商城", ((TextView) search.findViewById(R.id.search_business)).getText().toString());
        assertEquals("/mobile/mall/index/keyword/手机.html", searchFor("手机"));
    }
}
