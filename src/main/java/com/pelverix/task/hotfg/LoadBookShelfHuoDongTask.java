/*
 * Background task that fetches dialog activities for the logged-in user and returns at most one
 * that this device has not handled before. Handled activity ids are kept as a JSON map of id to
 * "-" in huo_dong_hand.txt under the data directory. loadActivities reads that map, adds the
 * chosen id and writes the map back, so the same activity is not returned on a later run.
 */
package com.pelverix.task.hotfg;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.Activity2;
import com.pelverix.model.User;
import com.pelverix.util.FileUtil;
import com.pelverix.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.ApiClient;
import app.api.ReaderApi;

import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

public class LoadBookShelfHuoDongTask extends BaseRoboAsyncTask {

    @Inject
    ReaderApi readerApi;

    @Override
    public Object run() throws Exception {
        return loadActivities();
    }

    public LoadBookShelfHuoDongTask(Context context) {
        super(context);
    }

    /**
     * Returns null when there is no user or the user id is empty. Returns an empty list when the
     * server gives nothing or every id is already stored. Example: server ids A, B, C with A
     * stored gives [B], and the file then holds A and B.
     */
    public List<Activity2> loadActivities() throws Exception {
        User user= UserManager.getUser();
        String uid="";
        if(user!=null){
            uid=user.getUserID();
        }
        if(StringUtil.isEmpty(uid)){
            return null;
        }
        List<Activity2> ls= readerApi.getDialogActivities(uid, ApiClient.getChannelId(getContext()));
        Map<String,String> tagMap=loadHandledMap();
        List<Activity2> activity2s=new ArrayList<Activity2>();
        if(ls!=null&&ls.size()>0){
            boolean needSaveFlag=false;
            // only the first activity not shown before is returned
            for(Activity2 activity2:ls){
                if(!tagMap.containsKey(activity2.getId())){
                    tagMap.put(activity2.getId(),"-");
                    activity2s.add(activity2);
                    needSaveFlag=true;
                    break;
                }
            }
            if(needSaveFlag){
                // Writes only when an id was added. Passing null keys saves the given map
                // unchanged apart from that addition.
                saveHandledIds(null,tagMap);
            }
        }
        return activity2s;
    }


    /**
     * A missing file, empty text or unparsable JSON all yield an empty map, so callers never
     * receive null.
     */
    private static Map<String,String> loadHandledMap(){
        String fileName=FileUtil.getDataDir()+"huo_dong_hand.txt";
        Map<String,String> map=null;
        try{
            String str= TextFileUtil.getTextByFilePath(fileName);
            if(StringUtil.isNotEmpty(str)){
                map= ((Map<String, String>) GsonUtil.getGson().fromJson(str,new TypeToken<Map<String, String>>(){}.getType()));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(map==null){
                map=new HashMap<String, String>();
            }
        }
        return map;
    }

    /**
     * Adds any keys not yet present, loading the map from the file when null is passed, then
     * rewrites the whole file. Existing entries keep their values.
     */
    private static void saveHandledIds(List<String> key,Map<String,String> map){
        String fileName=FileUtil.getDataDir()+"huo_dong_hand.txt";
        if(map==null){
            map=loadHandledMap();
        }
        try{
            if(key!=null&&key.size()>0){
                for(String k:key){
                    if(!map.containsKey(k)){
                        map.put(k,"-");
                    }
                }
            }
            TextFileUtil.saveTextToFilePath(fileName, GsonUtil.getGson().toJson(map));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
