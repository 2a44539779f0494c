/*
 * Downloads the account's reading progress and merges it into local read records. It returns true
 * when at least one server entry was processed without an exception. Only the download direction
 * runs: nothing is uploaded, no progress params are saved, and no dedupe against stored params is
 * done. The task declares itself single-task, not opened, and at LoginLevel.HIGH.
 */
package com.pelverix.task;

import android.accounts.Account;
import android.content.Context;

import app.api.ReaderApi;
import com.google.inject.Inject;
import com.pelverix.account.AccountAuthenticatedTask;
import com.pelverix.core.ReadRecord;
import com.pelverix.db.ReadRecordDao;
import com.pelverix.model.ReadProgress2;
import kit.StringUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCloudUpdateLocalProgressTask extends AccountAuthenticatedTask {

    public UserCloudUpdateLocalProgressTask(Context context) {
        super(context);
    }

    @Inject
    ReadRecordDao readRecordDao;
    @Inject
    ReaderApi   cloudService;

    @Override
    protected Object run(Account account) throws Exception {
        return this.mergeCloudProgress(account);
    }

    protected Boolean mergeCloudProgress(Account account) throws Exception {
        String userId=account.name;
        // A missing user id or login password returns false before any network call; a null or
        // empty server list does the same below.
        if (StringUtil.isEmpty(userId))return false;
        if (StringUtil.isEmpty(getLoginPwd()))return false;
        List<ReadProgress2> cloudList=cloudService.getProgressBooksByUserId(account.name,getLoginPwd());
        if (cloudList==null||cloudList.size()==0){
            return false;
        }
        List<ReadRecord>    readRecordList=readRecordDao.getReadRecordList();
        // Server entries are applied in reverse of their returned order.
        Collections.reverse(cloudList);
        Map<String,ReadRecord> localBookIds=new HashMap<String, ReadRecord>();
        // Used as a set of local book ids, with every value null. The userId set here changes only
        // the in-memory records.
        for (ReadRecord readRecord:readRecordList){
            readRecord.setUserId(userId);
            localBookIds.put(readRecord.getBookId(),null);
        }
        int count=0;
        for(ReadProgress2 readProgress2:cloudList){
            try{
                ReadRecord readRecord=null;
                if (!localBookIds.containsKey(readProgress2.getBookid())){
                    readRecord=ReadRecord.createForBook(readProgress2.getBookid());
                }else{
                    readRecord=readRecordDao.getReadRecord(readProgress2.getBookid());
                }
                // Server progress overwrites when its total percent is greater or equal. For
                // example, local 0.3 against server 0.3 still takes the server's chapter and
                // in-chapter position.
                if (readRecord.getTotalPercent()<=readProgress2.getTotalPercent()){
                    readRecord.setBookId(readProgress2.getBookid());
                    readRecord.setChapter(readProgress2.getChapter());
                    readRecord.setUserId(userId);
                    readRecord.setTotalPercent(readProgress2.getTotalPercent());
                    readRecord.setPerInChapter(readProgress2.getPerInChapter());
                    readRecordDao.saveReadRecordOffset(readRecord);
                }
                // sid and userId are set only on the server object, which is neither saved nor
                // returned. count includes entries where the local record was kept, so true does
                // not mean any record was written.
                readProgress2.setSid(readProgress2.getBookid()+userId);
                readProgress2.setUserId(userId);
                count+=1;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return count>0;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    public boolean isSingleTask() {
        return true;
    }

    @Override
    public AccountAuthenticatedTask.LoginLevel getCheckLoginLevel() {
        return AccountAuthenticatedTask.LoginLevel.HIGH;
    }
}
