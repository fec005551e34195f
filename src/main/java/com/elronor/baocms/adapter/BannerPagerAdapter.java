/*
 * Pages banner images in a ViewPager and opens a web page when one is tapped. adList and urllist
 * are matched by index, so urllist needs an entry for every image. A banner whose address is an
 * empty string shows a coming-soon toast instead of launching WebActivity.
 */
package com.elronor.baocms.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elronor.baocms.activity.WebActivity;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

	private List<ImageView> adList;

	private Context context;

	private List<String> urllist;

	public BannerPagerAdapter(Context context, List<ImageView> adList,
			List<String> urllist) {
		this.context = context;
		this.adList = adList;
		this.urllist = urllist;
	}

	@Override
	public int getCount() {
		return adList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		container.addView(adList.get(position));
		adList.get(position).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = urllist.get(position);
				// An empty string marks a banner that has no page yet.
				if (url.equals("")) {
					Toast.makeText(context, "相关活动敬请期待", Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent();
					i.setClass(context, WebActivity.class);
					i.putExtra("url", url);
					context.startActivity(i);
				}
			}
		});

		return adList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
