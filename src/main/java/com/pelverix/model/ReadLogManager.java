/*
 * Buffers reading-time items in a pending JSON file in the app data directory and uploads them in
 * batches through BookStoreApi. SaveReadLogTask appends an item to that file. SendReadLogTask
 * uploads the whole file under a fresh uuid, moves a failed batch to a separate fail file, clears
 * the pending file, then retries the fail file. Both tasks run on a two-thread pool and lock on
 * the ReadLogManager class while reading and rewriting the pending file, so concurrent appends and
 * sends do not overwrite each other.
 */
package com.pelverix.model;

import com.core.sdk.core.BaseActivity;
import com.core.sdk.core.BaseApplication;
import com.core.sdk.core.Event;
import com.core.sdk.core.Logger;
import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.MainActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import app.api.BookStoreApi;
import app.device.DeviceInfo;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadLogManager implements Serializable
{
	private static final long serialVersionUID = 1L;
	static ExecutorService executor= Executors.newFixedThreadPool(2);
	/**
	 * Overwrites the pending file with the whole list as JSON. A null list leaves the file
	 * untouched, and write errors are only printed.
	 */
	private static void saveReadTimeItemByFilePath(List<ReadTimeItem> list){
		if(list==null)
			return;
		String filePath=FileUtil.getDataDirPath()+"rl.rlg_send_no";
		try
		{
			TextFileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(list));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Never returns null: a missing, empty or unparsable pending file yields a new empty list that
	 * callers can add to.
	 */
	private static List<ReadTimeItem> getReadTimeItemByFilePath(){
		List<ReadTimeItem> ret=null;
		String filePath=FileUtil.getDataDirPath()+"rl.rlg_send_no";
		try
		{
			String text=TextFileUtil.getTextByFilePath(filePath);
			if(StringUtil.isNotEmpty(text))
				ret=GsonUtil.getGson().fromJson(text, new TypeToken<List<ReadTimeItem>>(){}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if(ret==null)
			ret=new ArrayList<>();
		return ret;
	}

	private static List<ReadLogFailRecord> getReadTimeFailModelListByFilePath(String filePath){
		List<ReadLogFailRecord> ret=null;
		try
		{
			String text=TextFileUtil.getTextByFilePath(filePath);
			if(StringUtil.isNotEmpty(text))
				ret=GsonUtil.getGson().fromJson(text, new TypeToken<List<ReadLogFailRecord>>(){}.getType());
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if(ret==null)
			ret=new ArrayList<>();
		return ret;
	}
	
	/**
	 * Sends right after saving only when the config value getA12() is 1.
	 */
	public static void saveReadLog2(final ReadTimeItem readTimeItem){
		boolean needSend=UserManager.getConfig().getA12()==1;
		saveReadLog2(readTimeItem, needSend);
	}
	
	/**
	 * 保存阅读时长日志
	 * @param readTimeItem 阅读时长
	 * @param needSend 保存后是否立即发送
	 */
	public static void saveReadLog2(final ReadTimeItem readTimeItem,final boolean needSend){
		if(readTimeItem==null)
			return;
		Logger.d("ReadLog", "saveReadLog2("+readTimeItem.getReadTime()+"),needSend="+needSend);
		// Items under 60 seconds are dropped, but a send is still queued so that earlier buffered
		// items get uploaded.
		if(readTimeItem.getReadTime()<60){//时间少于60秒,不保存
			sendReadLog2();
			return;
		}
		executor.execute(new SaveReadLogTask(readTimeItem,needSend));
	}
	
	/**
	 * 发送日志到接口
	 */
	public static void sendReadLog2(){
		executor.execute(new SendReadLogTask(false));
	}
	
	/**
	 * Reads the fail file, appends one record stamped with the current time and the uuid the batch
	 * was first sent with, and rewrites the file. With no user logged in, the user id stays null.
	 */
	private static void addToFailList(String uuid,List<ReadTimeItem> lst){
		String filePath=FileUtil.getDataDirPath()+"rl.rlg_s_fail";
		List<ReadLogFailRecord> failRecords=getReadTimeFailModelListByFilePath(filePath);
		ReadLogFailRecord failRecord=new ReadLogFailRecord();
		failRecord.setUuid(uuid);
		failRecord.setLst(lst);
		failRecord.setSendDateTime(System.currentTimeMillis());
		User u=UserManager.getUser();
		if(u!=null)
			failRecord.setUserId(u.getUserID());
		failRecords.add(failRecord);

		try
		{
			TextFileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(failRecords));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Retries each failed record with its original uuid. A record is removed if it succeeds, has
	 * no items, or fails while at least seven days old (1000*86400*7 = 604800000 ms). The rest are
	 * written back, and a null api is replaced by a new one.
	 */
	private static void sendFailList(BookStoreApi api){
		if(api==null)
			api=new BookStoreApi();
		String filePath=FileUtil.getDataDirPath()+"rl.rlg_s_fail";
		List<ReadLogFailRecord> failRecords=getReadTimeFailModelListByFilePath(filePath);
		Logger.e("ReadLog","failModelList.size(old)="+failRecords.size());
		if(failRecords.size()>0){
			List<ReadLogFailRecord> sucRecords=new ArrayList<>();
			for(ReadLogFailRecord readLogFailRecord:failRecords){
				if(readLogFailRecord.getLst()==null||readLogFailRecord.getLst().size()==0){
					sucRecords.add(readLogFailRecord);
					continue;
				}
				boolean sucState=false;
				try
				{
					sucState=api.addReadTime(readLogFailRecord.getUuid(), readLogFailRecord.getLst());
				} catch (Exception e)
				{
					e.printStackTrace();
					Logger.e("ReadLog","uploadReadLog-2 Exception:", e);
				}
				
				if(sucState){
					sucRecords.add(readLogFailRecord);
				}
				else{
					if(Math.abs(System.currentTimeMillis()-readLogFailRecord.getSendDateTime())>=1000*86400*7){
						sucRecords.add(readLogFailRecord);//7天还没发出去
					}
				}
			}
			if(sucRecords.size()>0){
				for(ReadLogFailRecord readLogFailRecord:sucRecords){
					// remove relies on equals, which ReadLogFailRecord does not override, so each
					// record is matched by identity.
					failRecords.remove(readLogFailRecord);
				}
			}
		}
		Logger.e("ReadLog","failModelList.size(new)="+failRecords.size());
		try
		{
			TextFileUtil.saveTextToFilePath(filePath, GsonUtil.getGson().toJson(failRecords));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static class SaveReadLogTask implements Runnable{
		
		boolean needSend=false;
		ReadTimeItem readTimeItem;
		
		public SaveReadLogTask(ReadTimeItem readTimeItem,boolean needSend){
			this.readTimeItem=readTimeItem;
			this.needSend=needSend;
		}
		
		@Override
		public void run()
		{
			// The lock covers the read-append-write of the pending file. The optional send runs
			// after the lock is released, on this same worker thread, and takes the lock itself.
			synchronized (ReadLogManager.class) {
			List<ReadTimeItem> lst=getReadTimeItemByFilePath();
			lst.add(readTimeItem);
			try{
				saveReadTimeItemByFilePath(lst);
			}catch(Exception e){
				e.printStackTrace();
			}
			}
			if(needSend){
				new SendReadLogTask(false).run();
			}
		}
		
	}
	
	
	public static class SendReadLogTask implements Runnable{
		
		private final boolean needToastDialog;
		
		public SendReadLogTask(boolean needToastDialog){
			this.needToastDialog=needToastDialog;
		}
		
		@Override
		public void run()
		{
			try {
				// Held for the whole send so that no save can append between reading the pending
				// file and clearing it, which would lose that item.
				synchronized (ReadLogManager.class) {
				boolean networkAvailable= NetworkUtil.isAvailable(SupperApplication.getInstance());
				Logger.e("ReadLog","networkAvailable="+networkAvailable);
				if(!networkAvailable)
				{
					return;
				}
				List<ReadTimeItem> lst=getReadTimeItemByFilePath();
				if (lst.size() == 0)
				{
					Logger.e("ReadLog","lst.size()=0");
					sendFailList(null);
					return;
				}
				BookStoreApi api=new BookStoreApi();
				// A fresh uuid per batch is kept with a failed batch, so its later retry reuses
				// the same id.
				String uuid = UUID.randomUUID().toString();
				boolean uploadSuc = false;
				try {
					uploadSuc =api.addReadTime(uuid, lst);
				} catch (Exception e){
					Logger.e("ReadLog", "uploadReadLog-1 Exception:", e);
				}
				Logger.e("ReadLog", "uploadSuc=" + uploadSuc + ",lst.size()=" + lst.size());
				// A failed batch moves to the fail list; either way the pending file is cleared.
				if(!uploadSuc){
					addToFailList(uuid, lst);
				}
					try{
						lst.clear();
						saveReadTimeItemByFilePath(lst);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				sendFailList(api);
				// The event to MainActivity goes out only after a successful upload by a task
				// built with needToastDialog true; both callers here pass false.
				if(uploadSuc&&this.needToastDialog){
					Event event =new Event(BaseActivity.findLocation(MainActivity.class), DeviceInfo.EVENT_READ_TIME_UPLOADED);
					BaseApplication.getDefaultMessageSender().sendEvent(event);
				}
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
}
