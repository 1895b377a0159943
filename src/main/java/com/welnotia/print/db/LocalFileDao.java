/*
 * Maps rows of local_files_cache to and from ChooseFileBean through the shared database.
 * queryLocalFiles returns rows newest first, optionally filtered by type. deleteAllLocalFiles
 * empties the table, and saveLocalFiles inserts beans, grouping several in one transaction.
 */
package com.welnotia.print.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.welnotia.print.process.ChooseFileBean;

import java.util.ArrayList;
import java.util.List;

public class LocalFileDao implements BaseColumns {
	/**
	 * 查询本地文件
	 * @param fileType 文件类型，传入-1，表示取出所有类型数据
	 * @return
	 */
	public static List<ChooseFileBean> queryLocalFiles(int fileType) {
		SQLiteDatabase db = DatabaseHelper.getSharedDatabase();
		Cursor cursor = null;
		List<ChooseFileBean> fileList = new ArrayList<ChooseFileBean>();
		try {
			if (fileType == -1) {
				// A fileType of -1 skips the filter and returns every type ordered by
				// file_create_time.
				cursor = db.rawQuery("SELECT * FROM 'local_files_cache' ORDER BY file_create_time DESC", null);
			} else {
				// The type is bound as a string argument, so a type of 2 becomes "2".
				cursor = db.rawQuery("SELECT * FROM 'local_files_cache' WHERE file_type =? ORDER BY file_create_time DESC", new String[] { "" + fileType });
			}
			// The cursor starts before the first row, and each pass advances one row until the
			// last row has been read.
			while (cursor != null && cursor.isLast() == false) {
				ContentValues paramsMap = new ContentValues();
				cursor.moveToNext();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read as a string. ContentValues.getAsInteger parses it back
					// later, so a stored "3" becomes 3.
					paramsMap.put(cursor.getColumnName(i), cursor.getString(i));
				}
				ChooseFileBean bean = new ChooseFileBean();
				bean.name = paramsMap.getAsString("file_name");
				bean.type = paramsMap.getAsInteger("file_type");
				// createTime stays a millisecond string. saveLocalFiles turns it back into a
				// number with Long.valueOf.
				bean.createTime = paramsMap.getAsString("file_create_time");
				bean.localPath = paramsMap.getAsString("file_local_path");
				bean.size = paramsMap.getAsInteger("file_size");
				fileList.add(bean);
			}

		} catch (Exception e) {
			// Any exception ends the loop, and the rows read so far are still returned.
			e.printStackTrace();          
		}finally{
			if (cursor != null) {
				cursor.close();
			}
		}
		return fileList;
	}

	/**
	 * 删除本地缓存的所有数据
	 */
	public static void deleteAllLocalFiles() {
		SQLiteDatabase db = DatabaseHelper.getSharedDatabase();
		// The subquery selects every _id, so every row in the table is removed.
		String whereClause = new String("_id IN (SELECT _id FROM local_files_cache ORDER BY _id ASC)");
		db.delete("local_files_cache", whereClause, null);
	}

	
	/**
	 * 保存本地文件
	 * @param fileList
	 */
	public static void saveLocalFiles(List<ChooseFileBean> fileList) {
		if (fileList == null || fileList.size() == 0)
			return;

		SQLiteDatabase db = DatabaseHelper.getSharedDatabase();
		// A single bean is inserted directly, while several beans share one transaction.
		if (fileList.size() == 1) {
			ContentValues values = new ContentValues();
			ChooseFileBean file = fileList.get(0);
			values.put("file_name", file.name);
			values.put("file_type", file.type);
			// Long.valueOf throws NumberFormatException when createTime is not numeric. Nothing
			// here catches it, so it reaches the caller.
			values.put("file_create_time", Long.valueOf(file.createTime));
			values.put("file_local_path", file.localPath);
			values.put("file_size", (long) file.size);
			db.insert("local_files_cache", null, values);
		} else {
			// 开启事务
			db.beginTransaction();
			try {
				for (int i = 0; i < fileList.size(); i++) {
					ContentValues values = new ContentValues();
					ChooseFileBean file = fileList.get(i);
					values.put("file_name", file.name);
					values.put("file_type", file.type);
					values.put("file_create_time", Long.valueOf(file.createTime));
					values.put("file_local_path", file.localPath);
					values.put("file_size", (long) file.size);
					db.insert("local_files_cache", null, values);
				}
				db.setTransactionSuccessful(); // 所有数据插入成功，才提交事务
			} finally {
				// If an insert threw before setTransactionSuccessful, endTransaction rolls back
				// every row from this batch.
				db.endTransaction();
			}
		}
	}
}
