/*
 * Lists reward records, each showing a name, a time and a coin amount in a recycled row. Each row
 * keeps its widgets in a Holder tag, so they are looked up only once. notifyData swaps in a new
 * list and redraws.
 */
package com.peltevia.xproject.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.MyRewardBean;

import java.util.List;

/**
 * 我的打赏界面子项适配器
 *
 */
@SuppressLint("InflateParams")
public class MyRewardsAdapter extends BaseAdapter {

	private List<MyRewardBean> mrbList;
	private Context context;

	public MyRewardsAdapter(Context context, List<MyRewardBean> mrbList) {
		super();
		this.context = context;
		this.mrbList = mrbList;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never called for it.
		return  (mrbList != null ?  mrbList.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return mrbList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 加载或者刷新数据
	 * @param mrbList 新的数据设置到列表
	 */
	public void notifyData(List<MyRewardBean> mrbList){
		// Replaces the reference rather than copying, so later changes made by the caller show up
		// on the next redraw.
		this.mrbList = mrbList;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Inflates and looks up the views only when there is no recycled row. The holder goes into
		// the tag so that later calls can skip findViewById.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_myrewards, null);
			holder.speechTitle = (TextView) convertView.findViewById(R.id.listitem_myrewards_name);
			holder.speechTime = (TextView) convertView.findViewById(R.id.listitem_myrewards_time);
			holder.rewardMoney = (RadioButton) convertView.findViewById(R.id.listitem_myrewards_coin);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.speechTitle.setText(mrbList.get(position).getName());
		holder.speechTime.setText(mrbList.get(position).getTime());
		holder.rewardMoney.setText(mrbList.get(position).getCoin());
		return convertView;
	}

	class Holder {
		TextView speechTitle;
		TextView speechTime;
		RadioButton rewardMoney;
	}

}
