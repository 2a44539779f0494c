/*
 * Stores analytics records and uploads them to the server in batches from the thread pool, and
 * separately sends purchase records through ReaderApi.createUserSource. addToDB and addToDB2 drop
 * null or invalid records and any call made outside the main process, print debug logs through
 * filterPrint, and queue a StatUploadTask. That task may store the record, may clear out rows,
 * and, when the network is available, calls runChild once for waiting rows and then up to three
 * more times for failed rows. In each pass, runChild picks a batch and re-marks or deletes rows
 * while holding db_lock, then uploads without the lock. A successful upload deletes the rows, and
 * a failed one marks them failed with a higher attempt count and a new timestamp.
 */
package analytics;

import app.api.ReaderApi;
import app.stat.StatAction;
import app.stat.StatRecord;

import com.core.sdk.core.Logger;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.StatRecordDao;
import com.pelverix.model.AppConfig2;
import com.pelverix.model.GlobalConfig;
import com.pelverix.util.UserManager;

import download.ThreadPoolConfig;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// data collect
public class AdStatHelper implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Held while a batch is read and its rows are re-marked or deleted, so that selecting and
	 * marking happen as one step across pool threads; the network upload runs after it is
	 * released.
	 */
	private static final Object db_lock = new Object();

	/**
	 * Used only in debug mode to spot a temp id that is handed to upload twice; entries are only
	 * ever added here.
	 */
	private static final Map<String, String> tmp_record_map = new HashMap<String, String>();

	/**
	 * Returns a new mutable map that holds the "adID" key only when adID is non-empty; otherwise
	 * it returns an empty map that callers can still add parameters to.
	 */
	public static Map<String, String> createMap(String adID) {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtil.isNotEmpty(adID))
			map.put("adID", adID);
		return map;
	}

	public static Map<String, Object> createMapObj(String adID) {
		Map<String, Object> map = new HashMap<String, Object>();
		if (StringUtil.isNotEmpty(adID))
			map.put("adID", adID);
		return map;
	}

	/**
	 * A null record is ignored; otherwise the upload runs on a pool thread, and any exception
	 * there is only printed.
	 */
	public static void submit(PurchaseRecord pr) {
		if (pr == null)
			return;
		ThreadPoolConfig.submit(new StatSubmitTask(pr));
	}

	/**
	 * Uses upload_max mode, so runChild sends nothing until at least maxCount rows are waiting;
	 * with addToDB2 the rows are sent whenever any exist.
	 */
	public static void addToDB(StatRecord stat) {
		if (stat == null)
			return;
		if (!stat.isTempValid())
			return;
		if (!SupperApplication.isMainProcess()) {
			if (GlobalConfig.isDebugModel()) {
				Logger.e("SFHelper", "addToDB()," + "当前进程非主进程,target=" + stat.getTarget());
			}
			return;
		}
		try {
			filterPrint(stat);
			ThreadPoolConfig.submit(new StatUploadTask(stat, UploadMode.upload_max));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same gate as addToDB, but upload_any mode also always runs cleanup and the three
	 * retry passes.
	 */
	public static void addToDB2(StatRecord stat) {
		if (stat == null)
			return;
		if (!stat.isTempValid())
			return;
		if (!SupperApplication.isMainProcess()) {
			if (GlobalConfig.isDebugModel()) {
				Logger.e("SFHelper", "addToDB2()," + "当前进程非主进程,target=" + stat.getTarget());
			}
			return;
		}
		try {
			filterPrint(stat);
			ThreadPoolConfig.submit(new StatUploadTask(stat, UploadMode.upload_any));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs in debug mode and never changes the record. The first three matches return early,
	 * but the later checks are independent ifs, so one record can be logged under several tags.
	 */
	private static void filterPrint(StatRecord stat) {
		if (stat == null)
			return;
		if (!GlobalConfig.isDebugModel()) {
			return;
		}
		String target = stat.getTarget();
		String page = stat.getPage();
		if ("曝光成功".equalsIgnoreCase(target)) {
			Logger.e("SFHelper_BAO_GUANG_SUC", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			return;
		}
		if ("开屏".equalsIgnoreCase(page)) {
			if (target!=null&&target.contains("APP_DEBUG")){
				return;
			}
			Logger.e("SFHelper_KAI_PING", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			return;
		}
		if ("网络异常".equalsIgnoreCase(page)) {
			Logger.e("SFHelper_WAI_TUI_SDK", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			return;
		}
		if ("退出朗读_button".equals(target)) {
			Logger.e("SFHELPER_YUN_YIN_CLICK", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
			return;
		}
		// A "position" parameter takes the place of target in the shelf-cover match. For example,
		// position "书架书封" with target "拉取SDK广告" and status "成功" logs pull_suc and then PULL_SDK as
		// well.
		Object position = stat.getActionParamValue("position");
		String obj = position == null ? target : position.toString();
		if ("书架书封".equalsIgnoreCase(obj)) {
			if ("拉取SDK广告".equals(target)) {
				// The value is cast to String, so a status of another type throws
				// ClassCastException; addToDB catches it, and then no upload task is queued for
				// that record.
				String status = (String) stat.getActionParamValue("status");
				if ("成功".equalsIgnoreCase(status)) {
					Logger.e("SFHELPER_bottom_banner_pull_suc", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
				} else {
					Logger.e("SFHELPER_bottom_banner_pull_fail", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
				}
			} else {
				Logger.e("SFHELPER_bottom_banner_view", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			}
		}
		if ("拉取SDK广告".equals(target)) {
			Logger.e("SFHELPER_PULL_SDK", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
		if ("广告".equals(target) && StatAction.view.name().equalsIgnoreCase(stat.getAction())) {
			Logger.e("SFHELPER_ADV_VIEW", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
		if ("广告".equals(target) && StatAction.click.name().equalsIgnoreCase(stat.getAction())) {
			Logger.e("SFHELPER_ADV_CLICK", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
		if ("列表信息流（搜索）".equals(target) && StatAction.view.name().equalsIgnoreCase(stat.getAction())) {
			Logger.e("SFHELPER_SEARCH_VIEW", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
		if ("列表信息流（搜索）".equals(target) && StatAction.click.name().equalsIgnoreCase(stat.getAction())) {
			Logger.e("SFHELPER_SEARCH_CLICK", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
		if ("列表信息流（书库）".equals(target) && StatAction.view.name().equalsIgnoreCase(stat.getAction())) {
			Logger.e("SFHELPER_LST_VIEW", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
		if ("列表信息流（书库）".equals(target) && StatAction.click.name().equalsIgnoreCase(stat.getAction())) {
			Logger.e("SFHELPER_LST_CLICK", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
			checkHasAdId(stat);
		}
	}

	/**
	 * Logs under the NO_ADV_ID tag when the record carries no non-empty "adID" parameter, which
	 * lets debug output show ad events that lack an id.
	 */
	private static void checkHasAdId(StatRecord stat) {
		if (stat == null)
			return;
		String adID = (String) stat.getActionParamValue("adID");
		if (StringUtil.isEmpty(adID)) {
			Logger.e("SFHELPER_NO_ADV_ID", "filterPrint()," + "sr=" + GsonUtil.getGson().toJson(stat));
		}
	}

	/**
	 * A task with a null record stores nothing new; it still runs cleanup and then uploads and
	 * retries whatever rows are already pending.
	 */
	public static void submitForStatRecord() {
		try {
			ThreadPoolConfig.submit(new StatUploadTask(null, UploadMode.upload_any));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retry value 0 selects rows that have not been sent yet.
	 */
	private static void uploadToServer(UploadMode uploadMode) {
		runChild(UploadStatus.upload_wait, 0, uploadMode);
	}

	/**
	 * Makes three passes over failed rows, one for each retry value from 1 to 3, and always in
	 * upload_any mode, whatever mode the caller used.
	 */
	private static void retryToServer() {
		for (int retry = 1; retry <= 3; retry++) {
			runChild(UploadStatus.upload_fail, retry, UploadMode.upload_any);
		}
	}

	/**
	 * Returns "[code|count],UPLOAD_STATUS=…,UPLOAD_MODE=…", where code is the last rr. For
	 * example, if the first batch of 5 succeeds and the next fetch is empty, the result starts
	 * "[-1|5]"; in upload_max mode, stopping because fewer than maxCount rows remain leaves code
	 * 0.
	 */
	private static String runChild(UploadStatus uploadStatus, int retry, UploadMode uploadMode) {
		boolean isDebugModel = GlobalConfig.isDebugModel();
		// 各次重试之间的最小间隔
		long k8 = isDebugModel ? 60000 : 10 * 60000;
		long k9 = isDebugModel ? 60000 * 2 : 60 * 60000;
		long k10 = isDebugModel ? 60000 * 3 : 24 * k9;

		int uploadStatusVal = uploadStatus.getValue();
		AppConfig2 conf = UserManager.getAppConfig2();
		// Debug forces batches of one. Math.max keeps the batch size at least 1 whatever the
		// config returns.
		long maxCount = isDebugModel ? 1 : conf.getA16();
		maxCount = Math.max(maxCount, 1);

		int reqCount = 0;
		int errorCount = 0;
		int statCount = 0;
		int rr = 0;
		try {
			while (true) {
				List<StatRecord> lst;
				List<String> delLst;
				List<String> updateLst;
				List<StatRecord> uploadLst;
				int trySubCount;
				synchronized (db_lock) {
					lst = StatRecordDao.getWaitUploadList(uploadStatusVal, retry);
					if (lst == null || lst.size() <= 0) {
						rr = -1;// 无记录
						break;
					}
					// For example, with maxCount 20 and only 7 rows waiting, rr becomes -2 and
					// nothing is sent.
					if (uploadMode == UploadMode.upload_max) {
						if (lst.size() < maxCount) {
							rr = -2;// 达不到最大数
							break;
						}
					}
					delLst = new ArrayList<String>();
					updateLst = new ArrayList<String>();
					uploadLst = new ArrayList<StatRecord>();
					long nowTime = System.currentTimeMillis();
					// Both the backoff tier and the count written on failure come from the first
					// row's submit count, not from each row's own count.
					trySubCount = lst.get(0).getTempSubmitCount();
					for (StatRecord stat : lst) {
						long tempSubmitTime = stat.getTempSubmitTime();
						// Math.abs makes a clock that moved backwards still count as elapsed time.
						// For example, a row on its second attempt that was sent 30 minutes ago in
						// release is skipped, because 30 is less than 60.
						long time = Math.abs(nowTime - tempSubmitTime);
						if (trySubCount == 1 && time < k8) {
							continue;
						} else if (trySubCount == 2 && time < k9) {
							continue;
						} else if (trySubCount == 3 && time < k10) {
							continue;
						}
						// Rows past three attempts are deleted instead of sent; rows with count 0
						// have no wait.
						if (trySubCount > 3) {
							delLst.add(stat.getTempRid());
						} else {
							updateLst.add(stat.getTempRid());
							uploadLst.add(stat);

							if (GlobalConfig.isDebugModel()) {
								if (tmp_record_map.containsKey(stat.getTempRid())) {
									Logger.e("SFHelper", "上传重复," + "stat=" + GsonUtil.getGson().toJson(stat));
								} else {
									tmp_record_map.put(stat.getTempRid(), "");
								}
							}
							// Caps each request at maxCount rows; the remaining rows are picked up
							// on the next turn of the while loop.
							if (updateLst.size() >= maxCount) {
								break;
							}
						}
					}
					if (updateLst.size() > 0) {
						// Rows are marked upload_ing before db_lock is released, so a batch that
						// is in flight is already in a different status.
						StatRecordDao.updateStatusByIds(UploadStatus.upload_ing.getValue(), updateLst);
					}
					if (delLst.size() > 0) {
						StatRecordDao.deleteByIds(delLst);
					}
				}
				// Every row was still waiting out its backoff or was deleted, so the pass ends
				// with -3.
				if (uploadLst.size() <= 0) {
					rr = -3;// 无记录
					break;
				}
				// 开始上传
				Map<String, Object> errMap = new HashMap<String, Object>();
				boolean isSuc = false;
				try {
					// An exception leaves isSuc false, so the batch is treated as failed and also
					// counts toward errorCount; a plain false result does not add to errorCount.
					isSuc = ReaderApi.getInstance().uploadStats(uploadLst);
				} catch (Exception e) {
					errorCount++;
					errMap.put("err_msg", e.getMessage());
				}

				reqCount++;
				// On success the sent rows are deleted. In upload_max mode the loop stops once
				// fewer than maxCount rows remain in this status.
				if (isSuc) {
					statCount += updateLst.size();
					StatRecordDao.deleteByIds(updateLst);
					if (uploadMode == UploadMode.upload_max) {
						long swc = StatRecordDao.getCountByStatus(uploadStatusVal);
						if (swc < maxCount) {
							break;
						}
					}
				} else {
					// Stores the upload_fail status, the attempt count plus one and the current
					// time, which puts these rows into the next retry pass and its backoff window.
					rr = -4;// 上传失败
					int uploadFailStatus = UploadStatus.upload_fail.getValue();
					StatRecordDao.updateStatusByIds(uploadFailStatus, updateLst, trySubCount + 1, System.currentTimeMillis());
				}

				// At most 10 requests are made per call, and two exceptions end the call early.
				if (reqCount >= 10) {
					rr = -5;// 已超10次
					break;
				}
				if (errorCount >= 2) {// 有2次错误就中断
					rr = -7;
					break;
				}
			}
		} catch (Exception e) {
			// Any exception from the DAO or elsewhere in the loop ends the pass with -6, and
			// statCount keeps the rows already sent.
			rr = -6;// 处理异常
		}
		int resultCode = rr;
		String resultMsg = "[" + resultCode + "|" + statCount + "]";
		String extMsg = "UPLOAD_STATUS=" + uploadStatus.getValue() + ",UPLOAD_MODE=" + uploadMode.name();
		return resultMsg + "," + extMsg;
	}

	/**
	 * Sends one purchase record on a pool thread and only prints any exception.
	 */
	private static class StatSubmitTask implements Runnable {

		private PurchaseRecord record;

		private StatSubmitTask(PurchaseRecord record) {
			this.record = record;
		}

		@Override
		public void run() {
			try {
				ReaderApi.getInstance().createUserSource(record);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries an optional new record and the mode to use for the upload pass that follows.
	 */
	private static class StatUploadTask implements Runnable {

		private StatRecord record;
		private final UploadMode mode;

		private StatUploadTask(StatRecord record, UploadMode mode) {
			this.record = record;
			this.mode = mode;
		}

		@Override
		public void run() {
			// Defaults to available, so if the network check itself throws, the upload is still
			// attempted.
			boolean isAvaliable = true;
			try {
				isAvaliable = NetworkUtil.isAvailable(SupperApplication.getInstance());
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean retryFlg = false;
			AppConfig2 conf = UserManager.getAppConfig2();
			try {
				if (record != null) {
					// The new record is stored only when getA18() equals 1; otherwise it is
					// dropped, but pending rows are still uploaded.
					boolean saveStat = conf.getA18() == 1;
					if (saveStat)
						StatRecordDao.create(record);
				}
				long st = System.currentTimeMillis();
				// Cleanup always runs in upload_any mode; otherwise it runs only when the current
				// millisecond count ends in 0, which is about one call in ten.
				if (mode == UploadMode.upload_any || st % 10 == 0) {
					// 进入清理流程后即使清理失败也要重试上传
					retryFlg = true;
					StatRecordDao.deleteInvalidIds();
					StatRecordDao.deleteInvalidIdsOnDataTooLarge(conf.getA17());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Because this is in finally, the upload still runs if storing or cleanup threw.
				// When the device is offline nothing is sent, and the rows wait for a later task.
				if (isAvaliable) {
					uploadToServer(mode);
					if (retryFlg) {
						retryToServer();
					}
				}
			}
		}
	}

}
