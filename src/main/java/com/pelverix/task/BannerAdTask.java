/*
 * Loads bookshelf banner ads from the book store API when banners are enabled for the user. It
 * keeps the entries that the per-ad display check does not reject and records how many were kept
 * and their summed weight. count and totalWeight hold meaningful values only after run has
 * finished.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import com.pelverix.adt.ReaderPageForSelf;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.HomeItem;
import com.pelverix.util.UserManager;
import com.yq.adt.Adv_Type;

import java.util.ArrayList;
import java.util.List;

/**
 * 自家banner map 异步任务
 */
public class BannerAdTask extends BaseRoboAsyncTask<List<HomeItem>> {

	private volatile int count=0;

	private int totalWeight;

	private final int sourceId;

	public BannerAdTask(Context context,int sourceId) {
		super(context);
		this.sourceId=sourceId;
	}

	@Override
	protected List<HomeItem> run() throws Exception {
		return loadAds();
	}

	public int getSourceId()
	{
		return sourceId;
	}


	public int getTotalWeight()
	{
		return totalWeight;
	}

	protected List<HomeItem> loadAds() throws Exception {
		List<HomeItem> adList=null;

		try {
			if(UserManager.isBannerEnabled()){
				adList=BookStoreApi.newInstance().getBookshelfBanners();
			}
		}catch (Exception e){
			// A failed request is only logged, leaving adList null, so the task returns an empty
			// list instead of failing.
			e.printStackTrace();
		}

		List<HomeItem> finalData=new ArrayList<>();

		if(adList!=null&&adList.size()>0){
			for(HomeItem ad:adList){
				boolean can=ReaderPageForSelf.checkAdvCanShow(ad.buildId(),
						Adv_Type.self,"书架Banner:(加载)",ReaderPageForSelf.PAGE_TYPE_SHU_JIA_BANNER);
				// An ad is skipped when the check returns true; only ads for which it returns
				// false are kept and weighted.
				if(can){
					continue;
				}
				finalData.add(ad);
				// The total is never reset, so running the same instance twice adds both totals
				// together.
				totalWeight+=ad.getWeight();
			}
		}
		this.count=finalData.size();
		return finalData;
	}
	public int getCount(){
		return count;
	}
}
