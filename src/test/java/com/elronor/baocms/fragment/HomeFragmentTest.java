package com.elronor.baocms.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elronor.baocms.AppTest;
import com.elronor.baocms.R;
import com.elronor.baocms.activity.MainActivity;

import org.junit.Test;

public class HomeFragmentTest extends AppTest {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    MainActivity main;

    MainActivity startHome() {
        main = start(MainActivity.class, null);
        final LinearLayout shops = (LinearLayout) main.findViewById(R.id.ll_remen_item);
        waitFor(() -> shops.getChildCount() > 0);
        return main;
    }

    @Test
    public void homeShowsTheFirstOpenCitysContentFromTheSite() {
        startHome();
        ViewGroup shops = (ViewGroup) main.findViewById(R.id.ll_remen_item);
        assertEquals(3, shops.getChildCount());
        assertEquals("全聚德烤鸭店", text(shops.getChildAt(0), R.id.tv_rm_item_name));
        assertEquals("稻香村糕点", text(shops.getChildAt(2), R.id.tv_rm_item_name));
        ViewGroup sales = (ViewGroup) main.findViewById(R.id.ll_xianshi_item);
        assertEquals(2, sales.getChildCount());
        assertEquals("烤鸭双人套餐", text(sales.getChildAt(0), R.id.tv_item_name));
    }
}
