/*
 * Binds shop records from a list of ShopInfos to ListView rows, showing photo, name, address,
 * review count and a short tag. Views are inflated from adapter_shop once and cached in ViewHolder
 * through the row tag, so recycled rows are refilled in place.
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
import com.elronor.baocms.model.ShopInfos;
import com.elronor.baocms.utils.Utils;

import java.util.List;

/**
 * @category 商家列表适配器 
 */
public class ShopAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	List<ShopInfos> list;
	
	public ShopAdapter(Context context,List<ShopInfos> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);  
    }
	
	@Override
	public int getCount() {
		// A null list counts as empty.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
        if (convertView == null) {
            holder=new ViewHolder();  
            convertView = mInflater.inflate(R.layout.adapter_shop, null);
            holder.mPics = (ImageView)convertView.findViewById(R.id.shop_pic);	
            holder.mTitle = (TextView)convertView.findViewById(R.id.shop_title);	
            holder.mAddress = (TextView)convertView.findViewById(R.id.shop_addr);	
            holder.mEvl = (TextView)convertView.findViewById(R.id.shop_evl);	
            holder.mTag = (TextView)convertView.findViewById(R.id.shop_tag);	
            holder.mBtn = (TextView)convertView.findViewById(R.id.shop_btn);	
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();	
        }
        
        holder.mAddress.setText(list.get(position).addr);
        // Photo paths are appended to the attachments base address before the image is displayed
        // through Utils.
        Utils.displayImage("http://www.shop.example/attachs/" + list.get(position).photo,
				holder.mPics);
        
        holder.mTitle.setText(list.get(position).shop_name);
        // The review count is followed by the fixed suffix, for example 12人已评价.
        holder.mEvl.setText(list.get(position).score_num+"人已评价");
        
        // Null and empty tags both hide the tag view; hiding matters on recycled rows that showed
        // a tag before.
        if(list.get(position).tags != null && !list.get(position).tags.equals("")){
        	holder.mTag.setVisibility(View.VISIBLE);
        	String tags = list.get(position).tags;
        	// Math.min keeps substring in range for one-character tags: "美食外卖" shows 美食, while "A"
        	// shows A.
        	holder.mTag.setText(tags.substring(0, Math.min(2, tags.length())));
        }else{
        	holder.mTag.setVisibility(View.GONE);
        }
        
       
        return convertView;
	}

    /**
     * Caches the row's child views so later binds can reuse them.
     */
    private final class ViewHolder {
    	private ImageView mPics;
        private TextView mTitle;	
        private TextView mAddress;
        private TextView mEvl;
        private TextView mTag;
        private TextView mBtn;
    }
}
