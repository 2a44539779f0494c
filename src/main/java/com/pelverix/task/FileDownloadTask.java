/*
 * Downloads a URL to a file path with a GET request, returning true when the file ends up on disk
 * and false on any failure.
 */
package com.pelverix.task;

import handler.AppHandler;
import java.io.File;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.pelverix.util.FileUtil;

/**
 * 文件下载异步任务
 */
public class FileDownloadTask extends AppHandler<Boolean> {

	private String filePath;
	
	private String url;
	
	public FileDownloadTask(String fileFullPath, String requestUrl){
		this.filePath= fileFullPath;
		this.url=requestUrl;
	}
	
	@Override
	protected Boolean doInBackground() throws Exception {
		return download();
	}
	
	protected Boolean download() throws Exception{
		//已存在
		if(FileUtil.fileExist(filePath)){
			return true;
		}
		Response response=kit.UrlParams.execute(kit.UrlParams.buildRequest(url, kit.HttpMethodHolder.HttpMethod.GET, null, null),null);
		if(response==null){
			return false;
		}
		if(!response.isSuccessful()){
			response.close();
			return false;
		}
		ResponseBody resultStream=response.body();
		if(resultStream==null){
			return false;
		}
		try {
			if(!FileUtil.saveFileForInputStream(filePath, resultStream.byteStream()))
				throw new Exception("save failed: "+filePath);
		}catch (Exception e){
			e.printStackTrace();
			resultStream.close();
			new File(filePath).delete();
			return false;
		}
		resultStream.close();
		return true;
	}

}
