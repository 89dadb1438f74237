// Stand-in for the ZBar scanner's CaptureActivity: a camera device, not the real SDK. A plain
// screen that says no camera is available, with a back button that closes it.
package com.zbar.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.peltevia.xproject.R;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		findViewById(R.id.activity_base_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
