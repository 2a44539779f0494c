/*
 * Returns the font style list, preferring a JSON cache file in the cache directory while it is at
 * most four hours old, and otherwise fetching from ReaderApi. A non-empty fetch is written back to
 * the cache. If the fetch fails or comes back empty, the older cached list is returned; if neither
 * has data, the fetch result, null or empty, is returned.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.DividerItem2;
import com.pelverix.util.StoragePathUtil;

import app.api.ReaderApi;
import kit.GsonUtil;
import kit.StringUtil;
import kit.TextFileUtil;

import java.io.File;
import java.util.List;

/**
 * 加载字体样式列表
 */
public class LoadFontStyleListTask extends BaseRoboAsyncTask {


    @Inject
    ReaderApi fontService;

    public LoadFontStyleListTask(Context context) {
        super(context);
    }

    protected List<DividerItem2> loadFontStyles() throws Exception {
        String path=cacheFilePath();
        File efs=new File(path);
        // lastModified gives 0 for a missing file, but the age check is reached only when cached
        // data was parsed from an existing file.
        long lastMod=efs.lastModified();

        List<DividerItem2> data=null;

        if(efs.exists()&&efs.length()>0){
            try{

                String listStr= TextFileUtil.getTextByFilePath(path);
                if(StringUtil.isNotEmpty(listStr)){
                    data= GsonUtil.getGson().fromJson(listStr,new TypeToken<List<DividerItem2>>(){}.getType());
                }
            }catch (Exception e){

            }
        }

        if(data!=null&&data.size()>0){

            // Holds milliseconds despite its name. Example: a cache written 3 hours ago gives
            // 10,800,000, within the 14,400,000 limit, so no request is made.
            long diffSecond=Math.abs(System.currentTimeMillis()-lastMod);

            if(diffSecond<=1000*60*60*4){
                return data;
            }
        }

        List<DividerItem2> nList= null;
        // Request errors are logged and swallowed so that the cached fallback below can apply.
        try {nList = fontService.getFontList();} catch (Exception e) {e.printStackTrace();}

        if(nList==null||nList.size()==0){
            if(data!=null&&data.size()>0){
                return data;
            }
        }else{

            if(nList!=null&&nList.size()>0){
                try{
                    TextFileUtil.saveTextToFilePath(path, GsonUtil.getGson().toJson(nList));
                }catch (Exception e){

                }
            }
            return nList;
        }

        return nList;
    }
    private static String cacheFilePath(){
        return StoragePathUtil.getCacheDir()+"read_font_list.data";
    }

    @Override
    protected Object run() throws Exception {
        return loadFontStyles();
    }
}
