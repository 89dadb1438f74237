/*
 * Walks the user through three levels of car data: brand, then series, then model. Each level is
 * loaded from "/car" with the previous choice as parentId, and the final choice is returned as a
 * ChoosedCarBean result. getCarThd fetches a level on a worker thread and tags the reply with that
 * level in arg1. The handler passes successful replies to showList, which rebuilds the parallel id
 * and name lists and only then moves level. Item clicks read level to decide whether to store a
 * brand, a series or the final model.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.ChoosedCarBean;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.net.HttpHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择车型：品牌 -> 车系 -> 车型，返回ChoosedCarBean
 */
@SuppressLint("HandlerLeak")
public class ChooseCarActivity extends Activity {
	private static final int GET_CAR_SUCCESS = 0x100;
	private static final int GET_CAR_FAIL = 0x101;
	private TextView titleTv;
	private ListView listView;
	/** 1-品牌，2-车系，3-车型 */
	private int level = 1;
	/**
	 * The same index in idList and nameList is the same item, and both are rebuilt together from
	 * one JSON array.
	 */
	private List<String> idList = new ArrayList<String>();
	private List<String> nameList = new ArrayList<String>();
	private ChoosedCarBean ccb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choosecar);
		initUI();
		ccb = new ChoosedCarBean();
		// Brands are requested with parentId "0", the same value the back button uses to reload
		// them.
		getCarThd(1, "0");
	}

	private void initUI() {
		titleTv = (TextView) findViewById(R.id.ac_choosecar_title);
		listView = (ListView) findViewById(R.id.ac_choosecar_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the lists the current adapter was built from, so the id and
				// name match the tapped row.
				String carId = idList.get(position);
				String carName = nameList.get(position);
				switch (level) {
				case 1:
					ccb.setCarBrandId(carId);
					ccb.setCarBrand(carName);
					// Example: tapping a brand with id "12" stores it in ccb and requests level 2
					// with parentId "12". The list changes only when that reply reaches
					// showList(2, ...).
					getCarThd(2, carId);
					break;
				case 2:
					ccb.setCarSeriesId(carId);
					ccb.setCarSeries(carName);
					getCarThd(3, carId);
					break;
				case 3:
					ccb.setCarModelId(carId);
					ccb.setCarModel(carName);
					// All six ids and names are now set in ccb, and the bean goes back to the
					// caller under "choosedcarbean" with RESULT_OK.
					Intent intent = new Intent();
					intent.putExtra("choosedcarbean", ccb);
					setResult(RESULT_OK, intent);
					finish();
					break;
				}
			}
		});
	}

	/**
	 * 获取车型列表
	 * @param toLevel 1-品牌，2-车系，3-车型
	 * @param parentId 上一级的id
	 */
	private void getCarThd(final int toLevel, final String parentId) {
		new Thread() {
			public void run() {
				// reply carries the data array text on success or the message text on failure.
				// Either way it travels in obj.
				String reply = "";
				int isOK = 1;
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("level", "" + toLevel));
					params.add(new BasicNameValuePair("parentId", parentId));
					HttpEntity entity = HttpHelper.getInfoByPost("/car", params, ChooseCarActivity.this);
					String result = HttpHelper.entity2String(entity);
					JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
					if (jObject.getInt("code") == 0) {
						isOK = 0;
						reply = new JSONObject(result).getJSONArray("data").toString();
					} else {
						reply = jObject.getString("msg");
					}
				} catch (IOException e) {
					reply = getString(R.string.connect_err_io);
				} catch (Exception e) {
					reply = getString(R.string.connect_err_unkonw);
				} finally {
					Message msg = handler.obtainMessage(isOK == 0 ? GET_CAR_SUCCESS : GET_CAR_FAIL);
					// arg1 tells showList which level the data is for, because level itself has
					// not moved yet.
					msg.arg1 = toLevel;
					msg.obj = reply;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void showList(int toLevel, String data) throws Exception {
		JSONArray array = new JSONArray(data);
		idList = new ArrayList<String>();
		nameList = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// Each element needs an "id" and a "name". A missing key throws, and the handler turns
			// that into the generic error notice.
			idList.add(array.getJSONObject(i).getString("id"));
			nameList.add(array.getJSONObject(i).getString("name"));
		}
		level = toLevel;
		if (level == 1) {
			titleTv.setText("选择品牌");
		} else if (level == 2) {
			titleTv.setText("选择车系");
		} else {
			titleTv.setText("选择车型");
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.listitem_choosecar, R.id.listitem_choosecare_tv, nameList));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_choosecar_back:
			// 返回上一级，品牌页则关闭
			if (level == 3) {
				// Going back from models reloads the series of the stored brand id. Earlier
				// choices stay in ccb and are overwritten when the user picks again.
				getCarThd(2, ccb.getCarBrandId());
			} else if (level == 2) {
				getCarThd(1, "0");
			} else {
				finish();
			}
			break;
		case R.id.ac_choosecar_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_CAR_SUCCESS:
				try {
					showList(msg.arg1, (String) msg.obj);
				} catch (Exception e) {
					CommonMethod.makeNotice(ChooseCarActivity.this, getString(R.string.connect_err_unkonw));
				}
				break;
			case GET_CAR_FAIL:
				CommonMethod.makeNotice(ChooseCarActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
