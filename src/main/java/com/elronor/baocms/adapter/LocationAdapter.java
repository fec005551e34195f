/*
 * Lists cities in plain text rows, each showing the city name rather than the object's toString.
 */
package com.elronor.baocms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.model.CityInfos;

import java.util.ArrayList;

/**
 * @category 城市列表适配器
 */
public class LocationAdapter extends ArrayAdapter<CityInfos> {

	public LocationAdapter(Context context, ArrayList<CityInfos> list) {
		super(context, R.layout.adapter_text, list == null ? new ArrayList<CityInfos>() : list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes the root of the row layout is a TextView, which is the view
		// ArrayAdapter inflates and recycles here.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).getName());
		return view;
	}
}
