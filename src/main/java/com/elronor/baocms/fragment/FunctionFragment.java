/*
 * One page of home-screen function shortcuts shown as a grid. Each cell shows an item's photo and
 * title, and a tap opens FunctionActivity with that item's url. The item list is handed in through
 * the constructor and read by both the inner adapter and the tap handler.
 */
package com.elronor.baocms.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.activity.FunctionActivity;
import com.elronor.baocms.model.FunctionInfos;
import com.elronor.baocms.utils.Utils;

import java.util.List;

/**
 * 首页功能区的一页，最多十个入口
 */
public class FunctionFragment extends Fragment {

    /**
     * May be null, which shows an empty grid; grid positions index straight into this list.
     */
    private List<FunctionInfos> items;

    public FunctionFragment(List<FunctionInfos> items) {
        this.items = items;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of the layout is the GridView itself, so the inflated view is cast and returned
        // directly.
        GridView gridView = (GridView) inflater.inflate(R.layout.fragment_function, container, false);
        gridView.setAdapter(new FunctionAdapter());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                i.setClass(getActivity(), FunctionActivity.class);
                i.putExtra("url", items.get(position).url);
                startActivity(i);
            }
        });
        return gridView;
    }

    private class FunctionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are reused, and their child views are looked up again on each bind
            // because no holder is cached.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_function, parent, false);
            }
            // The photo file name is appended to the fixed attachment base address, as in the
            // cloud list.
            Utils.displayImage("http://www.shop.example/attachs/" + items.get(position).photo,
                    (ImageView) convertView.findViewById(R.id.function_pic));
            ((TextView) convertView.findViewById(R.id.function_title)).setText(items.get(position).title);
            return convertView;
        }
    }
}
