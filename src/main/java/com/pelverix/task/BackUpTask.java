/*
 * Builds a backup archive: it force-clears caches, copies the app database to the backup location,
 * then zips the data directory and returns the zip's absolute path. A failed cache clear is only
 * printed. A missing, empty or uncopyable database aborts the backup with an exception before any
 * zip is written.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;

import java.io.File;

import org.zeroturnaround.zip.ZipUtil;
import com.pelverix.util.FileUtil;

public class BackUpTask extends BaseRoboAsyncTask {
    @Override
    protected Object run() throws Exception {
        return createBackupZip();
    }

    public BackUpTask(Context context) {
        super(context);
    }

    protected String createBackupZip() throws Exception {
        
        try {
         // 清理缓存
            new CacheClearTask(getContext(),true).clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 复制ireader.db到原始文件夹
        String dbPath = getContext().getDatabasePath(PathUtil.DB_NAME).getAbsolutePath();
        // Despite its name, true means the database step failed: either the database file is
        // absent or empty, or copyFile returned false.
        boolean copyDb = false;
        File destDbFile = new File(dbPath);
        File fromDbFile = new File(PathUtil.dbBackupPath);
        if (destDbFile.exists() && destDbFile.length() > 0) {
            if (!FileUtil.copyFile(dbPath, fromDbFile.getAbsolutePath())) {
                copyDb = true;
            }
        } else {
            copyDb = true;
        }
        if (copyDb) {
            throw new Exception("数据库备份失败");
        }
        // 创建zip文件
        File dirFile = new File(PathUtil.getDataDir());
        String zipPath = PathUtil.getBackupZipPath();
        File backupFile = new File(zipPath);
        ZipUtil.pack(dirFile, backupFile);
        return backupFile.getAbsolutePath();
    }

}
