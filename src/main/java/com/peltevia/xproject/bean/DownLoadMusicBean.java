/*
 * Holds one media item of one of three kinds, told apart by integrateType, and builds lists of
 * them from a JSON array in parseInfo. With isCommpany true, every element is read with one fixed
 * key set and typed 1. Otherwise each element's own integrateType chooses the keys: 1 the full
 * item keys, 2 meeting keys, 3 press-book keys. Fields a branch does not read keep their Java
 * defaults, 0 or null. writeToParcel and CREATOR move 25 of the 27 fields through a Parcel in one
 * shared order.
 */
package com.peltevia.xproject.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownLoadMusicBean implements Parcelable {
	private String authorwareId;
	private String authorwareTitle;
	private String imgUrl;
	private int listen;
	private int favorNum;
	private String channelId;
	private int favor;
	private String fileName;
	private int coin;
	private int purchase;
	private String sec;
	private int size;
	private int isOpen;// 是否展开
	private int isPlay;
	/**
	 * parseInfo sets maxLength to 0 only for type-1 items, and never sets nowProgress; otherwise
	 * both come only from setters.
	 */
	private int maxLength;
	private int nowProgress;
	private int collect;// 0未收藏.1已收藏
	/**
	 * meetingId is filled only for type 2 and pressBookId only for type 3; the other kinds keep 0.
	 */
	private int meetingId;
	private String title;
	/**
	 * For type 3, parseInfo stores the JSON createTime value here rather than in createTime, so
	 * types 2 and 3 both carry their date in startTime.
	 */
	private String startTime;
	private int pressBookId;
	/**
	 * parseInfo never sets saveTime; it gets a value only through setSaveTime.
	 */
	private String saveTime;
	/**
	 * Never set by parseInfo, so only setCreateTime fills it.
	 */
	private String createTime;
	/**
	 * parseInfo sets 1 for every company item; otherwise it copies whatever int the element
	 * carries, which need not be 1, 2 or 3.
	 */
	private int integrateType;
	private String authorwareSmallTitle;
	private String effectTime;
	private int free;

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public String getAuthorwareId() {
		return authorwareId;
	}

	public void setAuthorwareId(String authorwareId) {
		this.authorwareId = authorwareId;
	}

	public String getAuthorwareTitle() {
		return authorwareTitle;
	}

	public void setAuthorwareTitle(String authorwareTitle) {
		this.authorwareTitle = authorwareTitle;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getListen() {
		return listen;
	}

	public void setListen(int listen) {
		this.listen = listen;
	}

	public int getFavorNum() {
		return favorNum;
	}

	public void setFavorNum(int favorNum) {
		this.favorNum = favorNum;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getFavor() {
		return favor;
	}

	public void setFavor(int favor) {
		this.favor = favor;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getCoin() {
		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getPurchase() {
		return purchase;
	}

	public void setPurchase(int purchase) {
		this.purchase = purchase;
	}

	public String getSec() {
		return sec;
	}

	public void setSec(String sec) {
		this.sec = sec;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getNowProgress() {
		return nowProgress;
	}

	public void setNowProgress(int nowProgress) {
		this.nowProgress = nowProgress;
	}

	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public int getMeetingId() {
		return meetingId;
	}

	public void setMeetingId(int meetingId) {
		this.meetingId = meetingId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public int getPressBookId() {
		return pressBookId;
	}

	public void setPressBookId(int pressBookId) {
		this.pressBookId = pressBookId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getIntegrateType() {
		return integrateType;
	}

	public void setIntegrateType(int integrateType) {
		this.integrateType = integrateType;
	}

	public String getAuthorwareSmallTitle() {
		return authorwareSmallTitle;
	}

	public void setAuthorwareSmallTitle(String authorwareSmallTitle) {
		this.authorwareSmallTitle = authorwareSmallTitle;
	}

	public String getEffectTime() {
		return effectTime;
	}

	public void setEffectTime(String effectTime) {
		this.effectTime = effectTime;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * isPlay and saveTime are not written, so a copy read back from a
	 * Parcel has 0 and null for them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.authorwareId);
		dest.writeString(this.authorwareTitle);
		dest.writeString(this.imgUrl);
		dest.writeInt(this.listen);
		dest.writeInt(this.favorNum);
		dest.writeString(this.channelId);
		dest.writeInt(this.favor);
		dest.writeString(this.fileName);
		dest.writeInt(this.coin);
		dest.writeInt(this.purchase);
		dest.writeString(this.sec);
		dest.writeInt(this.size);
		dest.writeInt(this.isOpen);
		dest.writeInt(this.maxLength);
		dest.writeInt(this.nowProgress);
		dest.writeInt(this.collect);
		dest.writeInt(this.meetingId);
		dest.writeString(this.title);
		dest.writeString(this.startTime);
		dest.writeInt(this.pressBookId);
		dest.writeString(this.createTime);
		dest.writeInt(this.integrateType);
		dest.writeString(this.authorwareSmallTitle);
		dest.writeString(this.effectTime);
		dest.writeInt(this.free);
	}

	/**
	 * Reads back the same 25 values in writeToParcel's order. Changing one side alone shifts every
	 * later read, for example reading a string where an int was written.
	 */
	public static final Parcelable.Creator<DownLoadMusicBean> CREATOR = new Parcelable.Creator<DownLoadMusicBean>() {
		public DownLoadMusicBean createFromParcel(Parcel in) {
			DownLoadMusicBean dlmb = new DownLoadMusicBean();
			dlmb.setAuthorwareId(in.readString());
			dlmb.setAuthorwareTitle(in.readString());
			dlmb.setImgUrl(in.readString());
			dlmb.setListen(in.readInt());
			dlmb.setFavorNum(in.readInt());
			dlmb.setChannelId(in.readString());
			dlmb.setFavor(in.readInt());
			dlmb.setFileName(in.readString());
			dlmb.setCoin(in.readInt());
			dlmb.setPurchase(in.readInt());
			dlmb.setSec(in.readString());
			dlmb.setSize(in.readInt());
			dlmb.setIsOpen(in.readInt());
			dlmb.setMaxLength(in.readInt());
			dlmb.setNowProgress(in.readInt());
			dlmb.setCollect(in.readInt());
			dlmb.setMeetingId(in.readInt());
			dlmb.setTitle(in.readString());
			dlmb.setStartTime(in.readString());
			dlmb.setPressBookId(in.readInt());
			dlmb.setCreateTime(in.readString());
			dlmb.setIntegrateType(in.readInt());
			dlmb.setAuthorwareSmallTitle(in.readString());
			dlmb.setEffectTime(in.readString());
			dlmb.setFree(in.readInt());
			return dlmb;
		}

		public DownLoadMusicBean[] newArray(int size) {
			return new DownLoadMusicBean[size];
		}
	};

	/**
	 * Throws JSONException if data is not a JSON array, an element is not an object, or any key
	 * read for that element is missing; in the non-company branch that includes integrateType. An
	 * empty array returns an empty list.
	 */
	public static ArrayList<DownLoadMusicBean> parseInfo(String data, boolean isCommpany) throws JSONException {
		ArrayList<DownLoadMusicBean> returnList = new ArrayList<DownLoadMusicBean>();
		JSONArray musicInfoList = new JSONArray(data);
		// length() is re-read on each pass. With 100 elements the list ends up with 71 beans, and
		// with 40 it holds all 40.
		for (int i = 0; i < musicInfoList.length(); i++) {
			// The loop stops once i reaches 71, so indices 0 to 70 are kept.
			if (i > 70) {
				break;
			}
			DownLoadMusicBean dlmb = new DownLoadMusicBean();
			// Company lists are read as if every element were type 1, without looking at any
			// integrateType key in the element.
			if (isCommpany) {
				JSONObject jsonObject = musicInfoList.getJSONObject(i);
				dlmb.setAuthorwareId(jsonObject.getString("authorwareId"));
				dlmb.setAuthorwareTitle(jsonObject.getString("authorwareTitle"));
				dlmb.setChannelId(jsonObject.getString("channelId"));
				dlmb.setFavor(jsonObject.getInt("favor"));
				dlmb.setFavorNum(jsonObject.getInt("favorNum"));
				dlmb.setFileName(jsonObject.getString("fileName"));
				dlmb.setImgUrl(jsonObject.getString("imgUrl"));
				dlmb.setListen(jsonObject.getInt("listen"));
				dlmb.setPurchase(jsonObject.getInt("purchase"));
				dlmb.setSec(jsonObject.getString("sec"));
				dlmb.setSize(jsonObject.getInt("size"));
				dlmb.setCollect(jsonObject.getInt("collect"));
				dlmb.setAuthorwareSmallTitle(jsonObject.getString("authorwareSmallTitle"));
				dlmb.setEffectTime(jsonObject.getString("effectTime"));
				dlmb.setFree(jsonObject.getInt("free"));
				// Each company item starts closed, not playing, with maxLength 0, and typed 1.
				dlmb.setIsOpen(0);
				dlmb.setIsPlay(0);
				dlmb.setIntegrateType(1);
				dlmb.setMaxLength(0);

			} else {
				JSONObject jsonObject = musicInfoList.getJSONObject(i);
				// integrateType is stored before the switch, so an element with a value other than
				// 1, 2 or 3 still yields a bean, added with only that field set.
				int integrateType = jsonObject.getInt("integrateType");
				dlmb.setIntegrateType(integrateType);
				switch (integrateType) {
				// Type 1 reads the same keys as the company branch and resets isOpen, isPlay and
				// maxLength the same way; the type comes from the element instead of being fixed.
				case 1:
					dlmb.setAuthorwareId(jsonObject.getString("authorwareId"));
					dlmb.setAuthorwareTitle(jsonObject.getString("authorwareTitle"));
					dlmb.setChannelId(jsonObject.getString("channelId"));
					dlmb.setFavor(jsonObject.getInt("favor"));
					dlmb.setFavorNum(jsonObject.getInt("favorNum"));
					dlmb.setFileName(jsonObject.getString("fileName"));
					dlmb.setImgUrl(jsonObject.getString("imgUrl"));
					dlmb.setListen(jsonObject.getInt("listen"));
					dlmb.setPurchase(jsonObject.getInt("purchase"));
					dlmb.setSec(jsonObject.getString("sec"));
					dlmb.setSize(jsonObject.getInt("size"));
					dlmb.setCollect(jsonObject.getInt("collect"));
					dlmb.setAuthorwareSmallTitle(jsonObject.getString("authorwareSmallTitle"));
					dlmb.setEffectTime(jsonObject.getString("effectTime"));
					dlmb.setFree(jsonObject.getInt("free"));
					dlmb.setIsOpen(0);
					dlmb.setIsPlay(0);
					dlmb.setMaxLength(0);
					break;
				// Type 2 needs meetingId, title, startTime, imgUrl and effectTime. None of the
				// type-1 keys are read, so authorwareId, fileName and the counts stay null or 0.
				case 2:
					dlmb.setMeetingId(jsonObject.getInt("meetingId"));
					dlmb.setTitle(jsonObject.getString("title"));
					dlmb.setStartTime(jsonObject.getString("startTime"));
					dlmb.setImgUrl(jsonObject.getString("imgUrl"));
					dlmb.setEffectTime(jsonObject.getString("effectTime"));
					break;
				// Type 3 needs pressBookId, title, createTime, imgUrl and effectTime; a missing
				// one throws JSONException and ends the whole parse.
				case 3:
					dlmb.setPressBookId(jsonObject.getInt("pressBookId"));
					dlmb.setTitle(jsonObject.getString("title"));
					dlmb.setStartTime(jsonObject.getString("createTime"));
					dlmb.setImgUrl(jsonObject.getString("imgUrl"));
					dlmb.setEffectTime(jsonObject.getString("effectTime"));
					break;
				}
			}
			// Every element up to index 70 adds exactly one bean, so list positions match array
			// indices.
			returnList.add(dlmb);
		}
		return returnList;
	}
}
