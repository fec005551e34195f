/*
 * Binds food-delivery shop records from a list of EleInfos to ListView rows. getView inflates
 * adapter_ele once per recycled row and caches its views in ViewHolder. It then fills the image,
 * name and money texts and shows or hides the badge views based on string flags. Money fields
 * arrive as integer strings in hundredths and are divided by 100 for display.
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
import com.elronor.baocms.model.EleInfos;
import com.elronor.baocms.utils.Utils;

import java.util.List;

/**
 * @category 外卖商家列表适配器 
 */
public class EleAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	List<EleInfos> list;
	
	public EleAdapter(Context context,List<EleInfos> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);  
    }
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives.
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
            // Inflating with a null parent drops the layout parameters of the layout's root.
            convertView = mInflater.inflate(R.layout.adapter_ele, null);
            holder.mPics = (ImageView)convertView.findViewById(R.id.ele_pic);	
            holder.mTitle = (TextView)convertView.findViewById(R.id.ele_title);	
            holder.mCost = (TextView)convertView.findViewById(R.id.ele_cost);	
            holder.mSubPrice = (TextView)convertView.findViewById(R.id.ele_sub_price);	
            holder.mNew = (TextView)convertView.findViewById(R.id.ele_new);	
            holder.mPay = (TextView)convertView.findViewById(R.id.ele_pay);	
            holder.mFan = (TextView)convertView.findViewById(R.id.ele_fan);	
            holder.mPrice = (TextView)convertView.findViewById(R.id.ele_price);	
            holder.mEle = (TextView)convertView.findViewById(R.id.ele_fee);
            
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();	
        }
        
        Utils.displayImage("http://www.shop.example/attachs/" + list.get(position).photo,
				holder.mPics);
        
        holder.mTitle.setText(list.get(position).shop_name);
        
        // Each money field must be integer text; a value such as "12.5" or an empty string makes
        // Integer.parseInt throw. Example: full_money "2000" gives 20.0 and the text 本店消费20.0元立减.
        float fullMoney = Integer.parseInt(list.get(position).full_money)/100f;
        holder.mCost.setText("本店消费"+fullMoney+"元立减");
        String newMoney = Integer.parseInt(list.get(position).new_money)/100f+"";
        holder.mSubPrice.setText(newMoney);
        String sinceMoney = Integer.parseInt(list.get(position).since_money)/100f+"";
        holder.mPrice.setText(sinceMoney);
        // Visibility is set in both branches because a recycled row keeps whatever the previous
        // record left; only the exact string "1" shows a badge.
        if(list.get(position).is_new.equals("1")){
        	holder.mNew.setVisibility(View.VISIBLE);
        }else{
        	holder.mNew.setVisibility(View.GONE);
        }
        
        int ele = Integer.parseInt(list.get(position).logistics);
        // Zero logistics shows the free-delivery text; otherwise a value such as "350" becomes 3.5
        // and shows as 配送费：¥3.5.
        if(ele==0){
        	holder.mEle.setText("免配送费");
        }else{
        	holder.mEle.setText("配送费："+"¥"+Integer.parseInt(list.get(position).logistics)/100f);
        }
        
        if(list.get(position).is_pay.equals("1")){
        	holder.mPay.setVisibility(View.VISIBLE);
        }else{
        	holder.mPay.setVisibility(View.GONE);
        }
        if(list.get(position).is_fan.equals("1")){
        	holder.mFan.setVisibility(View.VISIBLE);
        }else{
        	holder.mFan.setVisibility(View.GONE);
        }
       
        return convertView;
	}

    /**
     * Holds the row's child views so later binds skip findViewById; it is stored as the row's tag.
     */
    private final class ViewHolder {
    	private ImageView mPics;
        private TextView mTitle;	
        private TextView mCost;
        private TextView mSubPrice;
        private TextView mNew;
        private TextView mPay;
        private TextView mFan;
        private TextView mPrice;
        private TextView mEle;
    }
}
