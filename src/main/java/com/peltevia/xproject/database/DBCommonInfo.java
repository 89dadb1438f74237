/*
 * Holds the names shared by DBChannelHelper and both DAOs: the database file, the schema version,
 * the table names and every column name. Keeping them here lets the CREATE statements and the
 * queries refer to the same columns.
 */
package com.peltevia.xproject.database;

public class DBCommonInfo {
	
	/**
	 * Both tables live in this one database file.
	 */
	public static final String SQLNAME="sql_x.db";
	
	/**
	 * Passed to SQLiteOpenHelper. Raising it makes the helper treat an existing file on the device
	 * as needing an upgrade.
	 */
	public static final int VERSION=2;
	
	//表
	public static final String TB_CHANNEL="tb_channel";
	/**
	 * Columns prefixed CHANNEL_ belong to TB_CHANNEL, and those prefixed DOWNLOAD_ belong to this
	 * table.
	 */
	public static final String TB_DOWNLOAD="tb_download";
	
	//频道
	public static final String CHANNEL_ID="_id";
	/**
	 * The channel columns are read and written by DBChannelDao in the same order as the CREATE
	 * statement lists them.
	 */
	public static final String CHANNEL_PICRESURL="picResUrl";
	public static final String CHANNEL_CHANNELNAME="channelName";
	public static final String CHANNEL_CHANNELID="channelId";
	public static final String CHANNEL_ISPLAY="isPlay";
	public static final String CHANNEL_MAXTIME="maxTime";
	public static final String CHANNEL_ISOPEN="isOpen";
	public static final String CHANNEL_COMPANYID="companyId";
	public static final String CHANNEL_AUTHORWARETITLE="authorwareTitle";
	public static final String CHANNEL_AUTHORWARESMALLTITLE="authorwareSmallTitle";
	public static final String CHANNEL_DESCRIPTION="description";
	
	//已下载，下载中
	public static final String DOWNLOAD_ID="_id";
	/**
	 * channelId, isOpen, isPlay, authorwareTitle and authorwareSmallTitle are also used as channel
	 * column names. Since they sit in separate tables, the same text does not clash.
	 */
	public static final String DOWNLOAD_AUTHORWAREID="authorwareId";
	public static final String DOWNLOAD_AUTHORWARETITLE="authorwareTitle";
	public static final String DOWNLOAD_IMGURL="imgUrl";
	public static final String DOWNLOAD_LISTEN="listen";
	public static final String DOWNLOAD_FAVORNUM="favorNum";
	public static final String DOWNLOAD_CHANNELID="channelId";
	public static final String DOWNLOAD_FAVOR="favor";
	public static final String DOWNLOAD_FILENAME="fileName";
	public static final String DOWNLOAD_COIN="coin";
	public static final String DOWNLOAD_PURCHASE="purchase";
	public static final String DOWNLOAD_SEC="sec";
	public static final String DOWNLOAD_SIZE="size";
	public static final String DOWNLOAD_ISOPEN="isOpen";
	public static final String DOWNLOAD_ISPLAY="isPlay";
	public static final String DOWNLOAD_MAXLENGTH="maxLength";
	public static final String DOWNLOAD_NOWPROGRESS="nowProgress";
	public static final String DOWNLOAD_COLLECT="collect";
	public static final String DOWNLOAD_MEETINGID="meetingId";
	public static final String DOWNLOAD_TITLE="title";
	public static final String DOWNLOAD_STARTTIME="startTime";
	public static final String DOWNLOAD_PRESSBOOKID="pressBookId";
	public static final String DOWNLOAD_CREATETIME="createTime";
	public static final String DOWNLOAD_AUTHORWARESMALLTITLE="authorwareSmallTitle";
	public static final String DOWNLOAD_SAVETIME="saveTime";
	public static final String DOWNLOAD_INTEGRATETYPE="integrateType";
	
}
