/*
 * Replaces the user's avatar. A button starts either the camera or the gallery picker.
 * onActivityResult turns the result into a Bitmap, shows it, compresses it as JPEG at quality 80,
 * and Base64-encodes the bytes. uploadHeadThd posts that text with the saved userId and sessionId
 * on a worker thread and, on success, stores the returned faceUrl in the detail login info. It
 * then sends one message to handler, which cancels the loading dialog and either finishes or shows
 * the error.
 */
package com.peltevia.xproject.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.LoginSuccessBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.Base64;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.net.HttpHelper;
import com.peltevia.xproject.sharetools.SharePreHelper;
import com.peltevia.xproject.view.MyProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 修改头像：拍照或从相册选择，显示并上传
 */
@SuppressLint("HandlerLeak")
public class ChangeUserHead extends Activity {
	/**
	 * The request codes tell the camera result apart from the gallery result in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_LOCAL = 2;
	private ImageView headIv;
	private MyProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changeuserhead);
		headIv = (ImageView) findViewById(R.id.ac_cuh_imageview);
		progressDialog = MyProgressDialog.createLoadingDialog(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_cuh_camerabtn:
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, REQUEST_CAMERA);
			break;
		case R.id.ac_cuh_localbtn:
			Intent localIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			localIntent.setType("image/*");
			startActivityForResult(localIntent, REQUEST_LOCAL);
			break;
		case R.id.ac_cuh_cancelbtn:
		case R.id.ac_cuh_mainlayout:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or pick, or a result with no data, returns without any notice.
		if (resultCode != RESULT_OK || data == null)
			return;
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUEST_CAMERA) {
				// The camera result carries a Bitmap in the "data" extra. If the extras are
				// missing, this throws and is caught below, which leads to the failure notice.
				bitmap = (Bitmap) data.getExtras().get("data");
			} else if (requestCode == REQUEST_LOCAL) {
				// A gallery pick returns a content Uri that is decoded from the resolver's stream.
				// decodeStream returns null for unreadable data, and the null check below handles
				// that.
				InputStream is = getContentResolver().openInputStream(data.getData());
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (Exception e) {
			bitmap = null;
		}
		if (bitmap == null) {
			CommonMethod.makeNotice(this, getString(R.string.change_head_fail));
			return;
		}
		// The preview is set before uploading, so it stays visible even when the upload later
		// fails.
		headIv.setImageBitmap(bitmap);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
		// The Base64 text of the JPEG bytes is what gets posted as the "content" field.
		uploadHeadThd(Base64.encode(baos.toByteArray()));
	}

	/**
	 * 上传头像，成功后保存新的头像地址
	 */
	private void uploadHeadThd(final String content) {
		progressDialog.show();
		new Thread() {
			public void run() {
				String err = "";
				// isOK becomes 0 only when the server returns code 0. Every other path, exceptions
				// included, reports PUBLIC_UPDATAHEAD_FAIL.
				int isOK = 1;
				try {
					LoginSuccessBean lsb = SharePreHelper.getDetailLoginInfo(ChangeUserHead.this);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("userId", "" + SharePreHelper.getUserId(ChangeUserHead.this)));
					params.add(new BasicNameValuePair("sessionId", lsb.getSessionId()));
					params.add(new BasicNameValuePair("content", content));
					HttpEntity entity = HttpHelper.getInfoByPost("/upload-head", params, ChangeUserHead.this);
					String result = HttpHelper.entity2String(entity);
					JSONObject jObject = new JSONObject(CommonMethod.parseResultJson(result));
					if (jObject.getInt("code") == 0) {
						isOK = 0;
						lsb.setFaceUrl(new JSONObject(result).getJSONObject("data").getString("faceUrl"));
						SharePreHelper.saveDetailLoginInfo(ChangeUserHead.this, lsb);
					} else {
						err = jObject.getString("msg");
					}
				} catch (IOException e) {
					// Network failures get the connection message. Any other exception, such as a
					// missing session or a bad reply, gets the change-head failure text.
					err = getString(R.string.connect_err_io);
				} catch (Exception e) {
					err = getString(R.string.change_head_fail);
				} finally {
					// err is empty on success, and the success case ignores obj. On failure it
					// becomes the notice text.
					Message msg = handler.obtainMessage(isOK == 0 ? ActivityInfoHelper.PUBLIC_UPDATAHEAD_SUCCESS : ActivityInfoHelper.PUBLIC_UPDATAHEAD_FAIL);
					msg.obj = err;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			switch (msg.what) {
			case ActivityInfoHelper.PUBLIC_UPDATAHEAD_SUCCESS:
				CommonMethod.makeNotice(ChangeUserHead.this, getString(R.string.change_head_success));
				finish();
				break;
			case ActivityInfoHelper.PUBLIC_UPDATAHEAD_FAIL:
				CommonMethod.makeNotice(ChangeUserHead.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};
}
