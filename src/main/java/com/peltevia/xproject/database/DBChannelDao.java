/*
 * Keeps the channel list as a full snapshot in the channel table and reads it back as
 * ChannelGroupBean objects. insert empties the table through clearTable before writing, so after a
 * call with a non-null list the table holds exactly that list. query rebuilds each bean column by
 * column from the stored rows. Each method gets the database from DBChannelHelper.creatSql and
 * closes it before returning, so no connection is kept between calls.
 */
package com.peltevia.xproject.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltevia.xproject.bean.ChannelGroupBean;

import java.util.ArrayList;

public class DBChannelDao {
	
	/**
	 * Kept only so that each operation can pass it to DBChannelHelper.creatSql.
	 */
	private Context context=null;
	
	public DBChannelDao(Context context){
		this.context=context;
	}
	
	/**
	 * 插入
	 */
	public void insert(ArrayList<ChannelGroupBean> cgbList){
		// A null list leaves the table as it was. An empty list still clears every row and then
		// inserts nothing.
		if(cgbList!=null){
			// clearTable opens and closes its own database handle before this method asks creatSql
			// for another one.
			clearTable();
			ContentValues values;
			SQLiteDatabase db=DBChannelHelper.creatSql(context);
			// A single ContentValues object is reused for every row. Each pass puts the same ten
			// keys, so every row fully replaces the values of the one before it. _id is never put,
			// so SQLite assigns it through the autoincrement key.
			values=new ContentValues();
			for (int i = 0; i < cgbList.size(); i++) {
				values.put(DBCommonInfo.CHANNEL_CHANNELID, cgbList.get(i).getChannelId());
				values.put(DBCommonInfo.CHANNEL_CHANNELNAME, cgbList.get(i).getChannelName());
				values.put(DBCommonInfo.CHANNEL_COMPANYID, cgbList.get(i).getCompanyId());
				values.put(DBCommonInfo.CHANNEL_ISOPEN, cgbList.get(i).getIsOpen());
				values.put(DBCommonInfo.CHANNEL_ISPLAY, cgbList.get(i).getIsPlay());
				values.put(DBCommonInfo.CHANNEL_MAXTIME, cgbList.get(i).getMaxTime());
				values.put(DBCommonInfo.CHANNEL_PICRESURL, cgbList.get(i).getPicRes());
				values.put(DBCommonInfo.CHANNEL_DESCRIPTION, cgbList.get(i).getDescription());
				values.put(DBCommonInfo.CHANNEL_AUTHORWARETITLE, cgbList.get(i).getAuthorwareTitle());
				values.put(DBCommonInfo.CHANNEL_AUTHORWARESMALLTITLE, cgbList.get(i).getAuthorwareSmallTitle());
				db.insert(DBCommonInfo.TB_CHANNEL, null, values);
			}
			db.close();
		}
	}
	
	/**
	 * 删除表所有数据
	 */
	public void clearTable(){
		SQLiteDatabase db=DBChannelHelper.creatSql(context);
		String sql="delete from "+DBCommonInfo.TB_CHANNEL;
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 查询
	 */
	public ArrayList<ChannelGroupBean> query(){
		// An empty table gives back an empty list, never null.
		ArrayList<ChannelGroupBean> cgbList=new ArrayList<ChannelGroupBean>();
		SQLiteDatabase db=DBChannelHelper.creatSql(context);
		// There is no ORDER BY, so the list follows the order in which SQLite returns the rows.
		String sql="Select * from "+DBCommonInfo.TB_CHANNEL;
		Cursor cursor=db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			ChannelGroupBean cgb=new ChannelGroupBean();
			cgb.setChannelId(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_CHANNELID)));
			cgb.setChannelName(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_CHANNELNAME)));
			// companyId, isOpen and isPlay are read as ints to match the INTEGER columns in
			// DBChannelHelper. The other values are read as strings.
			cgb.setCompanyId(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.CHANNEL_COMPANYID)));
			cgb.setIsOpen(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.CHANNEL_ISOPEN)));
			cgb.setMaxTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_MAXTIME)));
			cgb.setPicRes(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_PICRESURL)));
			cgb.setIsPlay(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.CHANNEL_ISPLAY)));
			cgb.setDescription(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_DESCRIPTION)));
			cgb.setAuthorwareTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_AUTHORWARETITLE)));
			cgb.setAuthorwareSmallTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.CHANNEL_AUTHORWARESMALLTITLE)));
			cgbList.add(cgb);
		}
		cursor.close();
		db.close();
		return cgbList;
	}

}
