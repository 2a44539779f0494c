/*
 * Background task that reads the map of book ids from the database through BookDao and returns it
 * as the task result. When the task was built with a book id that is one of the map's keys, it
 * also appends that id to a JSON list in a pending file chosen by today's date.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kit.DateUtil2;
import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

/**
 * 加载所有书籍id(从DB)
 */
public class LoadAllBookIdFromDB extends BaseRoboAsyncTask {

    @Inject
    BookDao bookDao;

    /**
     * Set only by the two-argument constructor; when it is null or empty, loadAllBookIds writes
     * nothing to the pending file.
     */
    private String bookId;

    public LoadAllBookIdFromDB(Context context) {
        super(context);
    }

    public LoadAllBookIdFromDB(Context context, String bookId) {
        super(context);
        this.bookId = bookId;
    }

    protected Map<String,String> loadAllBookIds() throws Exception {
        Map<String,String> map= bookDao.getAllBookIdMap();
        if(StringUtil.isNotEmpty(bookId)){
            if(map.containsKey(bookId)){
                // 书籍仍在库中,把id记录到当天的文件里
                saveRecentBookId(bookId);
            }
        }
        return map;
    }

    private void saveRecentBookId(String bookId){
        // Any failure while reading, parsing or writing is swallowed, so the map is still returned
        // to the caller.
        try{

            // The path is built from the date formatted as yyyy-MM-dd, so each calendar day has
            // its own list.
            String fileName= PendingAddRecordTask.pendingFilePath(DateUtil2.formatDate(System.currentTimeMillis(),"yyyy-MM-dd"));
            List<String> ids=null;
            if(FileUtil.fileExist(fileName)){
                String saveText=TextFileUtil.getTextByFilePath(fileName);
                ids= GsonUtil.getGson().fromJson(saveText,new TypeToken<List<String>>(){}.getType());
            }
            // A missing file and JSON that parses to null both start a fresh list.
            if(ids==null){
                ids=new ArrayList<String>();
            }
            // No contains check is made, so an id already in today's list is appended again.
            ids.add(bookId);
            TextFileUtil.saveTextToFilePath(fileName,GsonUtil.getGson().toJson(ids));
        }catch (Exception e){
        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }

    @Override
    protected Object run() throws Exception {
        return loadAllBookIds();
    }

    
}
