/*
 * Holds one channel entry. paseChannelInfo builds a list of them from a JSON array string, filling
 * every field except isPlay and maxTime, which keep their defaults 0 and null until a setter is
 * called. writeToParcel and CREATOR copy all ten fields through a Parcel in one fixed order, so a
 * bean is rebuilt field for field on the other side.
 */
package com.peltevia.xproject.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGroupBean implements Parcelable {
	private String picResUrl;
	private String channelName;
	private String channelId;
	private int isPlay;
	private String maxTime;
	private int isOpen;
	private int companyId;
	private String description;
	private String authorwareTitle;
	private String authorwareSmallTitle;

	public String getPicRes() {
		return picResUrl;
	}

	public void setPicRes(String picResUrl) {
		this.picResUrl = picResUrl;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public int getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(int isPlay) {
		this.isPlay = isPlay;
	}

	public String getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(String maxTime) {
		this.maxTime = maxTime;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAuthorwareTitle() {
		return authorwareTitle;
	}

	public void setAuthorwareTitle(String authorwareTitle) {
		this.authorwareTitle = authorwareTitle;
	}

	public String getAuthorwareSmallTitle() {
		return authorwareSmallTitle;
	}

	public void setAuthorwareSmallTitle(String authorwareSmallTitle) {
		this.authorwareSmallTitle = authorwareSmallTitle;
	}

	/**
	 * Throws JSONException if data is not a JSON array, an element is not an object, or a key read
	 * for that element is absent. An empty array returns an empty list, and the context argument
	 * is never read.
	 */
	public static ArrayList<ChannelGroupBean> paseChannelInfo(Context context, String data) throws JSONException {
		ArrayList<ChannelGroupBean> returnList = new ArrayList<ChannelGroupBean>();
		JSONArray channelInfoList = new JSONArray(data);
		// For a three-element array, indices 0 and 1 read companyId and only index 2, where i ==
		// length() - 1, gets -1.
		for (int i = 0; i < channelInfoList.length(); i++) {
			ChannelGroupBean cgb = new ChannelGroupBean();
			JSONObject jsonObject = channelInfoList.getJSONObject(i);
			cgb.setChannelId(jsonObject.getString("channelId"));
			cgb.setChannelName(jsonObject.getString("channelName"));
			cgb.setPicRes(jsonObject.getString("imgUrl"));
			// The last element never reads "companyId" and gets -1 instead, so that key may be
			// absent there.
			if (i == channelInfoList.length() - 1) {
				cgb.setCompanyId(-1);
			} else {
				cgb.setCompanyId(jsonObject.getInt("companyId"));
			}
			// Every parsed entry starts with isOpen 0, whatever the JSON holds.
			cgb.setIsOpen(0);
			cgb.setDescription(jsonObject.getString("description"));
			cgb.setAuthorwareTitle(jsonObject.getString("authorwareTitle"));
			cgb.setAuthorwareSmallTitle(jsonObject.getString("authorwareSmallTitle"));
			returnList.add(cgb);
		}
		return returnList;
	}

	/**
	 * Reads in exactly writeToParcel's order. Adding, dropping or moving one read without the
	 * matching write shifts every later value, for example reading a string where an int was
	 * written.
	 */
	public static final Parcelable.Creator<ChannelGroupBean> CREATOR = new Parcelable.Creator<ChannelGroupBean>() {
		public ChannelGroupBean createFromParcel(Parcel in) {
			ChannelGroupBean cgb = new ChannelGroupBean();
			cgb.setPicRes(in.readString());
			cgb.setChannelName(in.readString());
			cgb.setChannelId(in.readString());
			cgb.setIsPlay(in.readInt());
			cgb.setMaxTime(in.readString());
			cgb.setIsOpen(in.readInt());
			cgb.setCompanyId(in.readInt());
			cgb.setDescription(in.readString());
			cgb.setAuthorwareTitle(in.readString());
			cgb.setAuthorwareSmallTitle(in.readString());
			return cgb;
		}

		public ChannelGroupBean[] newArray(int size) {
			return new ChannelGroupBean[size];
		}
	};

	/**
	 * 0 because no file descriptors are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes picResUrl, channelName, channelId, isPlay, maxTime, isOpen, companyId, description,
	 * then the two titles, with ints and strings interleaved as CREATOR reads them.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.picResUrl);
		dest.writeString(this.channelName);
		dest.writeString(this.channelId);
		dest.writeInt(this.isPlay);
		dest.writeString(this.maxTime);
		dest.writeInt(this.isOpen);
		dest.writeInt(this.companyId);
		dest.writeString(this.description);
		dest.writeString(this.authorwareTitle);
		dest.writeString(this.authorwareSmallTitle);
	}
}
