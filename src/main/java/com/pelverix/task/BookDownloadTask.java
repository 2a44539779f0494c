/*
 * Downloads one book file from the store and prepares it for reading, as a background
 * DownloadTask. downloadBook reloads the book's details and fetches and encodes its key. It takes
 * a download token that is cached for up to eight minutes. It then streams the file into a "_bak"
 * temporary path, resuming with an HTTP Range header, and moves the result onto the final path.
 * After that, unzipBook prepares the file by book type, the record is saved through BookDao, and
 * VIP use may be reported. Log messages and byte progress both go out through setProgress as
 * ProgressInfo objects; startDownload queues the task.
 */
package com.pelverix.task;

import android.text.TextUtils;

import com.core.sdk.core.DeviceCallback;
import com.core.sdk.core.Logger;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.db.BookDao;
import com.pelverix.model.ApiRequests;
import com.pelverix.model.Book;
import com.pelverix.model.TokenInfo;
import com.pelverix.model.VipInfo;
import com.pelverix.util.KeyCodec;
import com.pelverix.util.PathUtil;
import com.pelverix.util.UserManager;
import com.pelverix.util.old.CreatContent;
import com.pelverix.util.old.LegacyPdfUtil;
import com.umeng.analytics.MobclickAgent;

import app.api.BookStoreApi;
import app.api.ServerApi;

import kit.DateUtil2;
import kit.ExceptionUtil;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.HttpMethodHolder;
import kit.HttpRequestUtil;
import kit.NetworkUtil;
import kit.StringUtil;

import download.DownloadListener2;
import download.DownloadTask;
import tasks.TaskRequest;
import download.ThreadPoolConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.CancellationException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.zeroturnaround.zip.commons.FileUtils;
import download.DownloadTask.DownloadStatus;
import download.DownloadTask.ProgressInfo;

public class BookDownloadTask extends DownloadTask {

	private static final String logTag = BookDownloadTask.class.getSimpleName();
	/**
	 * Final file path: the download directory plus the file name taken from the book URL.
	 * downloadBook sets it before any download starts, downloadOnce refuses to run while it is
	 * empty, and unzipBook reads the finished file from it.
	 */
	private String lastSavePath = null;
	/**
	 * Holds the server's copy of the book once downloadBook starts; getExtraInfo reads it, and
	 * downloadOnce writes its format.
	 */
	private Book book = null;
	/**
	 * token 缓存
	 */
	private static volatile TokenInfo tokenCache = null;

	@Override
	protected Object doInBackground() throws Exception {
		return downloadBook();
	}

	protected Book downloadBook() throws Exception {
		// Only the id of the passed book is used; on the next line the whole object is replaced by
		// the server's detail, so other values the caller set are not kept.
		book = (Book) getParams().get("data");

		book = BookStoreApi.newInstance().getBookDetail(book.getBookID(),"GroupBookList").getBook();
		if (book == null) {
			throw new IllegalArgumentException("param book is null");
		}
		book.setBookFrom(1);
		String bookURL = book.getBookURL();

		// 获取key
		publishLog("key下载开始");
		// A failed key request is logged and rethrown, and an empty key is rejected, so the task
		// stops before any token or file work.
		String key = "";
		try {
			key = BookStoreApi.newInstance().getBookDownloadKey(book);
		} catch (Exception e) {
			publishLog("key下载失败,errMsg=" + ExceptionUtil.getStackTrace(e));
			throw e;
		}
		if (StringUtil.isEmpty(key)) {
			publishLog("key为空");
			throw new Exception("key为空");
		}
		// The encoded key is stored in three fields of the book, and that record is persisted
		// later.
		key = KeyCodec.encode(key);
		book.setBookKey2(key);
		book.setBk3(key);
		book.setNbk(key);
		publishLog("key下载完毕");
		Logger.i(logTag, "(0)set book key=" + key);

		// 保存2下载token,保证它不会过期
		long curTime = System.currentTimeMillis();
		String token = "";
		//如果下载token存在并且没过期
		if(tokenCache!=null && (curTime - tokenCache.getUpdateTime())<=1000l * 60 * 8){
			token=tokenCache.getToken();
		}else{
			token=ServerApi.getInstance().getDownloadToken();
			// 将获取的token放到缓存tokenCache
			TokenInfo ti=new TokenInfo();
			ti.setToken(token);
			// The update time is the moment of the fetch, and the next task's age check is
			// measured from it.
			ti.setUpdateTime(System.currentTimeMillis());
			tokenCache=ti;
		}
		Logger.i(logTag, "(1)take token=" + token);
		// 请求
		String requestUrl = ApiRequests.GET_FILE_FROM_WEB(book.getBookID(),
                token).getUrl();
		Logger.i(logTag, "(2)requestUrl=" + requestUrl);

		// 解析出文件名称
		String fileName = StringUtil.getFileName(bookURL);
		// The name comes from the book URL, not from the request URL. An empty name or the literal
		// text "null" is rejected before any directory or file is created.
		if (TextUtils.isEmpty(fileName)
				|| fileName.equalsIgnoreCase("null")) {
			throw new IllegalArgumentException("bookUrl:[" + bookURL + "] invalid");
		}
		// The suffix is lowercased with spaces removed and matched by contains, so "PDF " becomes
		// "pdf" and maps to PDF. An unrecognised suffix leaves the server's format unchanged.
		String suffix = FileUtil.getFileSuffix(fileName);
		if (suffix != null) {
			suffix = suffix.toLowerCase().trim();
			suffix = StringUtil.toLowerCase(suffix).replace(" ", "");
		}
		if (suffix != null) {
			if (suffix.contains("txt")) {
				book.setBookFormat(Book.BookType.TXT.name());
			} else if (suffix.contains("epub")) {
				book.setBookFormat(Book.BookType.EPUB.name());
			} else if (suffix.contains("pdf")) {
				book.setBookFormat(Book.BookType.PDF.name());
			}
		}
		// The file name is appended directly to the directory string, with no separator added.
		lastSavePath = PathUtil.getDownloadDir();
		FileUtil.mkDir(lastSavePath);
		lastSavePath = lastSavePath + fileName;
		Logger.i(logTag, "(3)lastSavePath=" + lastSavePath);
		// 临时文件路径
		String tempSavePath = lastSavePath + "_bak";
		Logger.i(logTag, "(4)tempSavePath=" + tempSavePath);

		// 先记录相关信息
		book.setDownloadTime(System.currentTimeMillis());
		// Time and status are set before the info file below is written, so they appear in it.
		book.setDownloadStatus(1);
		// 首先,把书籍信息保存到文件中,不会出现崩溃以后,丢失信息的情况,文件生成到书籍目录下
		String tmpDesc = book.getBookDesc();
		// The description is blanked only while the book is serialised to JSON and is restored in
		// finally. A failure to write the info file is ignored, so the download still goes ahead.
		try {
			book.setBookDesc("");
			String data = GsonUtil.getGson().toJson(book);
			String configPath = PathUtil
					.getBookInfoPath(bookURL);
			FileUtil.saveFileForText(configPath, data);
		} catch (Exception err) {
		} finally {
			book.setBookDesc(tmpDesc);
		}
		// (6)下载

		downloadWithRetry(requestUrl, null, tempSavePath);

		// Reaching this line means the temporary file has been moved onto lastSavePath.
		Logger.i(logTag, "(8)downloadFinished=true");
		// (9)解压,存放至离线目录,创建临时TXT文件
		publishLog("开始解压");
		String unzipPath = unzipBook(book);
		Logger.i(logTag, "(9)unzip finished,unzipPath=" + unzipPath);
		// (10)数据库信息处理
		publishLog("保存至数据库");

		book.setPrimaryCategory("1");
		try {
			// If an earlier record has a group id above zero, it is carried over, so downloading
			// again keeps the book in its group. Database errors are printed and swallowed, and
			// the method still returns the book.
			int oldGroupId = -1;
			BookDao bookDao = BookDao.getBookDao();
			Book oldBook = bookDao.getBook(book.getBookID());
			if (oldBook != null) {
				oldGroupId = oldBook.getGroupId();
			}
			if (oldGroupId > 0) {
				book.setGroupId(oldGroupId);
			}
			bookDao.saveBook(book);
			SupperActivity.notifyBookListChanged(book.getGroupId());
		} catch (Exception err) {
			err.printStackTrace();
		}

		Logger.i(logTag, "(10)书籍目录信息处理成功..");

		// (11)付费用户使用记录
		VipInfo vipInfo = UserManager.getVipInfo();
		// The finish record is sent only for VIP books when the user has a positive VIP free time.
		if (book.isVip() && vipInfo != null
				&& vipInfo.getVipFreeTime() > 0L) {
			new BookStoreApi().recordVipUserLog(book.getBookID(),
					vipInfo.getUserID(), "Finish", null);
		}
		return book;
	}

	@Override
	public Object getExtraInfo() {
        // Before downloadBook assigns the field, the raw book from the "data" parameter is
        // returned instead.
        if(book==null && getParams()!=null){
            Object data=getParams().get("data");
            if(data!=null)
                book=(Book)data;
        }
		return book;
	}

	/**
	 * Called with the file name from Content-Disposition, which may be null; in that case the
	 * format is left as it is. Unlike the check in downloadBook, this one can override the format
	 * on every attempt.
	 */
	private void applyBookFormat(String suffix){
		if (suffix != null) {
			suffix = suffix.toLowerCase().trim();
			suffix = StringUtil.toLowerCase(suffix).replace(" ", "");
		}
		if (suffix != null) {
			if (suffix.contains("txt")) {
				book.setBookFormat(Book.BookType.TXT.name());
			} else if (suffix.contains("epub")) {
				book.setBookFormat(Book.BookType.EPUB.name());
			} else if (suffix.contains("pdf")) {
				book.setBookFormat(Book.BookType.PDF.name());
			}
		}
	}

	/**
	 * Cancellations are skipped. For any other error, an analytics event is sent with the network
	 * state and the stack trace, and the same details are published as a log line.
	 */
	private void reportDownloadError(Exception e, String reqURL) {
		if (isCancellation(e)) {
			return;
		}
		boolean networkAvliable = NetworkUtil
				.isAvailable(SupperApplication.getInstance());
		String errMsg = ExceptionUtil.getStackTrace(e);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("err_msg", "network:" + networkAvliable + "," + errMsg);
		map.put("req_url", reqURL);
		MobclickAgent.onEventValue(SupperApplication.getInstance(),
				"001_CDN_ERROR", map, 1);
		publishLog("书籍下载失败,time=" + currentTimeString() + ",url=" + reqURL
				+ ",errMsg=" + errMsg);
	}

	/**
	 * The unzip directory is created first for every type. PDF is processed from lastSavePath into
	 * it, and TXT gets a temporary text file. PDFV2, EPUB, EBK2 and UMD need no step. Any other
	 * type throws, so the book is not saved to the database.
	 */
	private String unzipBook(Book book) throws Exception {
		String unzipPath = PathUtil.getUnzipPath(book);
		ensureDirectory(unzipPath);
		// PDF文件直接解压缩
		if (book.getBookType() == Book.BookType.PDF) {
			LegacyPdfUtil.save(lastSavePath, unzipPath);
		} else if (book.getBookType() == Book.BookType.TXT) {
			createTempTxt(lastSavePath, book);
		} else if (book.getBookType() == Book.BookType.PDFV2
				||book.getBookType() == Book.BookType.EPUB
				||book.getBookType() == Book.BookType.EBK2
				||book.getBookType() == Book.BookType.UMD){
			Logger.d(tag, "BookType=PDFV2,nothing to do");
		} else {
			throw new RuntimeException("未受支持的书籍格式-1");
		}
		return unzipPath;
	}

	/**
	 * 创建解压缩后的临时文件,此文件用于分段读取
	 */
	public static void createTempTxt(String lastSavePath, Book book)
			throws Exception {
		// The returned path is only logged.
		String transfromTempFilePath = CreatContent.createTxt(lastSavePath,
				book);
		Logger.i(logTag, "newTempTxtPath=" + transfromTempFilePath);
	}

	/**
	 * An IOException from forceMkdir is rethrown as a plain Exception whose message holds the
	 * path.
	 */
	public static void ensureDirectory(String unzipPath) throws Exception {
		File file = null;
		try {
			file = new File(unzipPath);
			FileUtils.forceMkdir(file);
		} catch (IOException e) {
			throw new Exception("解压目录" + unzipPath + "创建失败!,ErrMsg="
					+ BaseRoboAsyncTask.getErrorMessage(e));
		}
	}

	/**
	 * Returns false for null, which lets the retry code pass a null lastException.
	 */
	private static boolean isCancellation(Exception ex) {
		return ex instanceof CancellationException;
	}

	/**
	 * Makes a first attempt and at most one retry, and returns only on success. A first-attempt
	 * error, including a cancellation, is reported and swallowed. The retry runs only while the
	 * network is available, and it checks the task status again, so a cancel then surfaces as a
	 * CancellationException.
	 */
	private void downloadWithRetry(String url, LinkedHashMap<String, String> retryParams,String tempSavePath) throws Exception {
		boolean firstSuccess=false;
		try{
			firstSuccess=downloadOnce(url,retryParams,tempSavePath);
		}catch(Exception e){
			e.printStackTrace();
			reportDownloadError(e, url);
		}
		if(firstSuccess)
			return;
		boolean networkAvliable=NetworkUtil.isAvailable(SupperApplication.getInstance());
		if(networkAvliable){
			// Used only in the failure message; exactly one retry is made.
			int maxTryCount=1;
			Exception lastException = null;
			boolean downloadSuccess = false;
			try {
				downloadSuccess=downloadOnce(url, retryParams, tempSavePath);
			}catch (Exception e) {
				lastException = e;
				Logger.e(logTag, "第(" + 1 + ")次重试失败!");
				reportDownloadError(e, url);
			}
			// lastException stays null when the retry returned normally, and isCancellation(null)
			// is false.
			if (isCancellation(lastException)) {
				Logger.w(logTag, "用户已取消当前任务");
				throw lastException;
			}
			if (!downloadSuccess) {
				String errMsg = "已经重试了("+ maxTryCount + ")次，仍然失败。请稍候再试。";
				Logger.e(logTag, errMsg);
				throw new Exception(errMsg);
			}else {
				Logger.i(logTag, "第(" + 1 + ")次重试成功!");
			}
		} else {
			// No retry is attempted without a network, because the first failure already happened.
			throw new Exception("network unavailable, download failed");
		}
	}

	/**
	 * Returns true when the file has been moved to lastSavePath; every failing path throws instead
	 * of returning false. Bytes already in savePath are resumed rather than downloaded again.
	 */
	private boolean downloadOnce(String url, LinkedHashMap<String, String> retryParams, String savePath) throws Exception {
		FileOutputStream fos = null;
		InputStream inputStream = null;
		ResponseBody body = null;
		Response response = null;
		int responseCode = 0;
		Request request = null;
		boolean downloadSuccess = false;
		HashMap<String, String> headerMap = new HashMap<String, String>();
		headerMap.put("User-Agent", "iReader by Example Studio");

		// 如果临时文件存在,则将大小作为开始大小.
		int rangeStart = Long.valueOf(FileUtil.getFileSize(savePath)).intValue();
		// The byte counter starts at the temporary file's current size.
		long recived = rangeStart;
		long totalLength = 0;
		// A temporary file of 10240 bytes sends "bytes=10240-".
		if (rangeStart > 0) {
			publishLog("断点续传,Range=" + rangeStart);
			headerMap.put("Range", "bytes=" + rangeStart + "-");
		}
		publishLog("书籍下载请求开始,time=" + currentTimeString() + ",url=" + url);
		request = HttpRequestUtil.buildRequest(url, HttpMethodHolder.HttpMethod.GET, retryParams, headerMap);
		response = HttpRequestUtil.execute(request, null);
		if (response != null) {
			responseCode = response.code();
		} else {
			throw new Exception("http response is null");
		}
		// A 200 reply means the whole file is coming, so the counter restarts at zero and the
		// temporary file is replaced rather than appended to.
		if (responseCode == HttpURLConnection.HTTP_OK) {
			recived = 0;
			// 重新下载
			FileUtil.delete(savePath);
			// 数据流
			fos = new FileOutputStream(savePath);
		} else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
			// 成功以后,追加到临时文件的尾部,不覆盖
			// 断点续下
			fos = new FileOutputStream(savePath, true);
		} else if (responseCode == 416) {
			// 当请求Range头参数,并且要求的大小超过了服务端文件范围的时候,就会抛出这个异常
			// 始终也不能超过服务端大小,只需要删除临时文件,然后重新下载即可.
			FileUtil.delete(savePath);
		} else {
			// For 416 and for any other code, the temporary file is deleted and fos stays null.
			// The null check below then throws, and the next attempt starts from zero.
			FileUtil.delete(savePath);
		}
		String fileName=parseFileName(response);
		applyBookFormat(fileName);
		publishLog("书籍下载请求成功,time=" + currentTimeString() + ",code="
				+ responseCode);
		// fos is non-null only after a 200 or 206 reply.
		if (fos == null) {
			closeAfterFailure(fos, response);
			throw new Exception("saveDataToFile() fos is null,"
					+ "responseCode=" + responseCode + ","
					+ "requestUrl=" + request.url().toString());
		}
		if (StringUtil.isEmpty(lastSavePath)) {
			closeAfterFailure(fos, response);
			throw new IllegalArgumentException("lastSavePath is empty");
		}
		body = response.body();
		if (body == null) {
			closeAfterFailure(fos, response);
			throw new IllegalArgumentException("saveDataToFile(),body is null");
		}
		inputStream = body.byteStream();
		if (inputStream == null) {
			closeAfterFailure(fos, response);
			throw new IllegalArgumentException("saveDataToFile(),body.getContent() is null");
		}
		Logger.e("devtag","fn->"+fileName);
		// A negative starting size is clamped to zero before the total is computed.
		if (recived <= 0) {
			recived = 0;
		}
		// On a 206 reply the body length is only the remaining bytes, so the bytes already held
		// are added. For example, 10240 held plus 40960 sent gives a total of 51200; on a 200
		// reply the counter is zero.
		totalLength = body.contentLength();
		if (totalLength <= 0) {
			String respContentLengthHeader = response
					.header("Content-Length");
			if (StringUtil.isNotEmpty(respContentLengthHeader)) {
				totalLength = Long.parseLong(respContentLengthHeader
						.trim());
			}
		}
		totalLength = totalLength + recived;
		byte data[] = new byte[4096];
		int count = 0;
		boolean userCancelDown = false;
		try {
			publishLog("数据接收开始,rec=" + recived + ",total=" + totalLength);
			// The status is checked before each 4096-byte chunk is written, and a cancel or error
			// stop ends the loop. Each chunk is flushed, so a broken transfer leaves usable data
			// for a Range resume.
			while ((count = inputStream.read(data, 0, data.length)) != -1) {
				if (getStatus() == DownloadStatus.CANCELED
						|| getStatus() == DownloadStatus.ERROR_STOPED) {
					userCancelDown = true;
					break;
				}
				// True only before the first chunk is counted, so this line logs once per
				// response.
				if(recived==rangeStart){
					publishLog("数据接收中,收到" + count + "个字节");
				}
				// 写入文件
				fos.write(data, 0, count);
				fos.flush();
				recived = recived + count;
				updateProgress(recived, totalLength);
			}
			// 百分百
			publishLog("数据接收结束,rec=" + recived + ",total=" + totalLength);
			updateProgress(recived, totalLength);
			fos.close();
			fos = null;
		} catch (Throwable e) {
			// Read or write errors close the stream and body and are rethrown. The temporary file
			// is kept for a later resume.
			HttpMethodHolder.closeFileOutPutStream(fos);
			body.close();
			throw e;
		}
		try {
			// A short transfer is detected only when the total length is known. It deletes both
			// the temporary and the final file, so the next attempt starts from byte zero.
			if (userCancelDown == false) {
				if (totalLength > 0) {
					// 发现异常，实际接收的数据小于服务端说明的长度.
					if (recived < totalLength) {
						// 将内容清空-->文件出现异常
						FileUtil.delete(lastSavePath);
						FileUtil.delete(savePath); // 删除临时文件
						String bookId = book != null ? book.getBookID() : "";
						throw new Exception("Data packet is not complete,rec=["
								+ recived + "/" + totalLength + "],bookID="
								+ bookId);
					}
				}
				// Any existing final file is removed first, because moveFile fails when the
				// destination already exists. Errors here are ignored.
				try {
					// 删除
					FileUtil.deleteFileByRename(lastSavePath);// 重命名后删除
					FileUtil.delete(lastSavePath); // 删除目标位置已存在的文件
				} catch (Exception e) {
				}
				// 替换目标文件
				try {
					File src = new File(savePath);
					File dtat = new File(lastSavePath);
					FileUtils.moveFile(src, dtat);
					downloadSuccess = true;
				} catch (Exception err) {
					// A failed move removes both the temporary and the final file before the error
					// is rethrown.
					downloadSuccess = false;
					publishLog("文件移动失败");
					File dtat = new File(lastSavePath);
					if (dtat.exists()) {
						FileUtils.forceDelete(dtat);
					}
					File src = new File(savePath);
					FileUtils.forceDelete(src);
					throw err;
				}
			} else {
				// The CancellationException is recognised by isCancellation, so
				// reportDownloadError stays silent for it and the retry step rethrows it.
				publishLog("用户手动取消了下载");
				throw new CancellationException("任务" + getName() + "已取消。");
			}
		} finally {
			// On the normal path fos is already closed and null here; the body is closed in every
			// case.
			HttpMethodHolder.closeFileOutPutStream(fos);
			body.close();
		}
		return downloadSuccess;
	}

	/**
	 * The last percentage sent. Because it starts at 0, a first update at 0% is not sent.
	 */
	int lastProgress=0;

	/**
	 * 更新进度
	 *
	 * @param received
	 *            已下载数
	 * @param totalLenght
	 *            总数量
	 */
	private void updateProgress(long received, long totalLenght) {
		// Byte counts are narrowed to int. For example, 2048 of 8192 bytes gives a scale of 25.
		ProgressInfo progressInfo = new ProgressInfo();
		progressInfo.setCurrent(Long.valueOf(received).intValue());
		progressInfo.setTotal(Long.valueOf(totalLenght).intValue());
		int s=(int) (progressInfo.getCurrent() * 100.0
				/ progressInfo.getTotal());
		progressInfo.setScale(s);
		// An update is sent only when the whole-number percentage changes, so the repeated call
		// after the loop normally sends nothing.
		if(s==lastProgress)return;
		lastProgress=s;
		setProgress(progressInfo);
	}

	private void publishLog(String log) {
		// Log lines use the same setProgress channel with current 0, total 100 and scale 0;
		// listeners tell them apart by the log message.
		ProgressInfo progressInfo = new ProgressInfo();
		progressInfo.setCurrent(0);
		progressInfo.setTotal(100);
		progressInfo.setScale(0);
		progressInfo.setLogMsg(log);
		setProgress(progressInfo);
	}

	private static String currentTimeString() {
		// Wall-clock time in the "HH:mm:ss" pattern, used only in log text.
		return DateUtil2.formatDate(System.currentTimeMillis(), "HH:mm:ss");
	}

	/**
	 * Closes the output stream and the response body (if present) before an early throw in
	 * downloadOnce.
	 */
	private static void closeAfterFailure(FileOutputStream fos, Response response) {
		HttpMethodHolder.closeFileOutPutStream(fos);
		ResponseBody errBody = response.body();
		if (errBody != null) {
			errBody.close();
		}
	}

	/**
	 * Splits the header on ";" and "=" after lowercasing, and returns the value of the first
	 * "filename" pair with any quotes kept. For example, attachment; filename="Book.PDF" yields
	 * "book.pdf" in quotes, which applyBookFormat still maps to PDF. A "filename*" pair does not
	 * match, and a value containing "=" is cut at that sign.
	 */
	private String parseFileName(Response connection){
		String retVal = null;
		String disposition = connection.header("Content-Disposition");
		if (disposition == null || disposition.trim().length() == 0)
			return retVal;
		String[] arr = disposition.split(";");
		if (arr == null || arr.length == 0)
			return retVal;
		for (String item : arr) {
			if (item == null || item.trim().length() == 0) {
				continue;
			}
			item = item.trim().toLowerCase();
			if (item.contains("=")) {
				String[] pair = item.split("=");
				if (pair.length >= 2) {
					String name = pair[0].trim();
					String value = pair[1].trim();
					if (name.equalsIgnoreCase("filename")) {
						return value;
					}
				}
			}
		}
		return retVal;
	}

	/**
	 * Queues a BookDownloadTask keyed by the book id and named by the title. The book is passed as
	 * its clone() under "data", which downloadBook and getExtraInfo read.
	 */
	public static <T> void startDownload(DeviceCallback deviceCallback,
                                         DownloadListener2<T> listener, Book book) {

		TaskRequest tr = new TaskRequest(ThreadPoolConfig.LOCATION);
		tr.setTaskId(book.getBookID());
		tr.setTaskName(book.getBookTitle());
		tr.setClazz(BookDownloadTask.class);
		tr.setOperatorFlags(22);
		tr.setTaskFlags(16);
		HashMap<String, Serializable> params = new HashMap<String, Serializable>();
		params.put("data", book.clone());
		tr.setParams(params);
		// The task itself is not retried by the queue; the one retry happens inside
		// downloadWithRetry.
		tr.setMaxRetryCount(0);
		tr.setWatcher(listener);
		deviceCallback.sendEvent(tr);// 发送任务
	}
}
