/*
 * Binds recommended shops from a list of HaoHuo to rows that open ShopActivity when tapped.
 * getView inflates adapter_tuijian once per recycled row and keeps its views in ViewHolder. It
 * fills the photo, name, tags, follower count and score. It also sets a click listener on the
 * row's RelativeLayout that passes the shop's id.
 */
package com.elronor.baocms.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.activity.ShopActivity;
import com.elronor.baocms.model.HaoHuo;
import com.elronor.baocms.utils.Utils;

import java.util.List;

public class TuiJianAdapter extends BaseAdapter {

	private Context context;
	List<HaoHuo> haohuo;
	private LayoutInflater mInflater;
	
	public TuiJianAdapter(Context context, List<HaoHuo> haohuo) {
		this.context = context;
		this.haohuo = haohuo;
		
		mInflater = LayoutInflater.from(context); 
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return haohuo == null ? 0 : haohuo.size();
	}

	@Override
	public Object getItem(int position) {
		return haohuo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();  
            // Passing the parent with attachToRoot false keeps the root layout parameters without
            // adding the row itself; ListView attaches it.
            convertView = mInflater.inflate(R.layout.adapter_tuijian, parent, false);
            holder.mRl = (RelativeLayout)convertView.findViewById(R.id.rl_tj);	
            holder.mPics = (ImageView)convertView.findViewById(R.id.iv_tj_item_image);	
            holder.mName = (TextView)convertView.findViewById(R.id.tv_tj_item_shopname);	
            holder.mLabel = (TextView)convertView.findViewById(R.id.tv_tj_item_shoplabel);	
            holder.mType = (TextView)convertView.findViewById(R.id.tv_tj_item_shoptype);	
            holder.mPrice = (TextView)convertView.findViewById(R.id.yuan_price);	
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();	
        }
        
        Utils.displayImage("http://www.shop.example/attachs/" + haohuo.get(position).photo,
				holder.mPics);
        
        holder.mName.setText(haohuo.get(position).shop_name);
        // The follower count has 人关注 appended, and the score has 已售 placed in front.
        holder.mType.setText(haohuo.get(position).fans_num+"人关注");
        holder.mLabel.setText(haohuo.get(position).tags);
        holder.mPrice.setText("已售"+haohuo.get(position).score);
        holder.mPrice.setPaintFlags(holder.mPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        
        // A new listener is set on every bind so that a recycled row opens the shop for the
        // position it now shows, not the one it was first built for.
        holder.mRl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The id is read from the list at click time, so a list changed in place after
				// binding decides which shop opens.
				String shop_id = haohuo.get(position).shop_id;
				Intent i = new Intent();
				i.setClass(context, ShopActivity.class);
				i.putExtra("shop_id", shop_id);
				context.startActivity(i);
			}
		});
		
		
		return convertView;
	}

	/**
	 * Cached row views, stored as the row's tag.
	 */
	private final class ViewHolder {
		private TextView mLabel;	
        private TextView mName;
        private ImageView mPics;
        private TextView mType;
        private TextView mPrice;
        private RelativeLayout mRl;
    }
	
}
