package com.elronor.baocms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsTheBottomBarAndTheHomeTab() {
        MainActivity main = start(MainActivity.class, null);
        int[] labels = {R.id.txt_home, R.id.txt_category, R.id.txt_shopcart, R.id.txt_self, R.id.txt_more};
        String[] expected = {"首页", "抢购", "收藏", "我的", "更多"};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(expected[i], ((TextView) main.findViewById(labels[i])).getText().toString());
        }
        assertNotNull(main.findViewById(R.id.scrollView));
        assertNotNull(main.findViewById(R.id.home_ad_vp));
    }
}
