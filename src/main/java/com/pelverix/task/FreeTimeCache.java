/*
 * Keeps per-user, per-book free-time expiry values, as millisecond text, in a static map keyed
 * "userId_bookId" and mirrored to a JSON file in the data directory. loadFreeTime fills the map
 * from the file when it is empty, fetches the current book's value remotely, stores it and
 * rewrites the file. isFreeNow and getFreeTimeExpiry only read the map, so they see values only
 * after loadFreeTime has run in this process.
 */
package com.pelverix.task;

import com.google.gson.reflect.TypeToken;
import com.pelverix.model.User;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;

import app.api.BookStoreApi;

import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/****
 * 书籍限时免费数据
 */
public class FreeTimeCache implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared by all instances; writes lock on the map itself.
	 */
	private static final Map<String, String> freeTimeMap = new HashMap<String, String>();

	private String bookId;

	public FreeTimeCache(String bookId) {
		this.bookId = bookId;
	}

	public String loadFreeTime() throws Exception {
		String freeTimeText = null;
		try {
			// 如果限时免费存在,直接返回"null"
			if (isFreeNow(this.bookId)) {
				return null;
			}
			// 判断用户是否存在
			User currentUser = UserManager.getCurrentUser();
			if (currentUser == null) {
				return null;
			}
			String userId = currentUser.getUserID();
			if (StringUtil.isEmpty(userId)) {
				return null;
			}
			// 缓存文件路径
			String cacheFilePath = cacheFilePath();
			// 如果内存中没有,直接从文件中读取
			if (freeTimeMap.size() == 0) {
				Map<String, String> cacheMap = loadCacheFromFile();
				int cacheCount = cacheMap.size();
				if (cacheCount > 0) {
					synchronized (freeTimeMap) {
						freeTimeMap.putAll(cacheMap);
					}
				}
			}
			
			BookStoreApi storeApi=new BookStoreApi();
			// 远程获取
			freeTimeText = storeApi.getOptionalText(this.bookId);
			// An empty remote value changes neither the map nor the file.
			if (StringUtil.isNotEmpty(freeTimeText)) {
				synchronized (freeTimeMap) {
					String cacheKey = buildCacheKey(userId, this.bookId);
					freeTimeMap.put(cacheKey, freeTimeText);
				}
				// The whole map is written, so the file holds the entries of every user seen in
				// this process.
				TextFileUtil.saveTextToFilePath(cacheFilePath,
						GsonUtil.getGson().toJson(freeTimeMap));
			}
		} catch (Exception e) {
			// Failures are printed and swallowed, and the method returns whatever text was
			// fetched, or null.
			e.printStackTrace();
		}
		return freeTimeText;
	}

	/****
	 * 判断书籍是否在有效期内
	 */
	public static boolean isFreeNow(String bookId) {
		int size = freeTimeMap.size();
		if (size == 0) {
			return false;
		}
		if (StringUtil.isEmpty(bookId)) {
			return false;
		}
		// 判断用户是否存在
		User currentUser = UserManager.getCurrentUser();
		if (currentUser == null) {
			return false;
		}
		String userId = currentUser.getUserID();
		if (StringUtil.isEmpty(userId)) {
			return false;
		}
		String cacheKey = buildCacheKey(userId, bookId);
		if(!freeTimeMap.containsKey(cacheKey)){
			return false;
		}
		String freeTimeText=freeTimeMap.get(cacheKey);
		if (StringUtil.isEmpty(freeTimeText)) {
			return false;
		}
		long nowTime=System.currentTimeMillis();
		boolean isFree=false;
		try {
			// The stored text is an expiry in epoch milliseconds. For example, "5000" means free
			// while the current time is at most 5000. Text that cannot be parsed counts as not
			// free.
			long maxTime = Long.parseLong(freeTimeText);
			isFree=(nowTime<=maxTime);
		} catch (Exception e) {
			isFree=false;
		}
		return isFree;
	}

	/**
	 * 获取书籍限时免费截止时间
	 * @return 毫秒
	 */
	public static long getFreeTimeExpiry(String bookId){
		// 判断用户是否存在
		User currentUser = UserManager.getCurrentUser();
		if (currentUser == null) {
			return 0;
		}
		String userId = currentUser.getUserID();
		if (StringUtil.isEmpty(userId)) {
			return 0;
		}
		String cacheKey = buildCacheKey(userId, bookId);
		// Unlike isFreeNow, this method does not check expiry or an empty bookId. It returns 0
		// when there is no user, no entry or unparsable text.
		String freeTimeText=freeTimeMap.get(cacheKey);
		if (StringUtil.isEmpty(freeTimeText)) {
			return 0;
		}
		long result=0;
		try {
			result= Long.parseLong(freeTimeText);
		} catch (Exception e) {
			result=0;
			e.printStackTrace();
		}
		return result;
	}

	private static String buildCacheKey(String userId, String bookId) {
		// User "u1" and book "b9" give the key "u1_b9".
		return userId + "_" + bookId;
	}

	/****
	 * 获取缓存文件名
	 */
	private static String cacheFilePath() {
		String dataDir = PathUtil.getDataDir();
		// The file name is appended directly to the data directory string.
		String filePath = dataDir + "bk_free_time.data";
		return filePath;
	}

	private static Map<String, String> loadCacheFromFile() {
		Map<String, String> dataList = null;
		String cacheFilePath = cacheFilePath();
		try {
			String cacheFileText = TextFileUtil
					.getTextByFilePath(cacheFilePath);
			if (StringUtil.isNotEmpty(cacheFileText)) {
				dataList = GsonUtil.getGson().fromJson(cacheFileText,
						new TypeToken<Map<String, String>>() {
						}.getType());
			}
		} catch (Exception e) {
		}
		// A missing, empty or unparsable file yields an empty map, never null.
		if (dataList == null) {
			dataList = new HashMap<String, String>();
		}
		return dataList;
	}
}
