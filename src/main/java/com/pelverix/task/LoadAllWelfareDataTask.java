/*
 * Loads the welfare groups from the server after checking that a network is available, and for a
 * logged-in, non-temporary user also loads that user's welfare info at the same time. The two
 * requests run on executor and meet at a CountDownLatch of two. Each worker stores its result or
 * its exception in shared fields, and any stored exception is rethrown after the wait. The list is
 * filtered to drop hidden welfares and empty groups, and also drops types 5, 7 and 8 when welfare
 * is not visible. Callers read getWelfareInfo and isLoggedIn after the task runs.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.User;
import com.pelverix.model.Welfare;
import com.pelverix.model.WelfareInfo;
import com.pelverix.model.WelfareResponse;
import com.pelverix.util.UserManager;

import app.api.ServerApi;
import kit.NetworkUtil;
import exception.LoadException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 加载全部福利信息
 */
public class LoadAllWelfareDataTask extends BaseRoboAsyncTask<List<WelfareResponse.WelfareGroup>> {

    @Inject
    ServerApi welfareService;

    private List<WelfareResponse.WelfareGroup> welfareList;

    private WelfareInfo welfareInfo;

    /**
     * Recomputed on each load; true only when a current user exists and is not a temporary user.
     */
    private boolean loggedIn = false;

    /**
     * Written by whichever worker fails; if both fail, the later write is the one rethrown.
     */
    private Exception error;

    public LoadAllWelfareDataTask(Context context) {
        super(context);
    }

    protected List<WelfareResponse.WelfareGroup> loadWelfareData() throws Exception {
        // With no network the task fails with LoadException before reading the user or calling the
        // server.
        if (!NetworkUtil.isAvailable(getContext())) {
            throw new LoadException();
        }
        User user = UserManager.getCurrentUser();
        loggedIn = (user != null && !user.isTempUser());
        if (!loggedIn) {
            // Guests and temporary users get only the list, fetched on the calling thread;
            // welfareInfo is not loaded.
            return fetchWelfareList();
        }
        // The count of two matches the two submitted jobs, and each job counts down in finally, so
        // await returns even when a request throws.
        CountDownLatch latch = new CountDownLatch(2);
        executor.execute(() -> fetchWelfareInfoAsync(latch));
        executor.execute(() -> fetchWelfareListAsync(latch));
        // Blocks until both workers finish; writes a worker made before countDown are visible here
        // once await returns.
        latch.await();
        if (error != null) {
            throw error;
        }
        return welfareList;
    }

    private void fetchWelfareInfoAsync(CountDownLatch latch) {
        try {
            welfareInfo = welfareService.loadUserInfo();
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
        } finally {
            latch.countDown();
        }
    }

    private void fetchWelfareListAsync(CountDownLatch latch) {
        try {
            welfareList = fetchWelfareList();
        } catch (Exception e) {
            error = e;
            e.printStackTrace();
        } finally {
            latch.countDown();
        }
    }

    public WelfareInfo getWelfareInfo() {
        return welfareInfo;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    private List<WelfareResponse.WelfareGroup> fetchWelfareList() throws Exception {
        List<WelfareResponse.WelfareGroup> temp = welfareService.loadWelfareNew();
        // filterWelfares runs first, so removeHiddenWelfares never sees null groups or null
        // welfare lists; groups it empties stay in the list.
        filterWelfares(temp);
        if(!UserManager.isWelfareVisible()){
            removeHiddenWelfares(temp);
        }
        return temp;
    }

    @Override
    protected List<WelfareResponse.WelfareGroup> run() throws Exception {
        return loadWelfareData();
    }

    /**
     * Removes welfares of type 5, 7 or 8 from every group. Unlike filterWelfares, this keeps
     * groups that become empty. Null groups and groups with a null welfare list are skipped.
     */
    protected static void removeHiddenWelfares(List<WelfareResponse.WelfareGroup> welfareGroups){
        if(welfareGroups==null) return;
        Set<Integer> wSet=new HashSet<Integer>();
        wSet.add(5);
        wSet.add(7);
        wSet.add(8);
        for(WelfareResponse.WelfareGroup wg:welfareGroups){
            if(wg==null||wg.getWelfares()==null) continue;
            Iterator<Welfare> it=wg.getWelfares().iterator();
            while (it.hasNext()){
                Welfare w= it.next();
                int wt=w.getWelfare();
                if(wSet.contains(wt)){
                    it.remove();
                }
            }
        }
    }

    /**
     * Mutates the list in place. It drops welfares that UserManager marks hidden, then drops any
     * group left empty. Null groups and groups with a null list are dropped as well.
     */
    protected static void filterWelfares(List<WelfareResponse.WelfareGroup> welfareGroups) {
        // 过滤需要屏蔽的福利
        if (welfareGroups == null) {
            return;
        }
        Iterator<WelfareResponse.WelfareGroup> it = welfareGroups.iterator();
        while (it.hasNext()) {
            WelfareResponse.WelfareGroup group = it.next();
            if (group == null || group.getWelfares() == null) {
                it.remove();
                continue;
            }
            Iterator<Welfare> wIt = group.getWelfares().iterator();
            while (wIt.hasNext()) {
                Welfare w = wIt.next();
                int wt = w.getWelfare();
                if (UserManager.isHiddenWelfare(wt)) {
                    wIt.remove();
                }
            }
            // Example: a group whose only welfares are hidden types ends with an empty list and is
            // removed here.
            if (group.getWelfares().isEmpty()) {
                it.remove();
            }
        }
    }
}
