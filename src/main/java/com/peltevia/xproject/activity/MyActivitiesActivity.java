/*
 * Lists the signed-in user's activities, with pull-to-refresh. onCreate binds the ListView to an
 * ActivityAdapter that reads activityList directly, wires the refresh frame, then requests
 * "/my-activities" for the stored user id. Each pull sends the same request again. Both the first
 * load and every refresh end in handler, which stops the refresh animation, replaces activityList
 * with the parsed JSON array and notifies the adapter.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.sharetools.SharePreHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的活动
 */
@SuppressLint("HandlerLeak")
public class MyActivitiesActivity extends BaseActivity {
	private static final int GET_ACTIVITIES_SUCCESS = 0x100;
	private static final int GET_ACTIVITIES_FAIL = 0x101;
	private ListView listView;
	/**
	 * The list starts empty, so the adapter reports zero rows until the first reply arrives.
	 * handler swaps in a new list rather than adding to this one.
	 */
	private List<JSONObject> activityList = new ArrayList<JSONObject>();
	private ActivityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewInLine(R.layout.activity_myactivities);
		setTitle("我的活动");
		initUI();
		// initPtr assigns the inherited ptrFrame, which handler dereferences on every reply. It
		// must therefore run before getActivities.
		initPtr();
		getActivities();
	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.activity_myactivities_listview);
		adapter = new ActivityAdapter();
		listView.setAdapter(adapter);
	}

	private void initPtr() {
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.ac_myactivities_pcflayout);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getActivities();
			}
		});
	}

	private void getActivities() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Concatenating with the empty string turns the id from SharePreHelper into its decimal
		// text.
		params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(this)));
		postInfoThd("/my-activities", params, handler, GET_ACTIVITIES_SUCCESS, GET_ACTIVITIES_FAIL);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			// This runs for every message, including replies to the automatic first load, so the
			// frame stops spinning after success, failure or a parse error.
			ptrFrame.refreshComplete();
			switch (msg.what) {
			case GET_ACTIVITIES_SUCCESS:
				try {
					JSONArray array = new JSONArray((String) msg.obj);
					// A new list replaces the old one, so rows from earlier loads never pile up
					// across refreshes.
					activityList = new ArrayList<JSONObject>();
					for (int i = 0; i < array.length(); i++) {
						activityList.add(array.getJSONObject(i));
					}
					// The adapter holds no copy of the data; it reads the field on each call, so
					// this notification is enough to show the new list.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					CommonMethod.makeNotice(MyActivitiesActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_ACTIVITIES_FAIL:
				CommonMethod.makeNotice(MyActivitiesActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 活动列表适配器
	 */
	private class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered. Every field below is
			// rewritten, so a recycled row shows nothing from its previous item.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyActivitiesActivity.this).inflate(R.layout.listitem_activity, null);
			}
			// optString gives an empty string for an absent key, so a row missing "name", "time"
			// or "place" shows blank text instead of failing.
			JSONObject obj = activityList.get(position);
			((TextView) convertView.findViewById(R.id.listitem_activity_activityname)).setText(obj.optString("name"));
			((TextView) convertView.findViewById(R.id.listitem_activity_timename)).setText(obj.optString("time"));
			((TextView) convertView.findViewById(R.id.listitem_activity_locationname)).setText(obj.optString("place"));
			// The picture comes from the item's "imgUrl", loaded through the shared ImageLoader
			// instance into the row's image view.
			ImageLoader.getInstance().displayImage(obj.optString("imgUrl"), (ImageView) convertView.findViewById(R.id.listitem_activity_activitypic));
			return convertView;
		}
	}
}
