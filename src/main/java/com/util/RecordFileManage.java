/*
 * Lists recordings from the local video folder and marks which are locked by matching them against
 * rows of the record-file table. getStFileLockMark reads the table first and then the folder.
 * markLockFile writes rows through the same openDataBase helper, which creates the table on first
 * use.
 */
package com.util;

import android.database.Cursor;

import com.database.MaDataBase;
import com.tech.struct.StructFile;
import com.valrator.hdprocloud.MaApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Local recordings under MaApplication.getLocalVideoPath() and their lock marks in table_record_file.
 */
public class RecordFileManage {

	/**
	 * Each call opens a new MaDataBase and creates the record-file table when it is missing, so
	 * callers can query it right away.
	 */
	private static MaDataBase openDataBase() {
		MaDataBase db = new MaDataBase(MaApplication.getContext());
		if (!db.tabIsExist(MaDataBase.TABLE_RECORD_FILE)) {
			db.selectRecordFileTable(MaDataBase.TABLE_RECORD_FILE);
			db.createTable();
		}
		return db;
	}

	/**
	 * Every recording file, sorted by path, each with its lock mark.
	 */
	public static ArrayList<StructFile> getStFileLockMark() {
		// Collects paths whose locked column is 1; any other value counts as unlocked.
		HashSet<String> lockedPaths = new HashSet<String>();
		Cursor cursor = openDataBase().fetchRecordFiles();
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_LOCKED)) == 1) {
				lockedPaths.add(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_FILE_PATH)));
			}
		}
		cursor.close();

		ArrayList<StructFile> list = new ArrayList<StructFile>();
		File[] files = new File(MaApplication.getLocalVideoPath()).listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the result is then
		// an empty list.
		if (files != null) {
			// Sorts by path. Names built as date and time first, as VideoSurface writes them,
			// therefore come out oldest first.
			Arrays.sort(files);
			for (File file : files) {
				// Lock state matches by exact path string, so a row holding another spelling of
				// the same path does not mark the file.
				list.add(new StructFile(file.getPath(), lockedPaths.contains(file.getPath())));
			}
		}
		return list;
	}

	public static void markLockFile(ArrayList<String> paths, boolean bIsLock) {
		MaDataBase db = openDataBase();
		for (String strPath : paths) {
			// Writes one row per path, with 1 to lock and 0 to unlock.
			db.insertRecordFileData(strPath, bIsLock ? 1 : 0);
		}
	}
}
