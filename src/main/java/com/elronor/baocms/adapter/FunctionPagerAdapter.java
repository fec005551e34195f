/*
 * Splits the shared Global.function list into pages of ten for a ViewPager and builds one
 * FunctionFragment per page.
 */
package com.elronor.baocms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elronor.baocms.fragment.FunctionFragment;
import com.elronor.baocms.model.FunctionInfos;
import com.elronor.baocms.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class FunctionPagerAdapter extends FragmentPagerAdapter {

	/**
	 * This field is static, so the page count from the most recently constructed adapter applies
	 * to every instance.
	 */
	private static int TCOUNT;

	public FunctionPagerAdapter(FragmentManager fm, int page) {
		super(fm);
		TCOUNT = page;
	}

	@Override
	public int getCount() {

		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// ten functions per page
		int size = Global.function.size() / 10;
		if (Global.function.size() % 10 > 0) {
			size++;
		}

		List<FunctionInfos> items = new ArrayList<FunctionInfos>();
		// Pages before the last take exactly ten items, and the last page takes whatever remains.
		// With 23 items there are 3 pages, and page 2 gets items 20 to 22.
		if (position < size - 1) {
			for (int i = (position) * 10; i < (position + 1) * 10; i++) {
				items.add(Global.function.get(i));
			}
		} else {
			for (int i = (position) * 10; i < Global.function.size(); i++) {
				items.add(Global.function.get(i));
			}

		}
		return new FunctionFragment(items);
	}

	

}
