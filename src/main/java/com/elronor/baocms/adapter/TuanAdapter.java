/*
 * Binds group-buy deal records from a list of TuanInfos to ListView rows. Each row shows a photo,
 * title, sold count, end date, current price, struck-through original price and a count. Rows are
 * inflated from adapter_tuan once and reused through the ViewHolder stored as the row tag.
 */
package com.elronor.baocms.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elronor.baocms.R;
import com.elronor.baocms.model.TuanInfos;
import com.elronor.baocms.utils.Utils;

import java.util.List;

/**
 * @category 团购上架列表适配器 
 */
public class TuanAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	List<TuanInfos> list;
	
	public TuanAdapter(Context context,List<TuanInfos> list) {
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
            convertView = mInflater.inflate(R.layout.adapter_tuan, null);
            holder.mPics = (ImageView)convertView.findViewById(R.id.tuan_pic);	
            holder.mTitle = (TextView)convertView.findViewById(R.id.tuan_title);	
            holder.mSales = (TextView)convertView.findViewById(R.id.tuan_sale);	
            holder.mPrice = (TextView)convertView.findViewById(R.id.tuan_price);	
            holder.mOldPrice = (TextView)convertView.findViewById(R.id.tuan_old_price);	
            holder.mTips = (TextView)convertView.findViewById(R.id.tuan_status_tip);	
            holder.mTxt = (TextView)convertView.findViewById(R.id.tuan_status_txt);	
            holder.mNum = (TextView)convertView.findViewById(R.id.tuan_status_num);	
            holder.mTuan = (TextView)convertView.findViewById(R.id.tuan_end);	
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();	
        }
        
        Utils.displayImage("http://www.shop.example/attachs/" + list.get(position).photo,
				holder.mPics);
        
        holder.mTitle.setText(list.get(position).title);
        // The sold count and end date are shown as received, wrapped in fixed text such as 已售5份.
        holder.mSales.setText("已售"+list.get(position).sold_num+"份");
        holder.mTuan.setText("截止："+list.get(position).end_date);
        // Prices are parsed as floats, rounded to a whole number and divided by 100: "1999.6"
        // rounds to 2000 and shows as 20.0. Text that is not a number makes parseFloat throw
        // NumberFormatException.
        holder.mPrice.setText(Math.round(Float.parseFloat(list.get(position).tuan_price))/100f+"");
        // Only the original price carries the ¥ sign.
        holder.mOldPrice.setText("¥"+Math.round(Float.parseFloat(list.get(position).price))/100f);
        // ORing the strike-through flag into the current flags keeps any other paint flags and
        // does no harm when a recycled row already has it.
        holder.mOldPrice.setPaintFlags(holder.mOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.mNum.setText(list.get(position).num);
       
        return convertView;
	}

    /**
     * Caches the row's child views so rebinding skips findViewById.
     */
    private final class ViewHolder {
    	private ImageView mPics;
        private TextView mTitle;	
        private TextView mSales;
        private TextView mOldPrice;
        private TextView mPrice;
        private TextView mTips;
        private TextView mTxt;
        private TextView mNum;
        private TextView mTuan;
    }
}
