/*
 * Stores and queries page position records through an ORMLite DAO that is fetched from the
 * injected DBHelper on first use and then reused. Records with opState 2 count as removed: the two
 * soft-delete methods set that state and bump lastModifyTime, and the list and summary queries
 * drop such rows, while deleteById and deleteByBookId remove rows outright. update writes a record
 * only when its lastModifyTime is newer than the stored one. saveOrUpdate gives a record with a
 * null rid a random UUID before inserting or updating it. The injected BookDao supplies the book
 * source when a record lacks one, and BookSummary carries one grouped row per book for a list
 * adapter.
 */
package com.pelverix.db;

import com.core.sdk.ui.adapter.AdapterItem;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelverix.model.PagePositionRecord;
import com.pelverix.model.Book;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import app.api.ApiClient;
import kit.StringUtil;

@Singleton
public class PageInfoPositionRecordDao {

    @Inject
    DBHelper dbHelper;
    /**
     * Filled by getDao on first use; every query in this class goes through that accessor rather
     * than reading this field directly.
     */
    Dao<PagePositionRecord, String> dao = null;

    @Inject
    BookDao bkDao;

    public List<PagePositionRecord> getPageInfoPositionRecordListByBookId(String bookId) throws Exception {
        Map<String, Object> args = new HashMap<>();
        args.put("bookId", bookId);
        // Matches rows whose bookId column equals the argument; a null or empty result is returned
        // as it came, so callers may see null as well as an empty list.
        List<PagePositionRecord> arr = getDao().queryForFieldValues(args);
		if(arr==null||arr.size()==0){
			return arr;
		}
		List<PagePositionRecord> rs=new ArrayList<PagePositionRecord>();
		// Walks backward, so the result is the query order reversed with rows of opState 2
		// skipped; e.g. rows A, B (opState 2), C come back as C, A.
		for(int i=arr.size()-1;i>=0;i--){
			PagePositionRecord ir=arr.get(i);
			if(ir.getOpState()==2)continue;
			rs.add(ir);
		}
		return rs;

    }

	public Map<String,String> getAllRid() throws Exception{
		String sql="select rid from _PageInfoPositionRecord";

		GenericRawResults<String[]> grs= getDao().queryRaw(sql);
		List<String[]> results=grs.getResults();
		// Only the keys matter: each rid maps to null, so callers can test membership with
		// containsKey; an empty table yields an empty map, never null.
		Map<String,String> ids=new HashMap<String,String>();
		if(results!=null&&results.size()>0){
			for(String[] strArr:results){
				ids.put(strArr[0],null);
			}
		}
		return ids;
	}

	public int update(PagePositionRecord pp) throws Exception{
		StringBuilder sb=new StringBuilder();
		sb.append("update _PageInfoPositionRecord set ");
		// Values are strings because updateRaw binds String arguments; numeric fields are turned
		// into text by concatenation.
		Map<String,String> argsMap=new HashMap<String,String>();
		argsMap.put("originalText",pp.getOriginalText());
		argsMap.put("remarksText",pp.getRemarksText());
		// createTime and lastModifyTime are left out of the SET clause when not positive, so a
		// zero keeps the stored value.
		if(pp.getCreateTime()>0){
			argsMap.put("createTime",""+pp.getCreateTime());
		}
		if(pp.getLastModifyTime()>0){
			argsMap.put("lastModifyTime",""+pp.getLastModifyTime());
		}
		argsMap.put("lastSyncTime",""+pp.getLastSyncTime());
		argsMap.put("startShowableIndex",""+pp.getStartShowableIndex());
		argsMap.put("startIndexOfShowable",""+pp.getStartIndexOfShowable());
		argsMap.put("endShowableIndex",""+pp.getEndShowableIndex());
		argsMap.put("endIndexOfShowable",""+pp.getEndIndexOfShowable());
		argsMap.put("pageStartShowableIndex",""+pp.getPageStartShowableIndex());
		argsMap.put("pageStartIndexOfShowable",""+pp.getPageStartIndexOfShowable());

		Set<String> fieldNames= argsMap.keySet();
		int len=fieldNames.size();
		int index=0;
		List<String> args=new ArrayList<>();
		// The SET clause and the argument list are built in the same pass over the keys, so each
		// '?' lines up with its value whatever order the HashMap yields; the last column gets a
		// space instead of a comma.
		for(String fieldName:fieldNames){
			sb.append(fieldName);
			sb.append("=?");
			args.add(argsMap.get(fieldName));
			if(index==len-1){
				sb.append(" ");
			}else{
				sb.append(",");
			}
			index++;
		}
		// Guard on time: the row changes only if its stored lastModifyTime is older than the
		// incoming one, otherwise nothing is written and 0 is returned; with a stored time of 500,
		// an incoming 400 is ignored and an incoming 600 is written.
		sb.append(" where rid = ? and lastModifyTime < ?");
		args.add(pp.getRid());
		args.add(""+pp.getLastModifyTime());

		return getDao().updateRaw(sb.toString(),args.toArray(new String[args.size()]));
	}

	public boolean deleteById(String id){
		int c=0;
		try {
			// Removes the row outright; any exception is printed and reported as false, the same
			// as when no row had that id.
			c= getDao().deleteById(id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c>0;
	}

	public boolean updateOpState(String rid){
		int a = 0;
		try {
			// Soft delete: sets opState to 2 and stamps the current time as lastModifyTime; false
			// means no row matched or the update threw.
			a=getDao().updateRaw("update _PageInfoPositionRecord set opState=?,lastModifyTime=? where rid=?","2",System.currentTimeMillis()+"",rid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a>0;
	}

	public boolean updateOpStateOfBook(String bookId){
		int a = 0;
		try {
			// Same soft delete as updateOpState, applied to every record of one book.
			a=getDao().updateRaw("update _PageInfoPositionRecord set opState=?,lastModifyTime=? where bookId=?","2",System.currentTimeMillis()+"",bookId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return a>0;

	}

    public boolean deleteByBookId(String bookId) throws Exception {
        // Removes all records of the book outright; unlike the other delete helpers it lets
        // exceptions reach the caller.
        DeleteBuilder<PagePositionRecord, String> db = getDao().deleteBuilder();
        db.setWhere(db.where().eq("bookId", bookId));
        int ret = db.delete();
        return ret > 0;
    }

    public boolean checkExists(PagePositionRecord pp) {
        // A null record or one without a rid is reported as absent without touching the database;
        // a lookup error is also reported as absent.
        if (pp == null || StringUtil.isEmpty(pp.getRid())) {
            return false;
        }
		PagePositionRecord existing = null;
        try {
            existing = getDao().queryForId(pp.getRid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return existing != null;
    }

    public boolean saveOrUpdate(PagePositionRecord pp) {
        if (pp == null) {
            return false;
        }
        try {
            // Only a null rid gets a fresh random UUID; an empty string is kept and used as the
            // key.
            if (pp.getRid() == null) {
                UUID id = UUID.randomUUID();
                pp.setRid(id.toString());
            }
            Dao.CreateOrUpdateStatus status = getDao().createOrUpdate(pp);
            if (status != null) {
                // Success means ORMLite reported either an insert or an update; a null status or
                // an exception yields false.
                if (status.isCreated() || status.isUpdated()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private Dao<PagePositionRecord, String> getDao() throws Exception {
        if (dao == null) {
            dao = dbHelper.getDao(PagePositionRecord.class);
        }
        return dao;
    }

    public List<PagePositionRecord> getAllOnlinePageInfoRecord() throws Exception {
		List<PagePositionRecord> arr = getDao().queryForAll();
		List<PagePositionRecord> rs = new ArrayList<>();
		for (PagePositionRecord record : arr) {
			String bookFrom = record.getBookFrom();
			// A record without its own bookFrom takes one derived from its Book; records whose
			// book cannot be found are dropped.
			if (bookFrom == null) {
				Book book = bkDao.getBook(record.getBookId());
				if (book == null) {
					continue;
				}
				bookFrom = getBookFromByBook(book);
			}
			// Only source "1" passes; e.g. a stored "0", or a book whose bookFrom is 2 (mapped to
			// "0"), is excluded.
			if (!bookFrom.equals("1")) {
				continue;
			}
			rs.add(record);
		}
		return rs;
    }

	private String getBookFromByBook(Book book) {
		int bookFrom = book.getBookFrom();
		String bFrom = "0";
		// Maps the numeric book source to the record's string form: 0 and 1 both become "1",
		// anything else "0".
		if (bookFrom == 1 || bookFrom == 0) {
			bFrom = "1";
		}
		return bFrom;
	}

	public Map<String, BookSummary> getPageInfoPositionRecordAllBookId() throws Exception {
		// Groups the records of source 0 that are not removed by bookId; count(bookId) becomes the
		// note count and the other columns come from a row of that group.
		String sql="select bookId ,bookTitle,bookAuthor,bookCoverUrl,bookFrom,count(bookId)," +
				"actionType,opState,lastModifyTime from _PageInfoPositionRecord where opState != 2 and bookFrom = 0 group by bookId";
		GenericRawResults<String[]> grs= getDao().queryRaw(sql);
		List<String[]> arr=grs.getResults();
		// Returns null, not an empty map, when nothing matches.
		if(arr==null||arr.size()==0){
			return null;
		}
		Map<String, BookSummary> rs=new HashMap<>();
		for(String[] a:arr){
			// Columns are read by their position in the SELECT list, 0 being bookId through 8
			// being lastModifyTime, with 7 the opState.
			if(a[7].equals("2")) continue;
			BookSummary summary=new BookSummary();
			summary.setBookId(a[0]);
			summary.setBookTitle(a[1]);
			summary.setBookAuthor(a[2]);
			summary.setBookCoverUrl(a[3]);
			summary.setBookFrom(a[4]);
			// Parsing stops at the first bad number and the error is ignored, so that field and
			// the ones after it keep their default of 0.
			try{
				summary.setNoteCount(Integer.parseInt(a[5]));
				summary.setActionType(Integer.parseInt(a[6]));
				summary.setOpState(Integer.valueOf(a[7]));
				summary.setLastModifyTime(Long.parseLong(a[8]));
			}catch (Exception e){}
			// Groups without a title are left out; the rest are keyed by bookId.
			if(StringUtil.isEmpty(summary.getBookTitle()))continue;
			rs.put(a[0],summary);
		}
		return rs;
	}

    /**
     * One grouped row per book for an adapter list, serializable with a fixed serialVersionUID of
     * 1.
     */
    public static class BookSummary implements AdapterItem, Serializable {

        private static final long serialVersionUID = 1L;
        private String bookId;
        private String bookTitle;
        private String bookAuthor;
        private int noteCount;
        private String bookCoverUrl;
		private String bookFrom;
		private int actionType;
		private int opState;
		/**
		 * Defaults to true until setShowDivider changes it.
		 */
		private boolean showDivider = true;
		private long lastModifyTime;

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public String getBookTitle() {
            return bookTitle;
        }

        public void setBookTitle(String bookTitle) {
            this.bookTitle = bookTitle;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }

        public void setBookAuthor(String bookAuthor) {
            this.bookAuthor = bookAuthor;
        }

        public int getNoteCount() {
            return noteCount;
        }

        public void setNoteCount(int noteCount) {
            this.noteCount = noteCount;
        }

        public String getBookCoverUrl() {
            return bookCoverUrl;
        }

        public void setBookCoverUrl(String bookCoverUrl) {
            this.bookCoverUrl = bookCoverUrl;
        }

		public String getBookFrom() {
			return bookFrom;
		}

		public void setBookFrom(String bookFrom) {
			this.bookFrom = bookFrom;
		}

		public int getActionType() {
			return actionType;
		}

		public void setActionType(int actionType) {
			this.actionType = actionType;
		}
		public int getOpState() {
			return opState;
		}

		public void setOpState(int opState) {
			this.opState = opState;
		}

		public long getLastModifyTime() {
			return lastModifyTime;
		}

		public void setLastModifyTime(long lastModifyTime) {
			this.lastModifyTime = lastModifyTime;
		}

        /**
         * Passes the stored cover path through ApiClient.getCdnUrl instead of returning it as
         * stored.
         */
        public String getGenericBookCoverURL() {
            return ApiClient.getCdnUrl(bookCoverUrl);
        }

		public boolean isShowDivider() {
			return showDivider;
		}

		public void setShowDivider(boolean showDivider) {
			this.showDivider = showDivider;
		}

		public static long getSerialVersionUID() {
			return 1L;
		}
	}
}
