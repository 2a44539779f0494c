/*
 * Uploads the user's changed notes and marks to the reader API in one JSON batch. It selects the
 * online records that were never synced or were modified since their last sync, converts each into
 * a NoteProgress, and sends them under the account name. Only on success does it stamp every sent
 * record with the same sync time and delete locally the records whose op state was 2, so a failed
 * upload leaves all of them selected for the next run. It returns false when there is nothing to
 * send.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import com.core.sdk.core.Logger;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.db.PageInfoPositionRecordDao;
import com.pelverix.model.NoteProgress;
import com.pelverix.model.PagePositionRecord;
import app.api.ReaderApi;
import kit.DateUtil2;
import kit.GsonUtil;
import kit.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserNotesUploadTask extends AccountAuthenticatedTask {

    @Inject
    PageInfoPositionRecordDao noteDao;


    @Inject
    ReaderApi syncService;

    @Override
    public LoginLevel getCheckLoginLevel() {
        return LoginLevel.HIGH;
    }

    @Override
    protected Object run(Account account) throws Exception {
        return uploadNotes(account);
    }


    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public boolean isSingleTask() {
        return true;
    }


    public UserNotesUploadTask(Context context) {
        super(context);
    }

    protected Boolean uploadNotes(Account account) throws Exception {
        String userName = account.name;

        if (StringUtil.isEmpty(userName)) {
            return false;
        }

        List<PagePositionRecord> recordList = noteDao.getAllOnlinePageInfoRecord();

        if (recordList == null || recordList.size() == 0) {
            return false;
        }

        List<PagePositionRecord> needSyncRecordList = new ArrayList<>();

        for (PagePositionRecord pr : recordList) {
            long lastModifyTime = pr.getLastModifyTime();
            long lastSyncTime = pr.getLastSyncTime();

            // Example: a record modified at 5000 and synced at 4000 is sent; one modified at 4000
            // and synced at 5000 is skipped; one with sync time 0 is always sent.
            if (lastSyncTime == 0) {
                needSyncRecordList.add(pr);
            } else if (lastModifyTime > lastSyncTime) {
                needSyncRecordList.add(pr);
            }
        }


        if (needSyncRecordList.size() == 0) {
            Logger.d(tag,"本次无上传的笔记!");
            return false;
        }

        List<NoteProgress> progresses = new ArrayList<>();

        // Used as a set of rids; the values are empty strings and only the keys are read.
        Map<String,String> deleteRidMap=new HashMap<>();

        for (PagePositionRecord recordItem : needSyncRecordList) {
            NoteProgress np = new NoteProgress();
            np.setBookID(recordItem.getBookId());
            np.setRawID(recordItem.getRid());
            np.setRawType(recordItem.getActionType() + "");
            np.setRawPosition(buildPositionString(recordItem));
            np.setChapterID("");

            // Records in op state 2 go out with chapter index -1 and are queued for local deletion
            // after a successful upload.
            if (recordItem.getOpState() == 2) {
                np.setChapterIndex(-1);
                deleteRidMap.put(recordItem.getRid(),"");
            } else {
                np.setChapterIndex(recordItem.getChapterIndex());
            }

            // Only action type 1 carries remark text; other types send an empty remark.
            if (recordItem.getActionType() == 1) {
                np.setRemark(recordItem.getRemarksText());
            } else {
                np.setRemark("");
            }

            // Times are formatted as "yyyy-MM-dd HH:mm:ss" strings for the payload.
            np.setLastupdateDate(DateUtil2.formatDate(recordItem.getLastModifyTime(), "yyyy-MM-dd HH:mm:ss"));
            np.setCreateDate(DateUtil2.formatDate(recordItem.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
            np.setBookName(recordItem.getBookTitle());
            np.setChapterName(recordItem.getChapterTitle());
            np.setOrigText(recordItem.getOriginalText());
            np.setPersent(0f);
            np.setFileName("");
            progresses.add(np);
        }

        String progressArrayStr = GsonUtil.getGson().toJson(progresses);

        boolean isSuccess = syncService.updateNoteProgress(userName, progressArrayStr);

        if (isSuccess) {
            // One timestamp taken after the upload is applied to every sent record, so a later
            // edit makes lastModifyTime exceed it and the record is selected again.
            long nowTime = System.currentTimeMillis();
            for (PagePositionRecord pr : needSyncRecordList) {
                pr.setLastSyncTime(nowTime);
                noteDao.saveOrUpdate(pr);
            }
            deleteRecords(deleteRidMap);
        }
        return isSuccess;
    }

    private void deleteRecords(Map<String,String> deleteRidMap) {

        if (deleteRidMap==null||deleteRidMap.size()==0){
            return;
        }

        for (String key:deleteRidMap.keySet()){
             noteDao.deleteById(key);
        }

    }


    /**
     * Joins six position fields with "_"; for example, start 3 and 10, end 5 and 2, and page start
     * 0 and 0 give "3_10_5_2_0_0". A null record gives an empty string.
     */
    private String buildPositionString(PagePositionRecord pr) throws Exception {
        if (pr == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        sb.append(pr.getStartShowableIndex()).append("_")
                .append(pr.getStartIndexOfShowable()).append("_")
                .append(pr.getEndShowableIndex()).append("_")
                .append(pr.getEndIndexOfShowable()).append("_")
                .append(pr.getPageStartShowableIndex()).append("_")
                .append(pr.getPageStartIndexOfShowable());


        return sb.toString();

    }


}
