/*
 * Copies one file in the background and returns the Boolean from FileUtil.copyFile.
 */
package com.pelverix.task;

import android.content.Context;

import roboguice.util.RoboAsyncTask;
import com.pelverix.util.FileUtil;

/**
 * 文件拷贝异步任务
 */
public class CopyFileTask extends RoboAsyncTask<Boolean> {

	String destPath=null;
	String srcPath=null;
	public CopyFileTask(Context context,String destPath,String srcPath){
		super(context);
		this.destPath=destPath;
		this.srcPath=srcPath;
	}
	@Override
	public Boolean call() throws Exception {
		return copy();
	}
	
	public Boolean copy() throws Exception {
		// The constructor takes the destination first, but copyFile receives the source first.
		return FileUtil.copyFile(srcPath, destPath);
	}
	
	

}
