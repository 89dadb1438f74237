/*
 * Loads the signed-in user's profile on a background thread, shows it in editable widgets and
 * posts edits back to the server. The network calls run on plain threads and report back by
 * posting one message to the handler, which runs on the UI thread, fills the views, shows notices
 * and may close the screen. The isCanSave flag gates the save button: it stays false until a load
 * result arrives, is cleared when a save starts and is set again when a save fails. Car choices
 * come back from ChooseCarActivity through onActivityResult, and the two date buttons share one
 * date dialog through btnDate.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.ChoosedCarBean;
import com.peltevia.xproject.bean.LoginSubmitBean;
import com.peltevia.xproject.bean.LoginSuccessBean;
import com.peltevia.xproject.bean.UserInfoResBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.common.DialogFartory;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.sharetools.SharePreHelper;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity{
	/**
	 * The handler switches on these codes, and each fetch or save sends at most one of them from
	 * its finally block.
	 */
	private static final int GET_USERINFO_SUCCESS = 256;
	private static final int GET_USERINFO_FAIL = 257;
	private static final int SAVE_USERINFO_SUCCESS = 258;
	private static final int SAVE_USERINFO_FAIL = 259;
	/**0-无要求,1-男，2-女*/
	private int sexTag = 0;
	/**
	 * Starts false, so save does nothing until the handler has seen a load success or failure.
	 */
	private boolean isCanSave;
	private TextView userIdTv;
	private TextView loginNameV;
	private TextView phoneNumV;
	private EditText userNameV;
	private Button birthDay;
	private Button carSeriesV;
	private Button carBrandV;
	private Button carModelV;
	private Button buyTimeV;
	private RadioButton radioMan;
	private RadioButton radioWoman;
	/** Button that receives the date picked in the date dialog */
	private Button btnDate;
	/**
	 * Refilled with today's date each time the dialog is built; month is Calendar's zero-based
	 * value.
	 */
	private int year;
	private int month;
	private int day;
	
	/**
	 * Replaced by the parsed server profile on success; the chooser result then overwrites its car
	 * ids, which are what a save sends.
	 */
	private UserInfoResBean uirb;
	private ChoosedCarBean ccb;
	/**
	 * Read from preferences and used only for the sessionId sent with the profile request.
	 */
	private LoginSuccessBean lsb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		setTitle(R.string.fg_me_myinfo);
		
		initUI();
		// A date dialog restored after a rotation fills the button it was opened for.
		if (savedInstanceState != null) {
			btnDate = (Button) findViewById(savedInstanceState.getInt("btnDate"));
		}
		
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (btnDate != null) {
			outState.putInt("btnDate", btnDate.getId());
		}
	}

	private void initUI(){
		userIdTv = (TextView)findViewById(R.id.ac_myinfo_userid);
		loginNameV = (TextView)findViewById(R.id.ac_myinfo_loginname);
		phoneNumV = (TextView)findViewById(R.id.ac_myinfo_phonenum);
		userNameV = (EditText) findViewById(R.id.ac_myinfo_name);
		birthDay = (Button) findViewById(R.id.ac_myinfo_birthday);
		carSeriesV = (Button)findViewById(R.id.ac_myinfo_carseries);
		carBrandV = (Button)findViewById(R.id.ac_myinfo_carbrand);
		carModelV = (Button)findViewById(R.id.ac_myinfo_carmodel);
		buyTimeV = (Button)findViewById(R.id.ac_myinfo_buytime);
		radioMan = (RadioButton)findViewById(R.id.ac_myinfo_man);
		radioWoman = (RadioButton)findViewById(R.id.ac_myinfo_woman);		
	}
	private void initData(){
		ccb = new ChoosedCarBean();
		uirb = new UserInfoResBean();
		lsb = SharePreHelper.getDetailLoginInfo(this);
		// The stored user id is shown at once, before the server responds.
		userIdTv.setText(""+SharePreHelper.getUserId(this));
		getUserInfoThd();
	}
	
	private void setMyBaseInfo(){
		loginNameV.setText(uirb.getLoginName());
		phoneNumV.setText(uirb.getTel());
		userNameV.setText(uirb.getUserName());
		birthDay.setText(uirb.getBirthday());
		carSeriesV.setText(uirb.getCarSeriesName());
		carBrandV.setText(uirb.getCarBrandName());
		carModelV.setText(uirb.getCarModelName());
		buyTimeV.setText(uirb.getCarPurchaseTime());
		// A value of 0 leaves both radio buttons unchecked.
		sexTag = uirb.getSex(); 
		if (sexTag == 1) {
			radioMan.setChecked(true);
		} else if (sexTag == 2) {
			radioWoman.setChecked(true);
		}
	}
	private void getUserInfoThd(){
		// The handler cancels this dialog whenever it receives any message.
		progressDialog.show();
		new Thread(){
			public void run(){
				getUserInfo();
			}
		}.start();
	}
	private void getUserInfo(){
		String err = "";
		// 0 means success, 1 means failure with err as the message, and 2 means the session
		// expired, which sends nothing here because logOut reports back to the handler itself.
		int isOK = 1;
		
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",""+SharePreHelper.getUserId(this)));
			params.add(new BasicNameValuePair("sessionId",""+lsb.getSessionId()));
			
			HttpEntity entity = HttpHelper.getInfoByPost("/user-info", params,this);
			String result = HttpHelper.entity2String(entity);
			// The raw result is cleaned by parseResultJson before its code is read, while
			// parseInfo below receives the raw result.
			JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
			int resultCode = jObject.getInt("code");
			if (resultCode == 0) {
				isOK = 0;
				uirb = UserInfoResBean.parseInfo(result);
			} else if (resultCode == 1) {
				isOK = 2;
				CommonMethod.logOut(this, handler);
			} else {
				isOK = 1;
				err = jObject.getString("msg");
			}
		}catch(ClientProtocolException e){
			isOK = 1;
			err = getString(R.string.connect_err_unkonw);
		} catch (IOException e) {
			isOK = 1;
			err = getString(R.string.connect_err_io);
		} catch(Exception e){
			isOK = 1;
			err = getString(R.string.connect_err_unkonw);
		}finally{
			// In the finally block, a success or a failure from any branch or exception is still
			// reported, so the progress dialog is dismissed.
			switch (isOK) {
			case 0:
				Message msga = handler.obtainMessage(GET_USERINFO_SUCCESS);
				handler.sendMessage(msga);
				break;
			case 1:
				Message msgb = handler.obtainMessage(GET_USERINFO_FAIL);
				msgb.obj=err;
				handler.sendMessage(msgb);
				break;
			default:
				break;
			}
		}
	}

	private void saveBaseInfoThd(){
		// Only the login name is checked, and it is filled from the server, so it is empty only
		// after a failed or empty load. isCanSave is set back because onClick cleared it before
		// calling here.
		if (loginNameV.getText().toString().equals("")) {
			CommonMethod.makeNotice(this, "账号不能为空");
			isCanSave = true;
		}else{
			progressDialog.show();
			new Thread(){
				public void run(){
					saveBaseInfo();
				}
			}.start();
		}
	}
	private void saveBaseInfo(){
		String err = "";
		int isOK = 1;
		
		try{
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userId",""+SharePreHelper.getUserId(this)));
			// Holds the last radio tap, or the server value if neither radio was tapped.
			params.add(new BasicNameValuePair("sex",""+sexTag));
			params.add(new BasicNameValuePair("userName",userNameV.getText().toString()));
			// The ids come from uirb, so a car picked in the chooser is sent even though the
			// button text alone changed on screen.
			params.add(new BasicNameValuePair("carSeries",""+uirb.getCarSeriesId()));
			params.add(new BasicNameValuePair("carBrand",""+uirb.getCarBrandId()));
			params.add(new BasicNameValuePair("carModel",""+uirb.getCarModelId()));
			// The dates are sent exactly as shown on the buttons, which the date dialog writes as
			// year-MM-dd.
			params.add(new BasicNameValuePair("birthday",birthDay.getText().toString()));
			params.add(new BasicNameValuePair("carPurchaseTime",buyTimeV.getText().toString()));
			
			HttpEntity entity = HttpHelper.getInfoByPost("/update-user-info", params,this);
			String result = HttpHelper.entity2String(entity);
			JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
			int resultCode = jObject.getInt("code");
			if (resultCode == 0) {
				isOK = 0;
			} else if(resultCode == 1){
				isOK = 1;
				LoginSubmitBean loginInfo = SharePreHelper.getLoginInfo(this);
				CommonMethod.login(this, loginInfo, handler);
				err = jObject.getString("msg");
			}else {
				isOK = 1;
				err = jObject.getString("msg");
			}
		}catch(ClientProtocolException e){
			isOK = 1;
			err = getString(R.string.connect_err_unkonw);
		} catch (IOException e) {
			isOK = 1;
			err = getString(R.string.connect_err_io);
		} catch(Exception e){
			isOK = 1;
			err = getString(R.string.connect_err_unkonw);
		}finally{
			switch (isOK) {
			case 0:
				Message msga = handler.obtainMessage(SAVE_USERINFO_SUCCESS);
				handler.sendMessage(msga);
				break;
			case 1:
				Message msgb = handler.obtainMessage(SAVE_USERINFO_FAIL);
				msgb.obj=err;
				handler.sendMessage(msgb);
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * Dispatches on the clicked view's id.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.ac_myinfo_man:
			sexTag = 1;
			break;
		case R.id.ac_myinfo_woman:
			sexTag = 2;
			break;
		case R.id.ac_myinfo_birthday:
			// btnDate is set before showDialog so the shared date listener writes into the right
			// button.
			btnDate = birthDay;
			showDialog(0);
			break;
		case R.id.ac_myinfo_carseries:
		case R.id.ac_myinfo_carbrand:
		case R.id.ac_myinfo_carmodel:
			Intent intent = new Intent(this,ChooseCarActivity.class);
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.choosecar_in, 0);
			break;
		case R.id.ac_myinfo_buytime:
			btnDate = buyTimeV;
			showDialog(0);
			break;
		case R.id.ac_myinfo_savebtn:
			// Clearing the flag first means further taps start no second request until the handler
			// sets it again.
			if (isCanSave) {
				isCanSave = false;
				saveBaseInfoThd();
			} 
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d = null;
		// A managed dialog is built once per id and then reused, so its starting date is the day
		// it was first opened.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DAY_OF_MONTH);
		if (id == 0)
			d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

				@SuppressLint("NewApi")
				@Override
				public void onDateSet(DatePicker view, int myear, int monthOfYear,
						int dayOfMonth) {
					// monthOfYear is zero-based, so 0 is written as "01", and day 7 is padded to
					// "07".
					DecimalFormat numberformat = new DecimalFormat("00"); 
					try {
						btnDate.setText(myear + "-" + numberformat.format(monthOfYear + 1) + "-"
								+ numberformat.format(dayOfMonth));
					} catch (Exception e) {
					}

				}

			}, year, month, day);
		return d;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Every message first dismisses any progress dialog started by a request.
			if(progressDialog != null) progressDialog.cancel();
			switch (msg.what) {
			case GET_USERINFO_SUCCESS:
				setMyBaseInfo();
				isCanSave = true;
				break;
			case GET_USERINFO_FAIL:
				CommonMethod.makeNotice(MyInfoActivity.this, msg.obj.toString());
				isCanSave = true;
				break;
			case SAVE_USERINFO_SUCCESS:
				CommonMethod.makeNotice(MyInfoActivity.this, "保存成功");
				// A successful save closes the screen.
				MyInfoActivity.this.finish();
				break;
			case SAVE_USERINFO_FAIL:
				CommonMethod.makeNotice(MyInfoActivity.this, msg.obj.toString());
				isCanSave = true;
				break;
			case ActivityInfoHelper.PUBLIC_LOGOUT_FAIL:
				CommonMethod.makeNotice(MyInfoActivity.this, msg.obj.toString());
				break;
			case ActivityInfoHelper.PUBLIC_LOGOUT_SUCCESS:
				// The dialog reports its confirm button to this same handler as DIALOG_SURE, which
				// closes the screen.
				DialogFartory.showDialogSingle(MyInfoActivity.this, "登录已过期,请重新登录", handler, ActivityInfoHelper.DIALOG_SURE);
				break;
			case ActivityInfoHelper.DIALOG_SURE:
				finish();
				break;
			}
		}
		
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				//选择车型返回
				ccb = (ChoosedCarBean) data.getSerializableExtra("choosedcarbean");
				uirb.setCarSeriesId(ccb.getCarSeriesId());
				uirb.setCarBrandId(ccb.getCarBrandId());
				uirb.setCarModelId(ccb.getCarModelId());
				
				// Only the button texts and the three ids in uirb change, and the car names shown
				// before are replaced.
				carSeriesV.setText(ccb.getCarSeries());
				carBrandV.setText(ccb.getCarBrand());
				carModelV.setText(ccb.getCarModel());
				break;
			// Request code 3 reloads the whole profile from the server.
			case 3: 
				getUserInfoThd();
				break;
			}
		}
		
		
	}
}
