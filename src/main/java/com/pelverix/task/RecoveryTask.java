/*
 * Restores the database by copying the backup file over the database path and then running
 * DBHelper's recovery.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.DBHelper;
import com.pelverix.util.PathUtil;
import com.pelverix.util.FileUtil;

import java.io.File;

/**
 * 恢复数据
 */
public class RecoveryTask extends
		BaseRoboAsyncTask {

	public RecoveryTask(Context context) {
		super(context);
	}

	@Override
	protected Object run() throws Exception {
		return recoverDatabase();
	}

	protected Boolean recoverDatabase() throws Exception {
		File dbFile = new File(PathUtil.getDbPath());
		String backupDbPath = PathUtil.getBackupPath();
		FileUtil.copyFile(backupDbPath, dbFile.getAbsolutePath());
		// A false result throws and leaves the backup in place, because the backup is deleted only
		// after recovery reports success.
		if (!DBHelper.recoveryDatabase(getContext(), true)) {
			throw new Exception("数据库恢复失败");
		}
		FileUtil.deleteFile(new File(backupDbPath));
		return true;
	}

}
