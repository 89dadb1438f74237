/*
 * Builds rows for a list of DownLoadMusicBean items and turns every tap into a Message on the
 * handler the owner supplies, which decides what to do. getView inflates a fresh row, stores its
 * views in the shared fields, then fills them by integrate type. Types 0 and 1 get a title colour,
 * the download bar, an expandable button strip and button listeners; types 2 and 3 get only a
 * title. openHandler, closeHandler and showProgress write into those shared fields, so they must
 * run after getView has looked the views up. The list is held by reference, so changes the owner
 * makes show on the next redraw.
 */
package com.peltevia.xproject.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.ActivityInfoHelper;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.net.DownLoadInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 频道作品列表和我的收藏列表的适配器
 *
 * Messages sent to the handler (ActivityInfoHelper.LIS_HANDLER_*): open/close, download or
 * delete, share, collect and row click carry the position in arg1; detail carries the bean in obj.
 */
public class ChildListAdapter extends BaseAdapter {

	/**
	 * These fields point at the row most recently built by getView; openHandler and closeHandler
	 * act on them.
	 */
	private TextView audioName;
	private TextView smallName;
	private Button shareBtn;
	private Button detailBtn;
	private Button feverBtn;
	private Button downBtn;
	private RelativeLayout openLayout;
	private LinearLayout hideLayout;
	private ImageView openSwitchBtn;
	private ProgressBar childDownLoadBar;
	private ImageView titleIv;
	/**
	 * Shared instance from ImageLoader.getInstance, set up once, together with options, in
	 * initImageLoader.
	 */
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options;

	private List<DownLoadMusicBean> labList;
	private Context context;
	private Handler handler;

	public ChildListAdapter(Context context, List<DownLoadMusicBean> labList, Handler handler) {
		super();
		this.context = context;
		this.labList = labList;
		this.handler = handler;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater mInflater = LayoutInflater.from(context);
		DownLoadMusicBean bean = labList.get(position);
		// The integrate type picks the branch below; any value other than 0 to 3 leaves the row as
		// the layout defines it, apart from the picture.
		int type = bean.getIntegrateType();
		// A new row is inflated on every call, as in MyDownloadAdapter.
		convertView = mInflater.inflate(R.layout.exlistitem_sub, null);
		// 标题图片
		titleIv = (ImageView) convertView.findViewById(R.id.child_title_pic);
		// 音频名字
		audioName = (TextView) convertView.findViewById(R.id.exlistitem_sub_audioinfo);
		// 副标题
		smallName = (TextView) convertView.findViewById(R.id.exlistitem_small_title);
		// 按钮所在的隐藏布局
		hideLayout = (LinearLayout) convertView.findViewById(R.id.listitem_sub_hide_layout);
		// 展开标志
		openSwitchBtn = (ImageView) convertView.findViewById(R.id.child_listview_open_btn);
		openLayout = (RelativeLayout) convertView.findViewById(R.id.child_open_btn_layout);
		// 下载进度条
		childDownLoadBar = (ProgressBar) convertView.findViewById(R.id.child_progressBar1);
		// 分享、详情、收藏、下载/删除
		shareBtn = (Button) convertView.findViewById(R.id.child_share_btn);
		detailBtn = (Button) convertView.findViewById(R.id.child_detail_btn);
		feverBtn = (Button) convertView.findViewById(R.id.child_fever_btn);
		downBtn = (Button) convertView.findViewById(R.id.child_delete_btn);

		// A tap on the row itself plays (types 0, 1) or opens the meeting / press screen (2, 3).
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final and captured, so each row reports its own index whenever it is
				// tapped.
				sendPositionMsg(ActivityInfoHelper.LIS_HANDLER_SEND_ITEM_CK, position);
			}
		});

		switch (type) {
		case 0:
		case 1:
			// isOpen 1 expands the strip; any other value collapses it.
			if (bean.getIsOpen() == 1) {
				openHandler(position);
			} else {
				closeHandler();
			}
			showProgress(bean);
			// Playing takes precedence over the listened state.
			if (bean.getIsPlay() == 1) {
				audioName.setTextColor(context.getResources().getColor(R.color.playing_color));
			} else {
				audioName.setTextColor(context.getResources().getColor(R.color.textcolor));
			}
			audioName.setText(bean.getAuthorwareTitle());
			smallName.setText(bean.getAuthorwareSmallTitle());
			openLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPositionMsg(ActivityInfoHelper.LIS_HANDLER_CHILDLV_OPEN_BTN, position);
				}
			});
			downBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPositionMsg(ActivityInfoHelper.LIS_HANDLER_CHILDLV_DELETE_BTN, position);
				}
			});
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPositionMsg(ActivityInfoHelper.LIS_HANDLER_SHARE_BTN, position);
				}
			});
			detailBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other buttons, this sends the bean itself, read from labList at
					// tap time, so the receiver gets whatever item is at that index then.
					Message msg = handler.obtainMessage(ActivityInfoHelper.LIS_HANDLER_DETAIL_BTN);
					msg.obj = labList.get(position);
					handler.sendMessage(msg);
				}
			});
			feverBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendPositionMsg(ActivityInfoHelper.LIS_HANDLER_FEVER_BTN, position);
				}
			});
			break;
		// Types 2 (meeting) and 3 (press) show only their title; INVISIBLE keeps the arrow's space.
		case 2:
		case 3:
			openSwitchBtn.setVisibility(View.INVISIBLE);
			audioName.setText(bean.getTitle());
			audioName.setTextColor(context.getResources().getColor(R.color.textcolor));
			smallName.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		// Runs for every type; a null or empty URL, or a failed load, shows default_title through
		// options.
		imageLoader.displayImage(bean.getImgUrl(), titleIv, options);
		return convertView;
	}

	/**
	 * The receiver reads the index from arg1.
	 */
	private void sendPositionMsg(int what, int position) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * 下载进度：0到100之间显示进度条
	 */
	private void showProgress(DownLoadMusicBean bean) {
		int progress = bean.getNowProgress();
		// Only values from 1 to 99 show the bar, so 37 shows 37 of 100, while 0, 100 and anything
		// outside that range hide it.
		if (progress > 0 && progress < 100) {
			childDownLoadBar.setMax(100);
			childDownLoadBar.setProgress(progress);
			childDownLoadBar.setVisibility(View.VISIBLE);
		} else {
			childDownLoadBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 展开子项菜单
	 * @param position
	 */
	private void openHandler(int position) {
		DownLoadMusicBean bean = labList.get(position);
		hideLayout.setVisibility(View.VISIBLE);
		openSwitchBtn.setImageResource(R.drawable.child_list_opened);
		// A complete file offers deletion, anything else a download (the same test as the delete button's handler).
		String fileName = CommonMethod.getFileName(bean.getFileName());
		// The file name comes from the bean's fileName and is checked, with the bean's size,
		// against the TEMP_PLAY_LIST path under getSDPath.
		if (CommonMethod.compareMainPlayFile(fileName, CommonMethod.getSDPath() + DownLoadInfo.TEMP_PLAY_LIST, bean.getSize()) == -1) {
			downBtn.setText("删除");
			downBtn.setBackgroundResource(R.drawable.child_delete_normal);
		} else {
			downBtn.setText("下载");
			downBtn.setBackgroundResource(R.drawable.download_normal);
		}
		// 收藏状态
		if (bean.getCollect() == 1) {
			feverBtn.setText("已收藏");
			feverBtn.setBackgroundResource(R.drawable.star_checked);
		} else {
			feverBtn.setText("收藏");
			feverBtn.setBackgroundResource(R.drawable.star_default);
		}
	}

	/**
	 * 子项收起
	 */
	private void closeHandler() {
		// Only hides the strip and resets the arrow; the delete and collect buttons keep their
		// layout text until openHandler runs.
		hideLayout.setVisibility(View.GONE);
		openSwitchBtn.setImageResource(R.drawable.child_list_closed);
	}

	/**
	 * 初始化图片缓存
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		// default_title stands in while loading, for a null or empty URL, and on failure. Images
		// are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of the
		// four of ARGB_8888, at the cost of transparency.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_title)
				.showImageForEmptyUri(R.drawable.default_title)
				.showImageOnFail(R.drawable.default_title)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
