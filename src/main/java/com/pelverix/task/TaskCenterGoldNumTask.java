/*
 * Reads the task center gold amounts, a JSON object of integers, from the local config key
 * "taskcenter_goldnum". It falls back to built-in defaults when the value is empty or fails to
 * parse.
 */
package com.pelverix.task;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelverix.base.BaseRoboAsyncTask;
import app.api.AppConfigLoader;
import kit.GsonUtil;

import java.util.HashMap;
import java.util.Map;

public class TaskCenterGoldNumTask extends
		BaseRoboAsyncTask {


	private Context context;

	public TaskCenterGoldNumTask(Context context) {
		super(context);
		this.context=context;
	}


	@Override
	protected Object run() throws Exception {
		return loadGoldNum();
	}

	/**
	 * 读取任务中心金币数量配置，配置为空或解析失败时使用默认值
	 */
	protected Map<String, Integer> loadGoldNum() throws Exception {
		Map<String, Integer> resultMap=null;
		String cfg= AppConfigLoader.readLocalConfig(context,"taskcenter_goldnum");
		if(!TextUtils.isEmpty(cfg)){
			try{
				// A parsed map replaces the defaults rather than merging with them: {"share":8}
				// yields only share=8, and the other four keys are absent.
				resultMap= GsonUtil.getGson().fromJson(cfg,new TypeToken<HashMap<String,Integer>>(){}.getType());
			}catch (Exception e){
				resultMap=defaultGoldNums();
			}
		}else{
			resultMap=defaultGoldNums();
		}
		return resultMap;
	}

	/**
	 * Holds five fixed entries, and each call builds a fresh map that the caller may change.
	 */
	public static Map<String,Integer> defaultGoldNums(){
		Map<String,Integer> map=new HashMap<String, Integer>();
		map.put("share_new",5);
		map.put("share",5);
		map.put("bind_cel",100);
		map.put("recharge",100);
		map.put("follow_wexin",100);
		return  map;
	}

}
