/*
 * Shows hot search keywords in plain text rows, taking each row's text from the item's keyword
 * field instead of its toString.
 */
package com.elronor.baocms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.model.MsgInfos;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 热门搜索关键字适配器
 */
public class KeywordAdapter extends ArrayAdapter<MsgInfos> {

	public KeywordAdapter(Context context, List<MsgInfos> list) {
		// A null list is replaced with an empty one, so the adapter always has a backing list.
		super(context, R.layout.adapter_text, list == null ? new ArrayList<MsgInfos>() : list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).keyword);
		return view;
	}
}
