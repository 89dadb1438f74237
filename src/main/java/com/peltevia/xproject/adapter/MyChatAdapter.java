/*
 * Shows chat rows from maps in two layouts, one for each side, and plays voice messages through a
 * single MediaPlayer. getItemViewType returns the person value, so a recycled row always has the
 * same side's layout, and getView only inflates when no row is passed in. Tapping an audio row
 * calls playAudio, which first stops any current clip. The player and playingUri are shared by all
 * rows.
 */
package com.peltevia.xproject.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevia.xproject.R;
import com.peltevia.xproject.common.CommonMethod;
import com.peltevia.xproject.net.DownLoadInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * 发声界面聊天列表适配器
 *
 * Each row map holds "person" (0 me, 1 other), "type" ("word" or "audio"), "text" for words,
 * "uri" and "time" for audio, and "sendTime".
 */
public class MyChatAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> chatList;
	// layouts[0] and textIds[0] are the "me" row, layouts[1] and textIds[1] the other side's.
	private int[] layouts;
	private int[] textIds;
	/**
	 * Unlike layouts and textIds, the time view ids are fixed, so both supplied layouts must
	 * contain them.
	 */
	private int[] timeIds = new int[] { R.id.chatlist_text_me_time, R.id.chatlist_text_other_time };

	private MediaPlayer mediaPlayer;
	private String playingUri;

	public MyChatAdapter(Context context, List<HashMap<String, Object>> chatList, int[] layouts, int[] textIds) {
		super();
		this.context = context;
		this.chatList = chatList;
		this.layouts = layouts;
		this.textIds = textIds;
	}

	@Override
	public int getCount() {
		return chatList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must be 0 or 1, matching getViewTypeCount and indexing layouts, textIds and timeIds.
		return (Integer) chatList.get(position).get("person");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> map = chatList.get(position);
		int who = (Integer) map.get("person");
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layouts[who], null);
		}
		TextView textTv = (TextView) convertView.findViewById(textIds[who]);
		TextView timeTv = (TextView) convertView.findViewById(timeIds[who]);
		timeTv.setText((String) map.get("sendTime"));
		if ("audio".equals(map.get("type"))) {
			final String uri = (String) map.get("uri");
			// For a time value of 12, the label reads 语音 12 followed by a double quote.
			textTv.setText("语音 " + map.get("time") + "\"");
			textTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playAudio(uri);
				}
			});
		} else {
			textTv.setText((String) map.get("text"));
			// Clears any listener an audio row left on a recycled view.
			textTv.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * 播放语音：再次点击正在播放的语音则停止
	 */
	private void playAudio(String uri) {
		// Checked before stopAudio, which clears playingUri. Tapping the clip that is playing only
		// stops it; tapping another clip stops the first and starts the second.
		boolean same = uri.equals(playingUri);
		stopAudio();
		if (same) {
			return;
		}
		// A recording sent from this device was renamed to its server file name, so the local
		// copy is played when it is there.
		File local = new File(CommonMethod.getSDPath() + DownLoadInfo.MAIN_DIR + "/" + CommonMethod.getFileName(uri));
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(local.exists() ? local.getAbsolutePath() : uri);
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio();
				}
			});
			// Set before prepareAsync, so a second tap during preparation counts as the same clip;
			// onPrepared starts playback once the player is ready.
			playingUri = uri;
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			// Releases the partly set-up player and clears playingUri so that the next tap starts
			// afresh.
			stopAudio();
			CommonMethod.makeNotice(context, "播放失败");
		}
	}

	private void stopAudio() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingUri = null;
	}

}
