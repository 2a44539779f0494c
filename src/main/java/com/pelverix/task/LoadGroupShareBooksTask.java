/*
 * Background task that loads one page of books shared in a group and prepares them for display.
 * load fetches ten files for the page and stores the server's end flag for getEnd. It rewrites
 * each entry's cover URL, sender label, size text and creation date. It also marks the entries
 * whose book ID is already among the locally imported books.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Formatter;

import app.api.ApiClient;
import app.api.ServerApi;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.im.domain.GroupBookListWrapper;
import com.pelverix.im.domain.GroupShareBookHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 加载圈子分享出来的书籍信息
 */
public class LoadGroupShareBooksTask extends BaseRoboAsyncTask {


    @Inject
    ServerApi groupShareService;

    @Inject
    BookDao bookDao;

    String groupId;
    int page;
    /**
     * Set only after load succeeds; false before that.
     */
    boolean end;

    public LoadGroupShareBooksTask(Context context, String groupId, int page) {
        super(context);
        this.groupId = groupId;
        this.page = page;
    }

    @Override
    protected Object run() throws Exception {
        return this.load();
    }

    protected List<GroupShareBookHistory> load() throws Exception {
        GroupBookListWrapper groupBookListWrapper=groupShareService.loadCircleFiles(groupId,page,10);
        this.end=groupBookListWrapper.isEnd();
        List<GroupShareBookHistory> groupShareBookHistories =groupBookListWrapper.getFiles();
        // The keys of the imported-book map are compared with each shared entry's book ID.
        Set<String> allImportedBookIds= bookDao.queryForImportedToBookReview().keySet();
        for(GroupShareBookHistory gh: groupShareBookHistories){
            gh.setBookCoverUrl(ApiClient.getCdnUrl(gh.getBookCoverUrl()));
            if (gh.getNickName()!=null)
                gh.setFrom("来自 <font color='#CC7A15'>"+gh.getNickName()+"</font>");
            // Sizes of zero or less show as unknown size; otherwise the short Android size text is
            // used with its spaces removed.
            String fileSizeStr = gh.getBookSize() > 0 ? Formatter.formatShortFileSize(getContext(), gh.getBookSize()).replace(" ", "") : "未知大小";
            gh.setBookSizeExp(fileSizeStr);
            // The server's string is parsed and reformatted; a date that cannot be parsed becomes
            // 0 and then an empty string.
            gh.setCreateDate(formatDate(parseDate(gh.getCreateDate())));
            gh.setAlreadyExit(allImportedBookIds.contains(gh.getBookId()));
        }

        return groupShareBookHistories;
    }

    public boolean getEnd() {
        return end;
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss; a ParseException is printed and 0 is returned.
     */
    private long parseDate(String dateStr){
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        long l=0L;
        try {
            l= sdf.parse(dateStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }

    private String formatDate(long date){
        if(date==0L)return "";
        // A date from today shows only the time, such as 14:05; other days show month and day,
        // such as 03-09 14:05, and the year is dropped.
        String pattern= DateUtils.isToday(date)?"HH:mm":"MM-dd HH:mm";
        SimpleDateFormat sdf=new SimpleDateFormat(pattern,Locale.CHINESE);
        return sdf.format(new Date(date));
    }
}
