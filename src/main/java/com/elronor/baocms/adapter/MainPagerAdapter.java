/*
 * Supplies the four main tabs of a ViewPager. It creates a new fragment for positions 0 to 3 and
 * returns null for any other position.
 */
package com.elronor.baocms.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.elronor.baocms.fragment.AlarmFragment;
import com.elronor.baocms.fragment.HomeFragment;
import com.elronor.baocms.fragment.LoveFragment;
import com.elronor.baocms.fragment.MineFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private static int TCOUNT = 4;

	private FragmentManager fm;

	public MainPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	@Override
	public int getCount() {

		return TCOUNT;
	}

	private Fragment fragment;
	@Override
	public Fragment getItem(int position) {

		if (position == 0) {
			fragment = new HomeFragment();
			return fragment;
		} else if (position == 1) {
			fragment = new AlarmFragment();
			return fragment;
		}else if (position == 2) {
			fragment = new LoveFragment();
			return fragment;
		}  else if (position == 3) {
			fragment = new MineFragment();// 个人中心
			return fragment;

		} else {
			return null;
		}

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The tab at position 3 is removed from the FragmentManager outright, so getItem builds a
		// fresh MineFragment when that tab returns. The other tabs go to the superclass, which
		// detaches them and keeps their instances for reuse.
		if(position == 3) {
			fm.beginTransaction().remove((Fragment) object).commit();
		} else {
			super.destroyItem(container, position, object);
		}
	}
}
