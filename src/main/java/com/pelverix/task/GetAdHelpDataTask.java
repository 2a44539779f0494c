/*
 * Fetches the ad-help config list from the server and trims the locally cached ad-help map so that
 * only entries whose key matches an id in the fresh list remain. run() simply delegates to
 * loadAdHelpData(), which makes the server call and rewrites the cache.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ServerApi;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.PromoConfig;
import com.pelverix.util.UserManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p><b>描述: <b>获取广告帮助数据，并清理本地缓存中已失效的条目</p>
 */
public class GetAdHelpDataTask extends BaseRoboAsyncTask<List<PromoConfig>>{

    @Inject
    ServerApi dataService;

    public GetAdHelpDataTask(Context context){
        super(context);
    }

    @Override
    protected List<PromoConfig> run() throws Exception {
        return loadAdHelpData();
    }

    protected List<PromoConfig> loadAdHelpData() throws Exception {
        List<PromoConfig> d=dataService.getAdHelp();
        // A null or empty server answer clears the whole cache and is returned as it is, so
        // callers may receive null.
        if(d==null||d.size()==0){
            UserManager.clearAdHelpCache();
            return d;
        }
        Map<String,String> helpCache=UserManager.getAdHelpCache();
        if(helpCache!=null&&helpCache.size()>0){
            // The fresh ids are stored as map keys with empty values, so each cache-key check
            // below is a hash lookup rather than a list scan.
            Map<String,String> helpCacheNew=new HashMap<>();
            for(PromoConfig bean:d){
                helpCacheNew.put(bean.getId(),"");
            }
            Map<String,String> newCacheValue=new HashMap<>();
            // Example: cache keys {a,b,c} and server ids {b,d} leave {b}. If nothing matches, the
            // cache is cleared instead of an empty map being saved.
            for(String key:helpCache.keySet()){
                if(helpCacheNew.containsKey(key)){
                    newCacheValue.put(key,helpCache.get(key));
                }
            }
            if(newCacheValue.size()==0){
                UserManager.clearAdHelpCache();
            }else{
                UserManager.saveAdHelpCache(newCacheValue);
            }
        }
        return d;
    }
}
