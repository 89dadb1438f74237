/*
 * Holds one feedback message and builds a list of them from the feedback history response.
 */
package com.peltevia.xproject.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈历史记录
 */
public class HisFeedBackBean {
	private int messageType;// 1文字 2语音
	private String messageContent;// 文字内容或语音地址
	private int messageAskOrReply;// 1提问(自己) 0回复
	private String messageTime;// 创建时间
	private String trackTime;// 语音时长(秒)

	/**
	 * 解析/feedback-history的完整返回结果，把data中的记录依次加入list（服务器给出的顺序，最新的在最后）。
	 * 服务器的ask为0表示用户的提问，1表示回复；messageAskOrReply为1表示提问（自己发的），0表示回复。
	 */
	public static void parseInfo(String result, List<HisFeedBackBean> list) throws JSONException {
		// Throws JSONException when data is missing or not an array; records added before a bad
		// entry stay in the list.
		JSONArray data = new JSONObject(result).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			HisFeedBackBean hfbb = new HisFeedBackBean();
			// A missing format counts as text (1).
			hfbb.setMessageType(item.optInt("format", 1));
			// isNull is tested first so that an explicit JSON null gets the same fallback as a
			// missing key.
			hfbb.setMessageContent(item.isNull("content") ? "" : item.optString("content", ""));
			// Inverts the server flag: ask 0 becomes 1 (own question) and any other value becomes
			// 0. A missing ask counts as 0, an own question.
			hfbb.setMessageAskOrReply(item.optInt("ask", 0) == 0 ? 1 : 0);
			hfbb.setMessageTime(item.isNull("createTime") ? "" : item.optString("createTime", ""));
			// trackTime stays a string and defaults to "0".
			hfbb.setTrackTime(item.isNull("trackTime") ? "0" : item.optString("trackTime", "0"));
			list.add(hfbb);
		}
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public int getMessageAskOrReply() {
		return messageAskOrReply;
	}

	public void setMessageAskOrReply(int messageAskOrReply) {
		this.messageAskOrReply = messageAskOrReply;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getTrackTime() {
		return trackTime;
	}

	public void setTrackTime(String trackTime) {
		this.trackTime = trackTime;
	}

}
