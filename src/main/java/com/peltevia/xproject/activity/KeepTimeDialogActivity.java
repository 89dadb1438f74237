/*
 * Runs as a titleless window with blur behind it, for picking one of five day counts for either
 * the keep time or the auto download time. The caller's "tag" extra selects which setting is
 * edited. initData checks and highlights the button whose tag equals that setting's current value,
 * and onClick writes the chosen tag back and returns both values as the result. A Timer posts
 * message 273 through the handler after 400 ms so the background change runs on the main thread. A
 * touch that reaches the main layout clears the background and closes without setting a result.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.peltevia.xproject.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *.描述：设置保存时长Activity
 */
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" }) 
public class KeepTimeDialogActivity extends Activity {

	// Each button's view tag holds its day count as text, which initData and onClick parse with
	// Integer.parseInt.
	private RadioButton[] day = new RadioButton[5];
	private RelativeLayout mainlayout;
	// 0 edits keepTime and 1 edits autoDownloadTime; any other value, including the default -1,
	// checks no button and leaves both values unchanged.
	private int tagFrom;
	private int keepTime;
	private int autoDownloadTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.activity_keeptimedialog);
		initUI();
		initData();
	}

	private void initUI(){
		mainlayout = (RelativeLayout)findViewById(R.id.ac_keeptimedialog_main);
		mainlayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mainlayout.setBackgroundColor(Color.parseColor("#00000000"));
				KeepTimeDialogActivity.this.finish();
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});
		day[0] = (RadioButton)findViewById(R.id.day1);
		day[1] = (RadioButton)findViewById(R.id.day3);
		day[2] = (RadioButton)findViewById(R.id.day7);
		day[3] = (RadioButton)findViewById(R.id.day14);
		day[4] = (RadioButton)findViewById(R.id.day30);
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				handler.sendEmptyMessage(273);
				timer.cancel();
			}
		};
		// The task cancels its timer on its first run, so the 10 ms period never repeats and the
		// timer's thread ends. The tint is applied through the handler so it runs on the main thread.
		timer.schedule(task, 400, 10);
	}

	@SuppressWarnings("static-access")
	private void initData(){
		Intent intent = getIntent();
		tagFrom = intent.getIntExtra("tag", -1);
		// Both values default to 7 when the caller omits them; for example, tagFrom 0 with keepday
		// 14 checks and highlights the button tagged 14.
		keepTime = intent.getIntExtra("keepday", 7);
		autoDownloadTime = intent.getIntExtra("autoday", 7);

		for (int i = 0; i < day.length; i++) {

			int tag = Integer.parseInt(day[i].getTag().toString());
			switch (tagFrom) {
			case 0:
				if(tag==keepTime){
					day[i].setChecked(true);
					day[i].setBackgroundColor(getResources().getColor(R.color.liearclick));
				}
				break;

			case 1:
				if(tag==autoDownloadTime){
					day[i].setChecked(true);
					day[i].setBackgroundColor(getResources().getColor(R.color.liearclick));
				}
				break;
			default:
				break;
			}

		}
		
		
	}
	
	// Both values are always returned, and only the one chosen by tagFrom changes.
	public void onClick(View v){
		int tag = Integer.parseInt(v.getTag().toString());
		switch (tagFrom) {
		case 0:
			keepTime = tag;
			break;

		case 1:
			autoDownloadTime = tag;
			break;
		default:
			break;
		}
		Intent intent = new Intent();
		intent.putExtra("keepTime", keepTime);
		intent.putExtra("autoDownloadTime", autoDownloadTime);
		setResult(RESULT_OK, intent);
		finish();
		
	}
	
	private Handler handler = new Handler(){

		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				mainlayout.setBackgroundColor(Color.parseColor("#20000000"));
				break;
			default:
				break;
			}
		}
		
	};
}
