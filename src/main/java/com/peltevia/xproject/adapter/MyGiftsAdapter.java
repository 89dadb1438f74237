/*
 * Shows a user's gifts in one of two row layouts, chosen by type: 1 shows bought gifts and 2 shows
 * received ones. notifyChange replaces both the type and the list at once and then redraws. Each
 * call to getView inflates a new row and fills a holder that lives only for that call. For bought
 * gifts of category 1, the text, visibility and enabled state of the give and use buttons depend
 * on the gift's state. Other categories hide the buttons and the times.
 */
package com.peltevia.xproject.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.MyGiftBean;

import java.util.List;

/**
 * 我的礼品界面适配器
 *
 */
@SuppressLint("ViewHolder")
public class MyGiftsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * May be null; getCount then reports 0, so the list view never calls getItem or getView with
	 * it.
	 */
	private List<MyGiftBean> mgbList;
	/**
	 * Selects the list shown: 1 for bought gifts, 2 for received ones.
	 */
	private int type;
	
	public MyGiftsAdapter(Context context,int type,List<MyGiftBean> mgbList){
		this.context = context;
		this.type = type;
		this.mgbList = mgbList;
	}
	
	@Override
	public int getCount() {
		return mgbList == null ? 0 : mgbList.size();
	}

	@Override
	public Object getItem(int position) {
		return mgbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 刷新适配器
	 * @param type
	 * @param mgbList
	 */
	public void notifyChange(int type,List<MyGiftBean> mgbList){
		// Both fields are assigned before notifyDataSetChanged, so the redraw sees the new type
		// and list together.
		this.type = type;
		this.mgbList = mgbList;
		notifyDataSetChanged();
	}
	
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any value other than 1 or 2 builds no row and returns convertView as passed.
		// 已经买到的
		if (type == 1) {
			// The holder is never stored with setTag, and convertView is always replaced, so
			// nothing is reused between calls.
			BuyHolder holder = new BuyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mygifts_bought, null);
			holder.giveBtn = (Button) convertView.findViewById(R.id.listitem_giftbuy_givebtn);
			holder.giveTime = (TextView) convertView.findViewById(R.id.listitem_giftbuy_givetime);
			holder.name = (TextView) convertView.findViewById(R.id.listitem_giftbuy_name);
			holder.pushTime = (TextView) convertView.findViewById(R.id.listitem_giftbuy_pushtime);
			holder.useBtn = (Button) convertView.findViewById(R.id.listitem_giftbuy_usebtn);
			holder.recever = (TextView) convertView.findViewById(R.id.listitem_giftbuy_recerver);
			
			// Only category 1 goes through the state branches. A state outside 1 to 4 changes no
			// button and leaves the layout's defaults.
			if (mgbList.get(position).getGiftCategory() == 1) {
				// 未使用
				if (mgbList.get(position).getState() == 1) {
					holder.giveBtn.setText("赠送");
					// The gift id is stored as the button's tag. No click listener is attached
					// here.
					holder.giveBtn.setTag(mgbList.get(position).getId());
					holder.useBtn.setText("使用");
					// States 1, 2 and 3 hide the use button. State 4 leaves its visibility as the
					// layout sets it and shows it as disabled.
					holder.useBtn.setVisibility(View.GONE);
					holder.useBtn.setTag(mgbList.get(position).getId());
					// State 1 hides the time but leaves the receiver view untouched.
					holder.giveTime.setVisibility(View.GONE);
				}
				// 已赠送
				else if (mgbList.get(position).getState() == 2) {
					holder.giveBtn.setText("已赠送");
					holder.giveBtn.setEnabled(false);
					holder.giveBtn.setBackgroundResource(R.drawable.pressed_hui);
					holder.useBtn.setText("使用");
					holder.useBtn.setVisibility(View.GONE);
					holder.useBtn.setTag(mgbList.get(position).getId());
					// Only state 2 fills in the receiver; states 3 and 4 reuse giveTime to show
					// the use time.
					holder.giveTime.setText("赠送时间:" + mgbList.get(position).getGiveTime());
					holder.recever.setText("赠送给:" + mgbList.get(position).getRecerver());
				}
				// 已使用
				else if (mgbList.get(position).getState() == 3) {
					holder.giveBtn.setVisibility(View.GONE);
					holder.useBtn.setText("已使用");
					holder.useBtn.setVisibility(View.GONE);
					holder.useBtn.setBackgroundResource(R.drawable.speech_send_btn);
					holder.useBtn.setEnabled(false);
					holder.giveTime.setText("使用时间:" + mgbList.get(position).getUsedTime());
				}
				// 对方已使用
				else if (mgbList.get(position).getState() == 4) {
					holder.giveBtn.setVisibility(View.GONE);
					holder.useBtn.setText("对方已用");
					holder.useBtn.setEnabled(false);
					holder.useBtn.setBackgroundResource(R.drawable.pressed_hui);
					holder.giveTime.setText("使用时间:" + mgbList.get(position).getUsedTime());
				}
			}else{
				holder.giveBtn.setVisibility(View.GONE);
				holder.useBtn.setVisibility(View.GONE);
				holder.giveTime.setVisibility(View.GONE);
				holder.recever.setVisibility(View.GONE);
			}
			// Runs for every category, so name and purchase time appear even when the buttons are
			// hidden.
			holder.name.setText(mgbList.get(position).getCategoryName());
			holder.pushTime.setText("购买时间:" + mgbList.get(position).getPurchaseTime());
		} else if (type == 2) {
			// 接收的礼品
			GetHolder getHolder = new GetHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_mygifts_received, null);
			getHolder.name = (TextView) convertView.findViewById(R.id.listitem_getgift_name);
			getHolder.getTime = (TextView) convertView.findViewById(R.id.listitem_getgift_time);
			getHolder.giver = (TextView) convertView.findViewById(R.id.listitem_getgift_giver);
			getHolder.name.setText(mgbList.get(position).getCategoryName());
			// Received rows show giveTime as the time the gift was received.
			getHolder.getTime.setText("接收时间:" + mgbList.get(position).getGiveTime());
			getHolder.giver.setText("赠送人:" + mgbList.get(position).getGiver());
		}
		return convertView;
	}

	/** 已经购买界面的控件集合  */
	class BuyHolder {
		TextView name;
		TextView pushTime;
		Button giveBtn;
		Button useBtn;
		TextView recever;
		TextView giveTime;
	}

	/** 已经接收的界面的控件集合 */
	class GetHolder {
		TextView name;
		TextView getTime;
		TextView giver;
	}

}
