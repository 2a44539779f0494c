/*
 * Builds a book's chapter list by book type. EBK2 and UMD files are parsed locally into
 * offset/length items, and other offline formats go to the text or EPUB parser. Online books get
 * chapter metadata from the store service on a forced refresh, which also caches the list and
 * updates the stored book; otherwise it comes from the download helper. The online path also
 * primes a static reading-progress cache that all instances share. getProgress reads that cache,
 * and saveProgressCache writes it in the background and empties it, so loadProgress must run
 * first.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ChapterItem;
import com.pelverix.db.BookDao;
import com.pelverix.model.Book;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.Ebk2Book;
import com.pelverix.model.ReadRecord2;
import com.pelverix.util.EpubChapterParser;
import com.pelverix.util.PathUtil;
import com.core.sdk.core.Logger;
import app.api.BookStoreApi;
import app.download.ChapterDownloadTask;
import download.ThreadPoolConfig;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;
import app.reader.TxtChapterParser;
import umd.UmdBook;
import umd.UmdChapter;
import umd.UmdParser;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 加载章节列表的任务
 *
 * */
public class ChapterListTask extends BaseRoboAsyncTask{

	@Inject
	BookDao bookDao;
	@Inject
	BookStoreApi bookInfoService;

	private Book book = null;
	private boolean forceRefresh = false;

	List<ChapterItem> chapterList; // 章节列表

	public ChapterListTask(Context context, Book book, boolean forceRefresh) {
		super(context);
		this.book = book;
		this.forceRefresh = forceRefresh;
	}

	@Override
	public Object run() throws Exception {
		return this.loadChapters();
	}

	public ArrayList<ChapterItem> loadChapters() throws Exception {

		// EBK2 and UMD files carry their own chapter tables. Each entry's offset and length are
		// copied so the reader can seek straight to a chapter.
		if (this.book.getBookType() == Book.BookType.EBK2) {//ebk2章节解析
			Ebk2Book ebk2Book = Ebk2Book.loadFile(new File(PathUtil.getBookFilePath(book)),
					null);
			List<Ebk2Book.Ebk2Chapter> chapterInfos = ebk2Book.getChapterList();
			ArrayList<ChapterItem> result = new ArrayList<ChapterItem>();
			for (Ebk2Book.Ebk2Chapter item : chapterInfos) {
				ChapterItem tmp = new ChapterItem();
				tmp.setChapterName(item.getChapterName());
				tmp.setOffset(item.getOffset());
				tmp.setLength(item.getLength());
				tmp.setBookId(book.getBookID());
				result.add(tmp);
			}
			return result;
		}else if (this.book.getBookType() == Book.BookType.UMD) {//umd章节解析

			UmdParser parser = new UmdParser();
			UmdBook umdBook = parser.parse(new File(PathUtil.getBookFilePath(book)));
			ArrayList<ChapterItem> result = new ArrayList<ChapterItem>();
			List<UmdChapter> umdChapters = umdBook.getChapterIndex().chapters;

			for (UmdChapter item : umdChapters) {
				ChapterItem tmp = new ChapterItem();
				tmp.setBookId(book.getBookID());
				tmp.setChapterName(item.title);
				tmp.setOffset(item.offset);
				tmp.setLength(item.length);
				result.add(tmp);
			}
			return result;

		}

		// Any remaining local type falls through to format-based parsing, which may return null.
		if (this.book.getBookType() != Book.BookType.ONLINE)//非线上书籍解析
			return loadChaptersByFormat(this.book);

		String bookId = this.book.getBookID();

		List<ChapterInfo> chapterInfos = null;

		//强制刷新
		if (forceRefresh) {
			// A null reply becomes an empty list. Only a non-empty list is saved as JSON and
			// updates the book.
			chapterInfos = bookInfoService.getAllChapters(bookId);//从接口拉取章节列表
			if (chapterInfos == null) {
				chapterInfos = new ArrayList<ChapterInfo>();
			}
			if (chapterInfos != null && chapterInfos.size()>0) {

				try {

					String chapterListJson = GsonUtil.getGson().toJson(chapterInfos);
					FileUtil.saveFileForText(PathUtil.getChapterListFilePath(bookId), chapterListJson);

					// The last entry's order becomes the book's latest chapter order; for example,
					// a list ending at order 120 stores 120. The update time is the current epoch
					// milliseconds as a string.
					ChapterInfo tmpChapterInfo = chapterInfos.get(chapterInfos.size()-1);

					book.setLastUpdateChapterOrder(tmpChapterInfo.getOrder());
					book.setLastUpdateTimeForOnLine(String.valueOf(System.currentTimeMillis()));

					// When the book is already stored, its saved fields are merged in and the
					// primary category is normalised: blank or "0" becomes "0", and anything else
					// becomes "1". A book not yet stored is saved as received.
					Book oldBook = bookDao.getBook(book.getBookID());
					if (oldBook!=null){
						BookUpdater.merge(book,oldBook);

						String oldPrimaryCategory = StringUtil.replaceTrim_R_N(oldBook.getPrimaryCategory());

						if (StringUtil.isEmpty(oldPrimaryCategory) || "0".equals(oldPrimaryCategory)){
							this.book.setPrimaryCategory("0");
						}else {
							this.book.setPrimaryCategory("1");
						}
					}

					bookDao.saveBook(book);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}else{
			// 获取并保存章节列表
			chapterInfos = ChapterDownloadTask.getAndSaveChapterInfoList(bookId,false);
		}

		// Two lists are built from the same data. chapterList holds the converted entries for
		// getChapterList2, while run returns items that wrap the original ChapterInfo objects.
		List<ChapterInfo> chapterInfoList = ChapterDownloadTask.toNewChapterInfoList(chapterInfos); // 转换为新章节对象

		chapterList = new ArrayList<ChapterItem>();

		for (ChapterInfo item : chapterInfoList) {
			ChapterItem tmp = new ChapterItem();
			tmp.setBookId(book.getBookID());
			tmp.setChapterInfo(item);
			chapterList.add(tmp);
		}

		// 创建旧的章节对象

		ArrayList<ChapterItem> result = new ArrayList<ChapterItem>();

		for (ChapterInfo item : chapterInfos) {
			ChapterItem tmp = new ChapterItem();
			tmp.setBookId(book.getBookID());
			tmp.setChapterInfo(item);
			result.add(tmp);
		}

		// Progress is preloaded only on the online path, because the offline branches return
		// earlier.
		loadProgress(bookId); // 提前加载阅读进度
		return result;
	}

	/**
	 *
	 * 非线上书籍解析
	 *
	 * */
	private ArrayList<ChapterItem> loadChaptersByFormat(Book book) throws Exception {
		// Matching is by substring of the lower-cased format, checking txt first. A format
		// containing both words is therefore parsed as text, and any other format yields null.
		String bookFormat = StringUtil.toLowerCase(book.getBookFormat());
		if (bookFormat.contains("txt")) {
			return TxtChapterParser.parseChapters(PathUtil.getTextFilePath(book),book.getBookID());
		} else if (bookFormat.contains("epub")) {
			EpubChapterParser chapterParser = new EpubChapterParser((book));
			return chapterParser.parseChapters();
		}
		return null;
	}

	/**
	 * Stays null until an online load has run.
	 */
	public List<ChapterItem> getChapterList2() {
		return chapterList;
	}

	/**
	 * Holds the progress of one book at a time. It is static, so every task instance and every
	 * caller sees the same cache.
	 */
	private static ReadRecord2 progressCache=null;

	public static void loadProgress(final String bookId) {

		// A cache for the same book ID, compared ignoring case, is kept without rereading the
		// file. A different ID replaces it, and a missing or empty progress file leaves the record
		// map unset.
		if (progressCache != null && bookId.equalsIgnoreCase(progressCache.getBookId())) {
			return;
		} else {
			progressCache = new ReadRecord2();
			Map<String, Integer> recordMap = readProgressMap(bookId);
			if (recordMap != null && recordMap.size() > 0)
				progressCache.setRecordMap(recordMap);
			progressCache.setBookId(bookId);
		}
	}

	public static void clearProgressCache() {
		if (progressCache == null)
			return;
		progressCache = null;
	}

	/**
	 * 获取指定书籍的阅读进度，最多恒定为100%
	 */
	public static int getProgress(String bookId) {
		if (progressCache == null)
			return 0;
		int p = 0;
		try {
			p = progressCache.getProgress(bookId);
			p=Math.min(p, 100);
		} catch (Exception e) {e.printStackTrace();}
		return p;
	}

	/**
	 * Writes only when a book ID and at least one record exist. The cache is cleared afterwards in
	 * every case, so getProgress returns 0 until loadProgress runs again.
	 */
	public static void saveProgressCache() {
		if (progressCache == null || StringUtil.isEmpty(progressCache.getBookId())) {
			clearProgressCache();
			return;
		}
		if (progressCache.getRecordMap() == null
				|| progressCache.getRecordMap().size() == 0) { // 无数据，不保存
			clearProgressCache();
			return;
		}
		ThreadPoolConfig.execute(new ProgressSaveRunnable(progressCache.getRecordMap(), progressCache.getBookId()));
		clearProgressCache();
	}

	/**
	 * Serialises the record map to JSON at the book's progress file path on a pool thread. Write
	 * failures are silently dropped.
	 */
	private static class ProgressSaveRunnable implements Runnable {
		Map<String, Integer> recordMap = null;
		String bookId;

		public ProgressSaveRunnable(Map<String, Integer> recordMap, String bookId) {
			   this.recordMap = recordMap;
			   this.bookId = bookId;
		}

		@Override
		public void run() {
			if (recordMap == null || recordMap.size() == 0)
				return;
			try {
				String jsonText = GsonUtil.getGson().toJson(recordMap);
				FileUtil.saveFileForText(PathUtil.getReadProgressFilePath(bookId), jsonText);
				Logger.d("SaveThread", "阅读进度保存成功,bookId=" + bookId);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * True only when the book stored in the DAO, not the in-memory copy, has primary category
	 * exactly "1". A missing book or a DAO error gives false.
	 */
	public boolean hasPrimaryCategory(){
		boolean hasPrimaryCategory=book!=null;

		if (hasPrimaryCategory){

			Book book=null;

			try {
				book = bookDao.getBook(this.book.getBookID());
			}catch (Exception e){
				e.printStackTrace();
			}

			hasPrimaryCategory=book!=null && "1".equals(book.getPrimaryCategory());
		}
		return hasPrimaryCategory;
	}

	/**
	 * Returns an empty string rather than null when no book was given.
	 */
	public String getBookId(){
		return book!=null?book.getBookID():"";
	}

	public boolean isForceRefresh(){
		return this.forceRefresh;
	}

	/**
	 * Returns null when the file is unreadable, empty, or not a JSON object mapping strings to
	 * integers. Errors are printed, not thrown.
	 */
	private static Map<String, Integer> readProgressMap(String bookId) {
		String path = PathUtil.getReadProgressFilePath(bookId);
		String jsonText = null;
		try {
			jsonText = TextFileUtil.getTextByFilePath(path);
		} catch (Exception e) {e.printStackTrace();}
		Map<String, Integer> recordMap = null;
		if (StringUtil.isNotEmpty(jsonText)) {
			try {
				Type type = new TypeToken<Map<String, Integer>>(){}.getType();
				recordMap = GsonUtil.getGson().fromJson(jsonText, type);
			} catch (Exception e) {e.printStackTrace();}
		}
		return recordMap;
	}
}
