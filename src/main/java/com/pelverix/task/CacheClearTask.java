/*
 * Clears cached and temporary files: _bak entries in the temp directory, the cache and secondary
 * cache directories, .yltxte files in the data directory and an extra directory on external
 * storage. Each directory is renamed to its backup path and then deleted, so its original path is
 * vacated at once. Only the main cache directory is recreated afterwards. Unless forced, clearing
 * runs at most once every two days, with the last time stored through UserManager.
 */
package com.pelverix.task;

import android.content.Context;

import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import java.io.File;

import com.pelverix.util.FileUtil;

public class CacheClearTask extends BaseRoboAsyncTask {

    @Override
    public Object run() throws Exception {
        return clearCache();
    }

    public CacheClearTask(Context context) {
        super(context);
    }
    
    /**
     * Pass false to enable the two-day throttle. The one-argument constructor keeps the field's
     * default of true and always clears.
     */
    public CacheClearTask(Context context,boolean force) {
        super(context);
        this.force=force;
    }

    public Boolean clearCache() throws Exception {
        if(!force){
            long lastClearTime = UserManager.getLastCacheClearTime();
            long now = System.currentTimeMillis();
            // 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which still fits in an int. The new time
            // is saved before clearing, so a failure below does not make the next call retry
            // early.
            if((now - lastClearTime) >= 1000 * 60 * 60 * 24 * 2){
                UserManager.setLastCacheClearTime(now);
            }else{
                // Within the window nothing is deleted, yet true is still returned.
                return true;
            }
        }
        // 删除下载临时文件夹
        try {
            File dataDir = new File(PathUtil.getTempDir());
            File[] bakFiles=dataDir.listFiles();
            if(bakFiles!=null&&bakFiles.length>0){
                for (File bakFile : bakFiles){
                    if(bakFile.getName().endsWith("_bak")){
                        bakFile.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        
        // This block has no try/catch, so an exception thrown here propagates to the caller,
        // unlike the temp-directory and external-storage steps.
        String dir = PathUtil.getCacheDir();
        File cacheBakDir = new File(PathUtil.getBakPath(dir));
        new File(dir).renameTo(cacheBakDir);
        FileUtil.deleteDir(cacheBakDir);
        FileUtil.mkDir(dir);
        // 删除secondary文件夹
        String secondaryDir = PathUtil.getSecondaryCacheDir();
        File secondaryBakDir = new File(PathUtil.getBakPath(secondaryDir));
        new File(secondaryDir).renameTo(secondaryBakDir);
        FileUtil.deleteDir(secondaryBakDir);
        // 删除临时文件
        deleteTempFiles();

        try {
            String tmpDir = FileUtil.getExternalStoragePath() + "aaa_dir";
            File toDelete = new File(PathUtil.getBakPath(tmpDir));
            new File(tmpDir).renameTo(toDelete);
            FileUtil.deleteDir(toDelete);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Thread.sleep(500);
        return true;
    }

    private void deleteTempFiles() {
        File dir = new File(PathUtil.getDataDir());
        File[] files = dir.listFiles();
        if (files != null && files.length != 0) {
            for (File one : files) {
                // Matching is case-insensitive, so a.YLTXTE is deleted too. Directories are
                // skipped.
                if (one.isFile() && one.getName().toLowerCase().endsWith(".yltxte")) {
                    one.delete();
                }
            }
        }
    }
    
    private boolean force=true;
}
