/*
 * Loads operator ads for several ad positions in parallel and keeps them keyed by position id. run
 * submits one PosLoadCallable per position to a pool with one thread per position. It then waits
 * on a shared latch that each callable counts down, and merges every non-empty per-position map
 * into resultMapLst. The getResultLst methods are meant to be read after run returns; before that,
 * or when nothing loaded, they give null.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.ReaderApi;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.OperateAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AdvPosLoadTask extends BaseRoboAsyncTask<Void>
{
    private final List<String> advPosList;
    /**
     * Filled only inside run; a position whose load failed or returned no ads has no key here.
     */
    private final Map<String,List<OperateAd>> resultMapLst=new HashMap<>();

    public AdvPosLoadTask(Context context,List<String> advPosList)
    {
        super(context);
        this.advPosList = advPosList;
    }

    @Override
    public Void run() throws Exception
    {
        // Null or empty input loads nothing and leaves the result map empty.
        if(advPosList==null||advPosList.size()==0)return null;
        int advPosCount=advPosList.size();
        // One thread per position so every request starts at once; three positions give three
        // threads and a latch of three.
        ExecutorService executorService = Executors.newFixedThreadPool(advPosCount);
        CountDownLatch countDownLatch = new CountDownLatch(advPosCount);
        List<Future<Map<String,List<OperateAd>>>> futures=new ArrayList<>();
        for(int i=0;i<advPosCount;i++)
        {
            PosLoadCallable posLoadCallable=new PosLoadCallable(advPosList.get(i),countDownLatch);
            Future submit = executorService.submit(posLoadCallable);
            futures.add(submit);
        }
        try{
            // The latch reaches zero once every callable has passed its finally block, whether its
            // request succeeded or threw.
            countDownLatch.await();
        }catch (Exception e){e.printStackTrace();}
        finally {
            // shutdown lets submitted work finish but accepts no new tasks; the pool is not reused
            // after this run.
            executorService.shutdown();
            for(Future f:futures)
            {
                // Futures are read in submit order. get can still block briefly here because each
                // callable counts down before it builds its map. An exception from get propagates
                // out of run.
                Map<String,List<OperateAd>> rmapLst=(Map<String,List<OperateAd>>)f.get();
                if(rmapLst!=null&&rmapLst.size()>0)
                resultMapLst.putAll(rmapLst);
            }
        }
        return null;
    }

    public List<OperateAd> getResultLst()
    {
        // Returns the ads of the first listed position, for the single-position case.
        if(advPosList==null||advPosList.size()==0)return null;
        return getResultLst(advPosList.get(0));
    }

    public List<OperateAd> getResultLst(String advPos)
    {
        // Gives null both for a position with no ads and when nothing loaded at all.
        if(resultMapLst==null||resultMapLst.size()==0)return null;
        return resultMapLst.get(advPos);
    }

    public static class PosLoadCallable implements Callable<Map<String,List<OperateAd>>>
    {
        private final String posId;
        private final CountDownLatch latch;
        private PosLoadCallable(String posId, CountDownLatch countDownLatch)
        {
            this.posId = posId;
            this.latch=countDownLatch;
        }

        @Override
        public Map<String,List<OperateAd>> call() throws Exception
        {
            return loadAdvList();
        }

        /**
         * Counts the latch down in finally, so a failed request still releases the waiting run.
         * Returns a one-entry map only when the list is non-empty, otherwise null.
         */
        public Map<String,List<OperateAd>> loadAdvList() throws Exception
        {
            Map<String,List<OperateAd>> resultMapLst=null;
            List<OperateAd> resultLst=null;
            try{
                ReaderApi bookRepo = ReaderApi.getInstance();
                resultLst = bookRepo.getContentAdvertSelf(posId);
            }catch (Exception e){e.printStackTrace();}
            finally {
                this.latch.countDown();
            }
            if(resultLst!=null&&resultLst.size()!=0)
            {
                resultMapLst=new HashMap<>();
                resultMapLst.put(posId,resultLst);
            }
            return resultMapLst;
        }


    }
}
