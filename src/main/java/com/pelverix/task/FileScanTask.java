/*
 * Recursively walks a directory tree from rootPath. As each supported file is found, its absolute
 * path is posted to the handler, and files reached by the directory walk are collected into the
 * returned list. A shared FileFilter both prunes entries and counts directories and files;
 * scanFiles logs those counts with the elapsed time. The counters and list are instance state, so
 * each scan needs a new task.
 */
package com.pelverix.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.core.sdk.core.Logger;
import com.pelverix.activity.FileBrowserActivity;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件目录扫描任务<br/>
 */
public class FileScanTask extends BaseRoboAsyncTask<List<File>> {

    String rootPath=null;
    List<File> files=new ArrayList<File>();

    public FileScanTask(Context context,Handler handler,String rootPath){
        super(context,handler);
        this.rootPath=rootPath;
    }

    @Override
    protected List<File> run() throws Exception {
        return scanFiles();
    }

    protected List<File> scanFiles() throws Exception {
        long startTime=System.currentTimeMillis();
        scanDirectory(new File(rootPath));
        long endTime=System.currentTimeMillis();
        // dirCount starts at 1 to include the root. fileCount counts every non-directory entry the
        // filter saw, including empty and unsupported ones that were dropped.
        Logger.d(tag,"共扫描目录:"+dirCount+"个,文件:"+fileCount+"个,耗时:"+(endTime-startTime)+"毫秒");
        return files;
    }

    private void scanDirectory(File f) {
        if (f==null ||!f.exists()) {
            return;
        }
        // A root that is itself a supported file is posted but not added to the returned list.
        if (f.isFile()) {
            if (FileBrowserActivity.isSupportedFile(f)) {
                Message msg = new Message();
                msg.what = 52394;
                msg.obj = f.getAbsolutePath();
                handler().sendMessage(msg);
            }
            return;
        }
        File[] directoryfiles = f.listFiles(filter);
        if (directoryfiles==null){
            return;
        }
        if (directoryfiles.length == 0) {
            return;
        }

        for (File file : directoryfiles) {
            if(file.isDirectory()){
                // Directories named like the app package are already rejected by the filter; this
                // check repeats the exclusion using the task's context.
                if(!file.getName().equalsIgnoreCase(getContext().getPackageName())){
                    scanDirectory(file);
                }
            }else if (file.isFile()) {
                Message msg = new Message();
                msg.what = 52394;
                msg.obj = file.getAbsolutePath();
                handler().sendMessage(msg);
                files.add(file);
            }

        }
    }
    // 过滤文件类型

    private final FileFilter filter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                String path=file.getName();
                if(SupperApplication.getInstance().getPackageName().equalsIgnoreCase(path)){
                    return false;
                }
                dirCount++;
                return true;
            }
            fileCount++;
            //跳过空文件
            if(file.isFile()&&file.length()==0){
                return false;
            }
            return FileBrowserActivity.isSupportedFile(file);
        }
    };
    int fileCount=0;
    int dirCount=1;
}
