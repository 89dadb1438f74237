/*
 * Owns the one SQLite file that holds both the channel table and the download table. onCreate
 * builds both tables the first time the database is created. creatSql hands out the writable
 * database. A single static helper is built on the first creatSql call and reused after that, so
 * both DAOs share it along with the context from that first call. Names come from DBCommonInfo,
 * except the effectTime column, which is written as a literal here and in DBDownloadDao.
 */
package com.peltevia.xproject.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBChannelHelper extends SQLiteOpenHelper{
	
	/**
	 * Set lazily by creatSql. Because it is static, it outlives any one DAO instance.
	 */
	public static DBChannelHelper helper=null;
	
	public DBChannelHelper(Context context) {
		// The file name and schema version come from DBCommonInfo. A null cursor factory means the
		// default cursors are used.
		super(context, DBCommonInfo.SQLNAME, null, DBCommonInfo.VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this when it creates the database file. The channel table and the
	 * download table are both built here with INTEGER autoincrement _id keys.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		//频道
		String sqlchannel="CREATE TABLE "+DBCommonInfo.TB_CHANNEL+"("+DBCommonInfo.CHANNEL_ID+" INTEGER primary key autoincrement,"
				+DBCommonInfo.CHANNEL_PICRESURL+" VARCHAR(255),"+DBCommonInfo.CHANNEL_CHANNELNAME+" VARCHAR(255),"
				+DBCommonInfo.CHANNEL_CHANNELID+" VARCHAR(255),"+DBCommonInfo.CHANNEL_ISPLAY+" INTEGER,"
				+DBCommonInfo.CHANNEL_MAXTIME+" VARCHAR(255),"+DBCommonInfo.CHANNEL_ISOPEN+" INTEGER,"
				+DBCommonInfo.CHANNEL_COMPANYID+" INTEGER,"+DBCommonInfo.CHANNEL_AUTHORWARETITLE+" VARCHAR(255),"
				+DBCommonInfo.CHANNEL_AUTHORWARESMALLTITLE+" VARCHAR(255),"
				+DBCommonInfo.CHANNEL_DESCRIPTION+" VARCHAR(255))";
				
		//已下载，下载中
		String sqldownload="CREATE TABLE "+DBCommonInfo.TB_DOWNLOAD+"("+DBCommonInfo.DOWNLOAD_ID+" INTEGER primary key autoincrement,"
				+DBCommonInfo.DOWNLOAD_AUTHORWAREID+" VARCHAR(255),"+DBCommonInfo.DOWNLOAD_AUTHORWARETITLE+" VARCHAR(255),"
				+DBCommonInfo.DOWNLOAD_IMGURL+" VARCHAR(255),"+DBCommonInfo.DOWNLOAD_LISTEN+" INTEGER,"
				+DBCommonInfo.DOWNLOAD_FAVORNUM+" INTEGER,"+DBCommonInfo.DOWNLOAD_CHANNELID+" VARCHAR(255),"
				+"\t"+DBCommonInfo.DOWNLOAD_FAVOR+" INTEGER,"+DBCommonInfo.DOWNLOAD_FILENAME+" VARCHAR(255),"
				+DBCommonInfo.DOWNLOAD_COIN+" INTEGER,"+DBCommonInfo.DOWNLOAD_PURCHASE+" INTEGER,"
				+DBCommonInfo.DOWNLOAD_SEC+" INTEGER,"+DBCommonInfo.DOWNLOAD_SIZE+" INTEGER,"
				+DBCommonInfo.DOWNLOAD_ISOPEN+" INTEGER,"+DBCommonInfo.DOWNLOAD_ISPLAY+" INTEGER,"
				+DBCommonInfo.DOWNLOAD_MAXLENGTH+" INTEGER,"+DBCommonInfo.DOWNLOAD_NOWPROGRESS+" INTEGER,"
				+DBCommonInfo.DOWNLOAD_COLLECT+" INTEGER,"+"\t"+DBCommonInfo.DOWNLOAD_MEETINGID+" INTEGER,"
				+DBCommonInfo.DOWNLOAD_TITLE+" VARCHAR(255),"+DBCommonInfo.DOWNLOAD_STARTTIME+" VARCHAR(255),"
				+DBCommonInfo.DOWNLOAD_PRESSBOOKID+" INTEGER,"+DBCommonInfo.DOWNLOAD_CREATETIME+" VARCHAR(255),"
				+DBCommonInfo.DOWNLOAD_AUTHORWARESMALLTITLE+" VARCHAR(255),"+DBCommonInfo.DOWNLOAD_SAVETIME+" VARCHAR(255),"
				+"effectTime VARCHAR(255),"+DBCommonInfo.DOWNLOAD_INTEGRATETYPE+" INTEGER)";
		
		// Both statements run inside the helper's creation transaction, so if either one fails,
		// neither table is kept.
		db.execSQL(sqlchannel);
		db.execSQL(sqldownload);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Only the first call builds the helper from its context; later calls ignore the context
	 * argument. getWritableDatabase returns the open database or opens it again, so a caller that
	 * closed it gets a usable handle on its next call.
	 */
	public static SQLiteDatabase creatSql(Context context) {
		if (helper == null) {
			helper = new DBChannelHelper(context);
		}
		
		return helper.getWritableDatabase();
	}

}
