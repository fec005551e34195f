/*
 * List adapter for cloud-purchase entries: each row shows the item's photo, title and participant
 * count. Rows are recycled through a ViewHolder kept in the view's tag, so child lookups run once
 * per inflated view.
 */
package com.elronor.baocms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.model.CloudInfos;
import com.elronor.baocms.utils.Utils;

import java.util.List;

/**
 * @category 首页云购适配器
 */
public class CloudAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	List<CloudInfos> list;

	public CloudAdapter(Context context, List<CloudInfos> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_cloud, parent, false);
			holder.mPics = (ImageView) convertView.findViewById(R.id.cloud_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.cloud_title);
			holder.mJoin = (TextView) convertView.findViewById(R.id.cloud_join);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// photo holds a relative file name that is appended to a fixed attachment base address;
		// the image loader fetches it asynchronously.
		Utils.displayImage("http://www.shop.example/attachs/" + list.get(position).photo, holder.mPics);
		holder.mTitle.setText(list.get(position).title);
		// join is shown with a participant suffix, so 15 becomes 15人参与.
		holder.mJoin.setText(list.get(position).join + "人参与");
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPics;
		private TextView mTitle;
		private TextView mJoin;
	}
}
