/*
 * Keeps one row per downloaded item in the download table and converts between rows and
 * DownLoadMusicBean. insert adds an item only if its authorwareId is not stored yet. Rows can be
 * removed by authorwareId, by file names missing from a given list, by the first row whose derived
 * name contains a text, or all at once. Both query methods map every column back onto a bean and
 * sort the list with CommonMethod.sortDmbList before returning it. Every method gets the shared
 * database from DBChannelHelper.creatSql and closes it before returning.
 */
package com.peltevia.xproject.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltevia.xproject.bean.DownLoadMusicBean;
import com.peltevia.xproject.common.CommonMethod;

import java.util.ArrayList;

/**
 * 下载中、已下载
 */
public class DBDownloadDao {
	
	/**
	 * Used only to pass to DBChannelHelper.creatSql.
	 */
	private Context context=null;
	
	public DBDownloadDao(Context context){
		this.context=context;
	}
	
	/**
	 * 插入
	 */
	public void insert(DownLoadMusicBean dmb){
		// A null bean does nothing.
		if(dmb!=null){
			SQLiteDatabase queryDb=DBChannelHelper.creatSql(context);
			String querySql="Select * from "+DBCommonInfo.TB_DOWNLOAD+" where "+DBCommonInfo.DOWNLOAD_AUTHORWAREID+"=?";
			// The authorwareId is bound as text. Any existing row with the same id ends the call
			// and leaves the table unchanged, so inserting the same item twice stores it only
			// once.
			Cursor cursor=queryDb.rawQuery(querySql, new String[]{String.valueOf(dmb.getAuthorwareId())});
			if(cursor.getCount()!=0){
				cursor.close();
				queryDb.close();
				return;
			}else{
				// The database is closed between the duplicate check and the write, and creatSql
				// supplies it again just below.
				queryDb.close();
			}
			ContentValues values;
			SQLiteDatabase db=DBChannelHelper.creatSql(context);
			values=new ContentValues();
			values.put(DBCommonInfo.DOWNLOAD_AUTHORWAREID, dmb.getAuthorwareId());
			values.put(DBCommonInfo.DOWNLOAD_AUTHORWARETITLE, dmb.getAuthorwareTitle());
			values.put(DBCommonInfo.DOWNLOAD_IMGURL, dmb.getImgUrl());
			values.put(DBCommonInfo.DOWNLOAD_LISTEN, dmb.getListen());
			values.put(DBCommonInfo.DOWNLOAD_FAVOR, dmb.getFavor());
			values.put(DBCommonInfo.DOWNLOAD_CHANNELID, dmb.getChannelId());
			values.put(DBCommonInfo.DOWNLOAD_FAVORNUM, dmb.getFavorNum());
			values.put(DBCommonInfo.DOWNLOAD_FILENAME, dmb.getFileName());
			values.put(DBCommonInfo.DOWNLOAD_COIN, dmb.getCoin());
			values.put(DBCommonInfo.DOWNLOAD_PURCHASE, dmb.getPurchase());
			values.put(DBCommonInfo.DOWNLOAD_SEC, dmb.getSec());
			values.put(DBCommonInfo.DOWNLOAD_SIZE, dmb.getSize());
			// isOpen and isPlay always start at 0, whatever the bean holds.
			values.put(DBCommonInfo.DOWNLOAD_ISOPEN, 0);
			values.put(DBCommonInfo.DOWNLOAD_ISPLAY, 0);
			values.put(DBCommonInfo.DOWNLOAD_MAXLENGTH, dmb.getMaxLength());
			values.put(DBCommonInfo.DOWNLOAD_NOWPROGRESS, dmb.getNowProgress());
			values.put(DBCommonInfo.DOWNLOAD_COLLECT, dmb.getCollect());
			values.put(DBCommonInfo.DOWNLOAD_MEETINGID, dmb.getMeetingId());
			values.put(DBCommonInfo.DOWNLOAD_TITLE, dmb.getTitle());
			values.put(DBCommonInfo.DOWNLOAD_STARTTIME, dmb.getStartTime());
			values.put(DBCommonInfo.DOWNLOAD_PRESSBOOKID, dmb.getPressBookId());
			values.put(DBCommonInfo.DOWNLOAD_CREATETIME, dmb.getCreateTime());
			// saveTime is stamped from CommonMethod.getNowDate at insert time rather than taken
			// from the bean; query hands it back through setSaveTime.
			values.put(DBCommonInfo.DOWNLOAD_SAVETIME, CommonMethod.getNowDate());
			values.put(DBCommonInfo.DOWNLOAD_INTEGRATETYPE, dmb.getIntegrateType());
			values.put(DBCommonInfo.DOWNLOAD_AUTHORWARESMALLTITLE, dmb.getAuthorwareSmallTitle());
			// The column is named by the same literal that the helper's CREATE statement uses.
			values.put("effectTime", dmb.getEffectTime());
			db.insert(DBCommonInfo.TB_DOWNLOAD, null, values);
			// The cursor from the duplicate check is closed only here, after the row is written.
			cursor.close();
			db.close();
		}
	}
	
	/**
	 * 按资源id删除某一条数据
	 */
	public void delete(DownLoadMusicBean dmb){
		// A null bean does nothing.
		if(dmb!=null){
			SQLiteDatabase db=DBChannelHelper.creatSql(context);
			String sql="DELETE FROM "+DBCommonInfo.TB_DOWNLOAD+" where "+DBCommonInfo.DOWNLOAD_AUTHORWAREID+"=?";
			// Removes every row with that authorwareId, or none if no row has it.
			db.execSQL(sql, new Object[]{dmb.getAuthorwareId()});
			db.close();
		}
	}
	
	/**
	 * 删除列表中不存在的资源
	 */
	public void delete(ArrayList<DownLoadMusicBean> dmbList){
		// Keeps only rows whose fileName equals the fileName of some bean in dmbList and deletes
		// the rest. An empty list deletes every row.
		SQLiteDatabase db=DBChannelHelper.creatSql(context);
		String sql="Select * from "+DBCommonInfo.TB_DOWNLOAD;
		Cursor cursor=db.rawQuery(sql, null);
		boolean isDel;
		String fileName;
		// Each stored row is compared against every entry in the list, so the cost grows with rows
		// times list size.
		while (cursor.moveToNext()) {
			isDel=true;
			fileName=cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FILENAME));
			for (int i = 0; i < dmbList.size(); i++) {
				// Example: rows a.mp3 and b.mp3 with a list holding only a.mp3. a.mp3 clears isDel
				// and is kept, b.mp3 finds no match and is deleted. The loop keeps scanning after
				// a match, which does not change the outcome.
				if(fileName.equals(dmbList.get(i).getFileName())){
					isDel=false;
				}
			}
			if(isDel){
				String deleteSql="DELETE FROM "+DBCommonInfo.TB_DOWNLOAD+" where "+DBCommonInfo.DOWNLOAD_FILENAME+"=?";
				// The statement removes every row with this file name, so several rows that share
				// a name go together.
				db.execSQL(deleteSql, new Object[]{fileName});
			}
		}
		cursor.close();
		db.close();
	}
	
	/**
	 * 删除第一条文件名包含name的数据
	 */
	public void delByName(String name){
		SQLiteDatabase queryDb=DBChannelHelper.creatSql(context);
		String sql="Select * from "+DBCommonInfo.TB_DOWNLOAD;
		Cursor cursor=queryDb.rawQuery(sql, null);
		String fileName;
		while (cursor.moveToNext()) {
			fileName=cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FILENAME));
			// CommonMethod.getFileName is applied to the stored value before the case-sensitive
			// substring test. The break means only the first matching row, in cursor order, is
			// deleted.
			if(CommonMethod.getFileName(fileName).contains(name)){
				queryDb.close();
				SQLiteDatabase db=DBChannelHelper.creatSql(context);
				String deleteSql="DELETE FROM "+DBCommonInfo.TB_DOWNLOAD+" where "+DBCommonInfo.DOWNLOAD_FILENAME+"=?";
				// The WHERE clause compares fileName with the column value as read, not with the
				// derived short name that was matched.
				db.execSQL(deleteSql, new Object[]{fileName});
				db.close();
				break;
			}
		}
		cursor.close();
		// In the match branch queryDb has already been closed.
		if(queryDb.isOpen()){
			queryDb.close();
		}
	}
	
	/**
	 * 删除表所有数据
	 */
	public void clearTable(){
		// Removes every row but keeps the table. With AUTOINCREMENT, new _id values continue after
		// the highest one used before.
		SQLiteDatabase db=DBChannelHelper.creatSql(context);
		String sql="delete from "+DBCommonInfo.TB_DOWNLOAD;
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 查询
	 */
	public ArrayList<DownLoadMusicBean> query(){
		// An empty table gives back an empty list, never null.
		ArrayList<DownLoadMusicBean> dmbList=new ArrayList<DownLoadMusicBean>();
		SQLiteDatabase db=DBChannelHelper.creatSql(context);
		String sql="Select * from "+DBCommonInfo.TB_DOWNLOAD;
		Cursor cursor=db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			DownLoadMusicBean dmb=new DownLoadMusicBean();
			dmb.setAuthorwareId(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_AUTHORWAREID)));
			dmb.setAuthorwareTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_AUTHORWARETITLE)));
			dmb.setChannelId(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_CHANNELID)));
			dmb.setCoin(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_COIN)));
			dmb.setCollect(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_COLLECT)));
			dmb.setCreateTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_CREATETIME)));
			dmb.setFavor(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FAVOR)));
			dmb.setFavorNum(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FAVORNUM)));
			dmb.setFileName(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FILENAME)));
			dmb.setImgUrl(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_IMGURL)));
			dmb.setIntegrateType(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_INTEGRATETYPE)));
			dmb.setIsOpen(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_ISOPEN)));
			dmb.setIsPlay(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_ISPLAY)));
			dmb.setListen(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_LISTEN)));
			dmb.setMaxLength(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_MAXLENGTH)));
			dmb.setMeetingId(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_MEETINGID)));
			dmb.setNowProgress(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_NOWPROGRESS)));
			dmb.setPressBookId(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_PRESSBOOKID)));
			dmb.setPurchase(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_PURCHASE)));
			// sec is read with getString even though its column is INTEGER, so SQLite returns the
			// number as text.
			dmb.setSec(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_SEC)));
			dmb.setSize(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_SIZE)));
			dmb.setStartTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_STARTTIME)));
			dmb.setTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_TITLE)));
			dmb.setAuthorwareSmallTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_AUTHORWARESMALLTITLE)));
			dmb.setSaveTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_SAVETIME)));
			dmb.setEffectTime(cursor.getString(cursor.getColumnIndex("effectTime")));
			dmbList.add(dmb);
		}
		// The returned order is set by CommonMethod.sortDmbList, not by the table.
		CommonMethod.sortDmbList(dmbList);
		cursor.close();
		db.close();
		return dmbList;
	}
	
	/**
	 * 查询分组内音乐
	 * @param id:频道id
	 */
	public ArrayList<DownLoadMusicBean> query(String id){
		// Builds the same mapping as query(), limited to rows whose channelId equals the argument.
		ArrayList<DownLoadMusicBean> dmbList=new ArrayList<DownLoadMusicBean>();
		SQLiteDatabase db=DBChannelHelper.creatSql(context);
		String sql="Select * from "+DBCommonInfo.TB_DOWNLOAD+" where "+DBCommonInfo.DOWNLOAD_CHANNELID+"=?";
		// String.valueOf turns a null id into the text "null", so a null argument matches only
		// rows whose channelId is that text.
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(id)});
		while (cursor.moveToNext()) {
			DownLoadMusicBean dmb=new DownLoadMusicBean();
			dmb.setAuthorwareId(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_AUTHORWAREID)));
			dmb.setAuthorwareTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_AUTHORWARETITLE)));
			dmb.setChannelId(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_CHANNELID)));
			dmb.setCoin(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_COIN)));
			dmb.setCollect(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_COLLECT)));
			dmb.setCreateTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_CREATETIME)));
			dmb.setFavor(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FAVOR)));
			dmb.setFavorNum(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FAVORNUM)));
			dmb.setFileName(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_FILENAME)));
			dmb.setImgUrl(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_IMGURL)));
			dmb.setIntegrateType(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_INTEGRATETYPE)));
			dmb.setIsOpen(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_ISOPEN)));
			dmb.setIsPlay(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_ISPLAY)));
			dmb.setListen(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_LISTEN)));
			dmb.setMaxLength(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_MAXLENGTH)));
			dmb.setMeetingId(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_MEETINGID)));
			dmb.setNowProgress(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_NOWPROGRESS)));
			dmb.setPressBookId(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_PRESSBOOKID)));
			dmb.setPurchase(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_PURCHASE)));
			dmb.setSec(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_SEC)));
			dmb.setSize(cursor.getInt(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_SIZE)));
			dmb.setStartTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_STARTTIME)));
			dmb.setTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_TITLE)));
			dmb.setAuthorwareSmallTitle(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_AUTHORWARESMALLTITLE)));
			dmb.setSaveTime(cursor.getString(cursor.getColumnIndex(DBCommonInfo.DOWNLOAD_SAVETIME)));
			dmb.setEffectTime(cursor.getString(cursor.getColumnIndex("effectTime")));
			dmbList.add(dmb);
		}
		// Sorted the same way as query(), so both methods return lists in the same order.
		CommonMethod.sortDmbList(dmbList);
		cursor.close();
		db.close();
		return dmbList;
	}
	
}
