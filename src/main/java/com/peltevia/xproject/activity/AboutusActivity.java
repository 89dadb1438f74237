/*
 * Shows the about page inside BaseActivity's scrolling content area, with a version line built
 * from CommonMethod.getVersionName.
 */
package com.peltevia.xproject.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;

/**
 * 关于我们
 */
public class AboutusActivity extends BaseActivity {
	private TextView versionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus);
		setTitle("关于我们");
		versionTv = (TextView) findViewById(R.id.ac_us_version);
		// If the version lookup throws, the label is set to empty text instead of showing a
		// partial line.
		try {
			versionTv.setText("版本号：" + CommonMethod.getVersionName(this));
		} catch (Exception e) {
			versionTv.setText("");
		}
	}
}
