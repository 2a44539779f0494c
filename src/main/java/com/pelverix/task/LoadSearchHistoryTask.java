/*
 * Keeps search history as a JSON list of strings in one file in the data directory, newest first.
 * The static addSearchHistory and clearSearchHistory change the file directly, while the task only
 * reads it.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.util.StoragePathUtil;

import com.pelverix.util.FileUtil;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 加载搜索历史数据
 */
public class LoadSearchHistoryTask extends BaseRoboAsyncTask {

    public LoadSearchHistoryTask(Context context) {
        super(context);
    }

    private static List<String> readSearchHistory(){
        List<String> his=new ArrayList<String>();
        try{
            String saveData=TextFileUtil.getTextByFilePath(StoragePathUtil.getDataDir()+"search_history_lst.data");
            if (StringUtil.isNotEmpty(saveData)) {
                // The JSON text "null" parses to null, which addSearchHistory guards against; a
                // read or parse error leaves the empty list in place.
                his = GsonUtil.getGson().fromJson(saveData, new TypeToken<List<String>>() {}.getType());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return his;
    }



    public static void addSearchHistory(String newKey){
        List<String> his=readSearchHistory();
        if(his==null){
            his=new ArrayList<String>();
        }
        // A repeated key is moved to the front instead of being stored twice.
        if(his.contains(newKey)){
            his.remove(newKey);
        }
        // Example: with 50 entries and a new key, the last (oldest) entry is dropped and the key
        // goes to index 0, keeping 50. A key already present was removed above, leaving 49, so
        // nothing else is dropped.
        if(his.size()>=50){
            his.remove(his.size()-1);
        }
        his.add(0,newKey);
        try{
            TextFileUtil.saveTextToFilePath(StoragePathUtil.getDataDir()+"search_history_lst.data",GsonUtil.getGson().toJson(his));
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    public static void clearSearchHistory(){
        FileUtil.delete(StoragePathUtil.getDataDir()+"search_history_lst.data");
    }

    protected List<String> loadSearchHistory() throws Exception {
        return readSearchHistory();
    }

    @Override
    protected Object run() throws Exception {
        return loadSearchHistory();
    }

}
