/*
 * Loads a book's chapter list and turns each chapter's stored content into a list of pages for the
 * reader. loadBook must run first: it fills chapters and chapterIndexMap, which every index lookup
 * relies on, and may move progress to a target chapter. For cartoon books it also syncs purchased
 * chapter ids, then loads the current chapter. loadChapterContent parses JSON page lists,
 * prefetches page images for the chapter being read, and fills a small cache that loadChapterAsync
 * also uses; its worker thread posts start, result and finish callbacks through the task handler.
 * The save methods build a record from progress.copy() with new position and percentage and pass
 * it to the store.
 */
package app.reader;

import com.google.gson.reflect.TypeToken;
import com.pelverix.activity.BookReadingActivityNew;
import com.pelverix.activity.R2aActivity;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ImageDownloadTask2;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.Book;
import com.pelverix.model.BookPage;
import com.pelverix.model.ChapterContent2;
import com.pelverix.model.ChapterInfo;
import com.pelverix.model.GlobalConfig;
import com.pelverix.model.User;
import com.pelverix.model.VipInfo;
import com.pelverix.util.BoundedCache;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;
import com.core.sdk.core.Logger;
import app.api.BookStoreApi;
import app.download.ChapterDownloadTask;
import handler.AppHandler;
import download.ThreadPoolConfig;
import kit.GsonUtil;
import kit.NetworkUtil;
import kit.StringUtil;
import kit.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookChapterLoader implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final String tag = BookChapterLoader.class.getSimpleName();
	
	private final ReadRecordDao readRecordStore;

	/**
	 * 读书进度
	 */
	private final ReadRecord progress;

	private final Book book;

	/**
	 * Stays null until loadChapterList runs; many methods below call chapters.size() or get()
	 * without a null check.
	 */
	private volatile List<ChapterInfo> chapters;
	
	/**
	 * Keyed by chapter id; filled by loadChapterContent and ChapterLoadThread, read by
	 * loadChapterAsync, getCachedPages and getCurrentPages.
	 */
	private volatile BoundedCache<List<BookPage>> chapterCache=new BoundedCache<List<BookPage>>(3);

	/**
	 * 章节索引map,key=章节id,val=章节索引
	 */
	private volatile Map<String, Integer> chapterIndexMap;

	/**
	 * Must be called before loadBook, because loadChapterList reads targetChapterId2 only while it
	 * builds the index map.
	 */
	public void setTargetChapterId(String targetChapterId2) {
		this.targetChapterId2 = targetChapterId2;
	}

	private String targetChapterId2;
	
	public BookChapterLoader(ReadRecord progress, Book book,ReadRecordDao readRecordStore) {
		this.progress = progress;
		this.book = book;
		this.readRecordStore=readRecordStore;
		// Gives the listener field targetChapterId a listener whose callbacks all do nothing.
		targetChapterId=new NoOpListener();
	}

	/**
	 * 加载书籍
	 * 
	 * @throws Exception
	 */
	public void loadBook() throws Exception {
		// Runs first and throws when the list is empty, so the purchase sync and current-chapter
		// load never run without chapters.
		this.loadChapterList();
		Book book=this.getBook();
		if(book!=null&& book.isCartoonBook()) {
			User u = UserManager.getUser();
			String userID=null;
			if(u!=null){
				userID=u.getUserID();
			}
			if(StringUtil.isNotEmpty(userID)){
				String bookID=book.getBookID();
				// Ids saved locally are marked bought before the server query; a null list becomes
				// empty so the request sends a count of 0.
				List<String> payedChapterIDList=ChapterDownloadTask.getBuyedList(bookID);
				if(payedChapterIDList==null){
					payedChapterIDList=new ArrayList<String>();
				}else{
					for(String cID:payedChapterIDList){
						BookReadingActivityNew.markBought(cID);
					}
				}
				BookStoreApi api=new BookStoreApi();
				List<String> list=null;
				try {
					// A failed server query is only printed, so loading continues with the local
					// purchase list.
					list=api.getPurchasedChapterIds(bookID,userID, payedChapterIDList.size());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(list!=null&&list.size()>0){
					ChapterDownloadTask.addAndSaveBuyedListNew(list,bookID);
				}
			}
		}
		// Runs last so it sees a chapter index that loadChapterList may have moved to the target
		// chapter.
		this.loadCurrentChapter();
	}


	private Book getBook(){
		return book;
	}

	/**
	 * 加载当前章节
	 * @throws Exception
	 */
	private void loadCurrentChapter() throws Exception{
		if (chapters == null || chapters.size() == 0) {
			return ;
		}
		int idx = progress.getChapterIndex();
		// Clamps the stored index into range: with 10 chapters, -2 becomes 0 and 12 becomes 9.
		if (idx < 0){
			idx = 0;
		}else if (idx >= this.chapters.size()) {
			idx = this.chapters.size() - 1;
		}
		final ChapterInfo info = this.chapters.get(idx);
		this.loadChapterContent(info.getId());

		if (book.hasDiscount()) {
		}
	}

	/**
	 * 加载章节列表
	 *
	 * @throws Exception
	 */
	private void loadChapterList() throws Exception {
		this.chapters = ChapterDownloadTask.getAndSaveChapterInfoList(book.getBookID());
		if (this.chapters == null || this.chapters.size() == 0) {
			throw new Exception("章节列表为空");
		}
		// Rebuilt on every load; with duplicate ids the map keeps the later index, while the
		// target jump uses the first match because target3 stops further matches.
		this.chapterIndexMap = new HashMap<String, Integer>();

		boolean target2=StringUtil.isNotEmpty(this.targetChapterId2);

		boolean target3=false;
		for (int i = 0; i < this.chapters.size(); i++) {
			final ChapterInfo oci = this.chapters.get(i);
			final String chapterID = oci.getId();
			this.chapterIndexMap.put(chapterID, i);
			if(GlobalConfig.isDebugModel()) {
				Logger.d(tag, "oci.id=" + oci.getId() + "oci.name=" + oci.getName()+",oci.coin="+oci.getCoin());
			}
			// 跳转到第一个匹配的目标章节
			if(target3==false&&target2&&this.targetChapterId2.equals(chapterID)){
				// Page and character positions are reset so reading starts at the top of the
				// target chapter.
				progress.setChapterIndex(i);
				progress.setPageIndex(0);
				progress.setCharIndex(0);
				target3=true;
			}
		}
	}
	
	/**
	 * 加载章节内容
	 *
	 * @return 章节页面列表
	 * @throws Exception
	 */
	public List<BookPage> loadChapterContent(final String chapterID) throws Exception {
		// A cache hit returns at once, skipping the image prefetch and the background download.
		if(chapterCache!=null&&chapterCache.contains(chapterID)){
			return chapterCache.get(chapterID);
		}
		// chapterID must be a key of chapterIndexMap; otherwise get returns null and the unboxing
		// into int throws NullPointerException.
		final int idx = this.chapterIndexMap.get(chapterID);

		final ChapterInfo oci = this.chapters.get(idx);
		ChapterContent2 chapterContent = ChapterDownloadTask.getAndSaveChapterContentStr(oci,book, idx, null);
		// Null content returns null without caching, so the next call tries the download again.
		if (chapterContent == null) {
			return null;
		}
		String content = chapterContent.getContent();
		List<BookPage> list=null;
		// Only content that starts with "[" is parsed as a JSON page array; any other text leads
		// to the null return below.
		if(StringUtil.isNotEmpty(content)&&content.trim().startsWith("[")){
			list= GsonUtil.getGson().fromJson(content, new TypeToken<List<BookPage>>(){}.getType());
		}
		if(list==null||list.size()<=0){
			return null;
		}
		int size=list.size();
		int addedCount=0;
		// Each page gets its chapter index, its position and the page count, which
		// saveReadProgress and the first/last chapter checks read later.
		for(int i=0;i<size;i++){
			BookPage operatingChapterPage=list.get(i);
			operatingChapterPage.setChapterIndex(idx);
			operatingChapterPage.setPageIndex(i);
			operatingChapterPage.setPageSize(size);
		}
		User user=UserManager.getUser();
		String userId=user==null?"":user.getUserID();
		// Images are prefetched only for the chapter that progress points at; for other chapters
		// addedCount stays 0.
		if(idx==progress.getChapterIndex()) {
			ExecutorService executor = Executors.newFixedThreadPool(ThreadPoolConfig.getCorePoolSize() + 1);
			int need_download_count = 5;
			need_download_count=Math.min(need_download_count,list.size());
			int page_from_index = Math.max(progress.getPageIndex(), 0);
			page_from_index=Math.min(page_from_index,list.size()-1);
			// Example: 12 pages with page index 9 gives a start of 9 and a count of min(5, 12, 3)
			// = 3, so pages 9, 10 and 11 are submitted.
			need_download_count=Math.min(list.size()-page_from_index,need_download_count);
			// The latch goes to each ImageDownloadTask2; await below blocks this thread until it
			// has been counted down need_download_count times.
			final CountDownLatch downCountLatch = new CountDownLatch(need_download_count);
			for (int i = page_from_index; i < list.size(); i++) {
				BookPage item = list.get(i);
				ImageDownloadTask2 downloadTask = new ImageDownloadTask2(item.getUrl(), book.getBookID(), downCountLatch);
				executor.submit(downloadTask);
				addedCount++;
				if(addedCount>=need_download_count){
					break;
				}
			}
			// Submitted tasks still run after shutdown; a new pool is created on each call.
			executor.shutdown();
			try {
				if(addedCount==need_download_count){
					downCountLatch.await();
				}else{
					Logger.e(tag,"addedCount="+addedCount+",need_download_count="+need_download_count);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When not every page was prefetched, a background download of the whole chapter starts,
		// with an empty user id when nobody is logged in.
		if(addedCount<size){
			ChapterDownloadTask.startDownload(SupperApplication.getDefaultMessageSender(),null, oci, userId,getBook());
		}

		chapterCache.put(chapterID,list);
		return list;
	}

	/**
	 * A cache hit answers on the caller's thread without onStart or onFinish, and an empty cached
	 * list is reported through onError2. A miss starts a new ChapterLoadThread on every call.
	 */
	public void loadChapterAsync(final String chapterID, final ChapterListener listener) {
		if(chapterCache.contains(chapterID)){
			List<BookPage> old=chapterCache.get(chapterID);
			if(listener != null){
				int idx = this.chapterIndexMap.get(chapterID);
				if(old!=null&&old.size()>0){
					listener.onSuccess2(chapterID,idx,old);
				}else{
					listener.onError2(chapterID,idx,new Exception("lst is empty"));
				}
			}
			return ;
		}
		new ChapterLoadThread(chapterID, listener).start();
	}

	public boolean isFirstChapterOfPage(BookPage page){
		return isFirstChapterIndex(page.getChapterIndex());
	}
	
	public boolean isLastChapterOfPage(BookPage page){
		return isLastChapterIndex(page.getChapterIndex());
	}
	
	
	public boolean isFirstChapter(ChapterInfo info){
		return this.isFirstChapterIndex(this.getChapterIndex(info));
	}

	/**
	 * Looks the id up directly, so an id that is not in the map throws NullPointerException on
	 * unboxing.
	 */
	public boolean isLastChapter(ChapterInfo info) {
		return this.isLastChapterIndex(chapterIndexMap.get(info.getId()));
	}

	public boolean isLastChapterIndex(int chapterIndex) {
		return chapterIndex == this.chapters.size() - 1;
	}


	/**
	 * Free chapters (coin <= 0) and downloaded files return OK. Otherwise the price is chosen in
	 * order: VIP free time, limited-free book, global free, discount, then the per-chapter
	 * purchase price. Only a positive price is handed to canAutoDownload. Any exception, such as
	 * an index out of range, gives STATUS_EXCEPTION.
	 */
	public int getDownloadStatus(final int chapterIndex){
		try {
			if (chapters == null || chapters.size() == 0) {
			    if (!NetworkUtil.isAvailable(SupperApplication.getInstance())) {
                    return ChapterDownloadTask.STATUS_NOT_CONNECTION_INTERNET;
                }
				return ChapterDownloadTask.STATUS_EXCEPTION;
			}
			final ChapterInfo oci = chapters.get(chapterIndex);
			if(oci.getCoin()<=0){
				return ChapterDownloadTask.STATUS_OK;
			}
			String chapterFilePath=FileUtil.getChapterFilePath(this.getBook().getBookID(), oci.getId());
			File chapterFile=new File(chapterFilePath);
			// A file larger than 10 bytes counts as already downloaded.
			if(chapterFile.exists()&&chapterFile.length()>10){
				return ChapterDownloadTask.STATUS_OK;
			}
			String tmpLogCoinInfo="";
			int payNum=0;
			final VipInfo vipInfo=UserManager.getVipInfo();
			if(this.getBook().isVip()&&vipInfo!=null&&vipInfo.getVipFreeTime()>0){
				tmpLogCoinInfo="VIP";
			}else{
				if (getBook().hasFree()) {
					tmpLogCoinInfo = "限免";
				}else if(User.hasGlobalFree()){
					tmpLogCoinInfo=User.getTextOnGlobalFree();
				}else if(getBook().hasDiscount()) {
					payNum=this.getBook().getDiscountGoldNum();
					tmpLogCoinInfo=this.getBook().getDiscountGoldNum()+"分一章";
				}else{
					payNum=R2aActivity.getPurchaseInfoForChapter(oci,oci.getCoin(), book).getPayNum();
					tmpLogCoinInfo=payNum+"金币";
				}
			}
			Logger.d(tag,"getAndSaveChapterContentStr(),tmpLogCoinInfo="+tmpLogCoinInfo);
			if(payNum>0) {
				int state = ChapterDownloadTask.canAutoDownload(oci, this.getBook(), payNum);
				Logger.d(tag, "getAndSaveChapterContentStr(),state=" + state);
				return state;
			}
			return ChapterDownloadTask.STATUS_OK;
		}catch (Exception e){
			e.printStackTrace();
		}
		return ChapterDownloadTask.STATUS_EXCEPTION;
	}

	public boolean isFirstChapterIndex(int chapterIndex) {
		return (chapterIndex == 0);
	}

	public void saveReadProgress(BookPage page, int offset, boolean isChapterChange) {
		try {
			final ReadRecord tmp = this.progress.copy();
			tmp.setChapterIndex(page.getChapterIndex());
			tmp.setPageIndex(page.getPageIndex());
			tmp.setOffset(offset);
			// Record type 1 marks a chapter change and 2 a move within a chapter.
			tmp.setRecordType(isChapterChange ? 1 : 2);
			if (chapters != null && chapters.size() > 0) {
				String chapterTitle = chapters.get(tmp.getChapterIndex()).getTitle();
				tmp.setChapterTitle(chapterTitle);
			}
			// Percentage example: 10 chapters, chapter 3, page 4 of 8 gives start 30, a chapter
			// span of 10, and a page share of 5 × 10 / 8 = 6.25, so 36.25. The last page of the
			// last chapter gives 100.
			int chapterCount = chapters.size();
			float chapterStart = tmp.getChapterIndex() * 100 / (float) chapterCount;
			float chapterOffset = (tmp.getChapterIndex() + 1) * 100 / (float) chapterCount - chapterStart;
			float pageOffset = (page.getPageIndex() + 1) * chapterOffset / page.getPageSize();

			tmp.setReadPercent(chapterStart + pageOffset);

			if (readRecordStore != null) {
				readRecordStore.saveReadRecord(tmp);
			}
		} catch (Exception e) {
			// Any failure, including a null chapter list, is printed and shown to the user as a
			// toast instead of being thrown.
			e.printStackTrace();
            ToastUtil.show(SupperApplication.getInstance(),"阅读进度保存失败");
		}
	}
	
	public static float pageWidthRatio(int width,int frameWidth,int orignalPixel){
		return width*1f/scaledWidth(frameWidth, orignalPixel);
	}
	
	/**
	 * Scales an original pixel size by screen width over frame width: screen 1080, frame 720 and
	 * 100 pixels give round(150.0) = 150.
	 */
	public static int scaledWidth(int frameWidth,int orignalPixel){
		return Math.round((SupperApplication.getScreenWidth()*orignalPixel)*1f/frameWidth);
	}
	

	public static float pageHeightRatio(int height,int frameHeight,int orignalPixel){
		return height*1f/scaledHeight(frameHeight, orignalPixel);
	}
	
	public static int scaledHeight(int frameHeight,int orignalPixel){
		return Math.round((SupperApplication.getScreenHeight()*orignalPixel)*1f/frameHeight);
	}

	/**
	 * Counts the chapter as finished: index 2 of 10 chapters saves 30%. Record type and title are
	 * not set, and failures are only printed.
	 */
	public void saveChapterStartProgress(ChapterInfo info, int offset) {
		try {
			int chapterIndex = getChapterIndex(info);
			final ReadRecord tmp = this.progress.copy();
			tmp.setChapterIndex(chapterIndex);
			tmp.setPageIndex(0);
			tmp.setOffset(0);
			int chapterCount = chapters.size();
			tmp.setReadPercent((tmp.getChapterIndex() + 1) * 100.0F / chapterCount);
			if (readRecordStore != null) {
				readRecordStore.saveReadRecord(tmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For the async path the order is onStart, then onSuccess2 or onError2, then onFinish, all
	 * posted to AppHandler's task handler.
	 */
	public interface ChapterListener {
		void onStart(String chapterID);

		void onSuccess2(String chapterID, int chapterIndex, List<BookPage> pageList);

		void onError2(String chapterID, int chapterIndex, Throwable e);

		void onFinish(String chapterID);
	}
	
	public class NoOpListener implements ChapterListener {
		@Override
		public void onError2(String chapterID, int chapterIndex, Throwable t) {
		}

		@Override
		public void onStart(String chapterID) {
		}

		@Override
		public void onSuccess2(String chapterID, int chapterIndex, List<BookPage> pageList) {
		}

		@Override
		public void onFinish(String chapterID) {

		}
	}
	
	/**
	 * Loads one chapter off the caller's thread and posts each listener callback as a task.
	 */
	public class ChapterLoadThread extends Thread {
		ChapterListener listener;	
		private String chapterId;
		
		public ChapterLoadThread(String chapterId,
				final ChapterListener listener) {
			super();
			this.chapterId = chapterId;
			this.listener = listener;
		}

		@Override
		public void run() {
			AppHandler.getTaskHandler().post(new StartTask(chapterId,listener));
			int tmpChapterIndex=-1;
			try {
				Integer chapterIndex= chapterIndexMap.get(chapterId);
				// An unknown id makes this unboxing throw, so onError2 receives index -1. A null
				// or empty page list posts neither success nor error, only finish.
				tmpChapterIndex=chapterIndex;
				List<BookPage> chapterContentList= loadChapterContent(chapterId);
				if(chapterContentList!=null&&chapterContentList.size()>0){
					chapterCache.put(chapterId,chapterContentList);
					AppHandler.getTaskHandler().post(new SuccessTask(this.chapterId,listener,tmpChapterIndex,chapterContentList));
				}
			} catch (Exception e) {
				AppHandler.getTaskHandler().post(new ErrorTask(this.chapterId,listener,tmpChapterIndex,e));
			}finally {
				AppHandler.getTaskHandler().post(new FinishTask(this.chapterId,listener));
			}
		}
	}
	
	
	/**
	 * The four task classes each carry one callback to the task handler and skip it when the
	 * listener is null.
	 */
	private static class SuccessTask implements Runnable {
		ChapterListener listener;
		List<BookPage> pages;
		private String chapterId;
		private int chapterIndex;
		
		public SuccessTask(String chapterId,
				final ChapterListener listener,
				int chapterIndex,
				final List<BookPage> pages) {
			super();
			this.chapterId = chapterId;
			this.listener = listener;
			this.chapterIndex=chapterIndex;
			this.pages = pages;
		}

		@Override
		public void run() {
			if (this.listener != null) {
				this.listener.onSuccess2(chapterId,this.chapterIndex,this.pages);
			}
		}

	}
	
	private static class ErrorTask implements Runnable {
		ChapterListener listener;
		Exception e;
		private String chapterId;
		private int chapterIndex;

		public ErrorTask(String chapterId,
				final ChapterListener listener,
				int chapterIndex,
				final Exception e) {
			super();
			this.chapterId = chapterId;
			this.listener = listener;
			this.chapterIndex=chapterIndex;
			this.e = e;
		}

		@Override
		public void run() {
			if (this.listener != null) {
				this.listener.onError2(chapterId,this.chapterIndex,this.e);
			}
		}

	}

	private static class StartTask implements Runnable {
		ChapterListener listener;
		private String chapterId;
		
		public StartTask(String chapterId,final ChapterListener listener) {
			super();
			this.chapterId = chapterId;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (this.listener != null) {
				this.listener.onStart(chapterId);
			}
		}

	}
	
	private static class FinishTask implements Runnable {
		ChapterListener listener;
		private String chapterId;
		
		public FinishTask(String chapterId,final ChapterListener listener) {
			super();
			this.chapterId=chapterId;
			this.listener = listener;
		}

		@Override
		public void run() {
			if (this.listener != null) {
				this.listener.onFinish(chapterId);
			}
		}

	}

	public ReadRecord getProgress() {
		return progress;
	}
	
	public ChapterInfo getChapter(int chapterIndex) {
		return this.chapters.get(chapterIndex);
	}

	ChapterListener targetChapterId;

	/**
	 * Returns 0 when the chapter or the list is null, which cannot be told apart from the first
	 * chapter.
	 */
	public int getChapterIndex(ChapterInfo chapter){
		if(chapter!=null&&chapters!=null){
			return this.chapterIndexMap.get(chapter.getId());
		}
		return 0;
	}

	public int getChapterIndex(String chapterId){
		if(chapterId!=null&&chapters!=null){
			return this.chapterIndexMap.get(chapterId);
		}
		return 0;
	}


	public List<BookPage> getCachedPages(String chapterId){
		return chapterCache.get(chapterId);
	}

	/**
	 * Returns whatever the cache holds for the chapter in progress, so pages not yet loaded or no
	 * longer cached are not fetched here.
	 */
	public List<BookPage> getCurrentPages(){
		int chapterIndex=progress.getChapterIndex();
		ChapterInfo chapterInfo=chapters.get(chapterIndex);
		return getCachedPages(chapterInfo.getId());
	}

	public List<ChapterInfo> getChapters() {
		return chapters;
	}

	public int getChapterCount(){
		return chapters.size();
	}


}
