/*
 * Builds one row per DownLoadMusicBean and, for rows of integrate type 0 or 1, turns taps on the
 * row's buttons into Messages posted to the Handler given to the constructor instead of acting on
 * them here. getView inflates a new row every time and stores that row's widgets in the adapter's
 * fields. openHandler and closeHandler then work on those fields, so they act on whichever row
 * getView built last. Each row's title image is loaded through the shared ImageLoader, using
 * display options built once in the constructor.
 */
package com.peltevia.xproject.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的下载界面适配器
 *
 */
public class MyDownloadAdapter extends BaseAdapter {
	
	/**
	 * These widget fields are overwritten on every getView call and point only at the row built
	 * most recently; openHandler and closeHandler depend on them already being set.
	 */
	private TextView audioName;
	private TextView smallName;
	private ImageView shareBtn;
	private ImageView detailBtn;
	private ImageView deleteBtn;
	private RelativeLayout openLayout;
	private LinearLayout hideLayout;
	private ImageView openSwitchBtn;
	private ProgressBar childDownLoadBar;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;
	private ImageView titleIv;

	/**
	 * Held by reference, not copied; getCount calls size() on it directly, so a null list throws
	 * as soon as the list view asks for a count.
	 */
	private List<DownLoadMusicBean> labList;
	private Context context;
	private Handler handler;
	
	public MyDownloadAdapter(Context context, List<DownLoadMusicBean> labList, Handler handler) {
		super();
		this.context = context;
		this.labList = labList;
		this.handler = handler;
		// Must run in the constructor because getView calls displayImage on imageLoader with no
		// null check.
		initImageLoader();
	}

	@Override
	public int getCount() {
		return labList.size();
	}

	@Override
	public Object getItem(int position) {
		return labList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it no longer matches a bean once the list is reordered.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		int type = labList.get(position).getIntegrateType();
		// convertView is ignored and a new row is inflated on every call, so recycled rows are
		// never reused.
		convertView = mInflater.inflate(R.layout.my_download_sub, null);
		// 标题图片
		titleIv = (ImageView) convertView.findViewById(R.id.child_title_pic);
		// 音频名字
		audioName = (TextView) convertView.findViewById(R.id.exlistitem_sub_audioinfo);
		// 副标题
		smallName = (TextView) convertView.findViewById(R.id.exlistitem_small_title);
		// 两个按钮对应下面的布局
		hideLayout = (LinearLayout) convertView.findViewById(R.id.listitem_sub_hide_layout);
		// 是否打开二级菜单的标志
		openSwitchBtn = (ImageView) convertView.findViewById(R.id.child_listview_open_btn);
		// 子项的进度条
		childDownLoadBar = (ProgressBar) convertView.findViewById(R.id.child_progressBar1);
		// 分享按钮
		shareBtn = (ImageView) convertView.findViewById(R.id.child_share_btn);
		// 详情按钮
		detailBtn = (ImageView) convertView.findViewById(R.id.child_detail_btn);
		// 删除按钮
		deleteBtn = (ImageView) convertView.findViewById(R.id.child_delete_btn);
		openLayout = (RelativeLayout) convertView.findViewById(R.id.child_open_btn_layout);
		// getIntegrateType picks the layout: 0 or 1 get the expandable menu, colours and click
		// listeners; 2 or 3 show only the plain title; any other value gets nothing but the image
		// below.
		switch (type) {
		case 0:
		case 1:
			if(labList.get(position).getIsOpen() == 1){
				openHandler(position);
			}else{
				closeHandler();
			}
			// Playing takes priority over listened. For example, isPlay 1 with listen 0 still
			// gives #8ACDAC. If isPlay is not 1, listen 0 gives dark #3f3f3f and any other listen
			// value gives grey #b4b4b4.
			if(labList.get(position).getIsPlay() == 1){
				audioName.setTextColor(Color.parseColor("#8ACDAC"));
			}else  if(labList.get(position).getListen() == 0){
				audioName.setTextColor(Color.parseColor("#3f3f3f"));
			}else{
				audioName.setTextColor(Color.parseColor("#b4b4b4"));
			}
			audioName.setText(labList.get(position).getAuthorwareTitle());
			smallName.setText(labList.get(position).getAuthorwareSmallTitle());
			openLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The open, delete and share messages carry the row position in arg1, so the
					// handler must read from the same list.
					Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_CHILDLV_OPEN_BTN);
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
			deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_CHILDLV_DELETE_BTN);
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
			shareBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_SHARE_BTN);
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
			detailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The detail message carries the bean itself in obj instead of a position.
					Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_DETAIL_BTN);
					// The bean is looked up in labList when the button is tapped, not when the row
					// was built.
					msg.obj = labList.get(position);
					handler.sendMessage(msg);
				}
			});
			break;

		case 2:
		case 3:
			// INVISIBLE keeps the arrow's space in the layout. Rows of these types get no click
			// listeners.
			openSwitchBtn.setVisibility(View.INVISIBLE);
			audioName.setText(labList.get(position).getTitle());
			audioName.setTextColor(Color.parseColor("#3f3f3f"));
			smallName.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Runs for every type, including the default case. A null or empty URL shows the
		// default_title image because of the options.
		imageLoader.displayImage(labList.get(position).getImgUrl(), titleIv, options);
		return convertView;
	}

	/**
	 * 展开子项菜单
	 * @param position
	 */
	private void openHandler(int position) {
		//打开隐藏布局
		hideLayout.setVisibility(View.VISIBLE);
		//打开箭头图标
		openSwitchBtn.setImageResource(R.drawable.child_list_opened);
		//再进度条设置好参数
		childDownLoadBar.setMax(labList.get(position).getSize());
		// Setting progress equal to max fills the bar, but the bar is then hidden with INVISIBLE,
		// so the value is never seen.
		childDownLoadBar.setProgress(labList.get(position).getSize());
		childDownLoadBar.setVisibility(View.INVISIBLE);
		//设置好按钮样式
		deleteBtn.setImageResource(R.drawable.child_delete_normal);
		// Drawing an expanded row changes the bean itself by setting its maxLength to 0 each time
		// the row is rendered.
		labList.get(position).setMaxLength(0);
	}

	/**
	 * 子项收起
	 */
	private void closeHandler() {
		// GONE removes both views from the layout, unlike the INVISIBLE used in openHandler.
		hideLayout.setVisibility(View.GONE);
		childDownLoadBar.setVisibility(View.GONE);
		openSwitchBtn.setImageResource(R.drawable.child_list_closed);
	}
	
	
	/**
	 * 初始化图片缓存
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// The same options object is passed to every displayImage call. RGB_565 has no alpha
		// channel, so transparent images lose their transparency.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_title) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.default_title)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_title) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565).build();// 解码类型：每个像素占2byte内存
	}

}
