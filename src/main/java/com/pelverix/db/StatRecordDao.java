/*
 * Stores statistic records in the tj_stat_record table through one lazily created, static ORMLite
 * DAO and supports an upload queue. Callers select records by status and upload count, then mark
 * them with updateStatusByIds, which sets a new status and, in one overload, the upload count and
 * time. Records are pruned in two ways: when upload_count exceeds 3, or when the row count grows
 * past a cap, in which case the oldest rows by create_time are removed. Read and update methods
 * throw to the caller, while create and the two prune methods catch failures and report them
 * through their return values.
 */
package com.pelverix.db;

import app.stat.StatRecord;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatRecordDao {

    private static volatile Dao<StatRecord, String> dao = null;

    public static List<StatRecord> getList() throws Exception {
        return getDao().queryForAll();
    }

    public static List<StatRecord> getWaitUploadList(int status, int upload_count) throws Exception {
        Map<String, Object> map = new HashMap<>();
        map.put("status", status);
        // The upload_count filter is added only when positive, so 0 or a negative value returns
        // every record with the given status, whatever its count.
        if (upload_count > 0) {
            map.put("upload_count", upload_count);
        }
        return getDao().queryForFieldValues(map);
    }

    public static List<String> getIdList(int status,int upload_count) throws Exception{
        // Both arguments are bound as strings, and each result row is a string array whose index 0
        // holds rid.
        GenericRawResults<String[]> results = getDao().queryRaw("select rid from tj_stat_record where status = ? and upload_count = ?", "" + status, ""+upload_count);
        List<String> list = new ArrayList<>();
        List<String[]> resultList = results.getResults();
        if (resultList != null && resultList.size() > 0) {
            for (String[] o : resultList) {
                String t = o[0];
                list.add(t);
            }
        }
        return list;
    }

    public static long getCountByStatus(int status) throws Exception {
        QueryBuilder<StatRecord, String> queryBuilder = getDao().queryBuilder();
        queryBuilder.setWhere(queryBuilder.where().eq("status", status));
        return queryBuilder.countOf();
    }

    public static boolean create(StatRecord sr) {
        boolean b = false;
        if (sr != null) {
            // setupParams runs before the record is stored, and a creation time of zero or less is
            // stamped with the current time.
            sr.setupParams();
            Dao.CreateOrUpdateStatus statuss = null;
            try {
                if (sr.getTempCreateTime()<=0){
                    sr.setTempCreateTime(System.currentTimeMillis());
                }
                statuss = getDao().createOrUpdate(sr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (statuss != null) {
                if (statuss.isCreated() || statuss.isUpdated()) {
                    b = true;
                }
            }
        }
        return b;
    }

    public static int deleteByIds(List<String> ids) throws Exception {
        return getDao().deleteIds(ids);
    }

    /**
     * Removes rows whose upload_count is above 3, for example a row with count 4, and returns the
     * deleted count or -1 if any step threw.
     */
    public static int deleteInvalidIds(){
        try{
            DeleteBuilder<StatRecord, String> deleteBuilder = getDao().deleteBuilder();
            Where<StatRecord, String> where=deleteBuilder.where();
            where.gt("upload_count",3);
            deleteBuilder.setWhere(where);
            return deleteBuilder.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Return codes: a positive deleted count on success, -1 or -2 when the table is already within
     * maxRecord, -200 when the fallback throws, and -100 or a non-positive count when both steps
     * delete nothing. For example, 1200 rows with maxRecord 1000 gives 200 to delete. The first
     * step removes the 200 oldest rows by create_time. Only if that fails or deletes nothing does
     * the fallback run.
     */
    public static int deleteInvalidIdsOnDataTooLarge(int maxRecord){
        int res=-100;
        try{
            long totalCount=getDao().countOf();
            long needDeleteCount=totalCount-maxRecord;
            if (needDeleteCount<=0){
                return -1;
            }
            // The subquery picks the rids of the oldest needDeleteCount rows (limit 0, n), and the
            // outer delete removes those rids.
            res=getDao().executeRaw("delete from tj_stat_record where rid in ( select rid from tj_stat_record order by create_time asc limit 0 , ? )",String.valueOf(needDeleteCount));
        }catch (Exception e){

        }
        // Only a positive count counts as success; an exception leaves res at -100, and a zero
        // count also falls through to the fallback.
        if (res>0){
            return res;
        }
        try{
            long totalCount=getDao().countOf();
            long needDeleteCount=totalCount-maxRecord;
            if (needDeleteCount<=0){
                return -2;
            }
            // The fallback reads create_time at offset needDeleteCount, which is the 201st oldest
            // row in the 1200/1000 example. It then deletes every row at or before that time, so
            // at least 201 rows go, and more if several rows share that timestamp.
            GenericRawResults<String[]> results = getDao().queryRaw("select create_time from tj_stat_record order by create_time asc limit ?,1",String.valueOf(needDeleteCount));
            String[] firstResult = results.getFirstResult();
            // With no row at that offset, nothing is deleted and res keeps the value from the
            // first step.
            if (firstResult!=null&&firstResult.length>0) {
                String date = firstResult[0];
                res=getDao().executeRaw("delete from tj_stat_record where create_time <= ?",date);
            }
        }catch (Exception e){
            res=-200;
        }
        return res;
    }

    public static int updateStatusByIds(int status, List<String> ids, int uploadCount, long uploadTime) throws Exception {
        // A null or empty id list returns 0 without touching the database, which also avoids
        // building an empty IN clause.
        if (ids == null || ids.size() == 0) {
            return 0;
        }
        UpdateBuilder<StatRecord, String> updateBuilder = getDao().updateBuilder();
        Where<StatRecord, String> where = updateBuilder.where().in("rid", ids);
        updateBuilder.updateColumnValue("status", status);
        updateBuilder.updateColumnValue("upload_count", uploadCount);
        updateBuilder.updateColumnValue("upload_time", uploadTime);
        updateBuilder.setWhere(where);
        return updateBuilder.update();
    }

    /**
     * Changes only status and leaves upload_count and upload_time as they were.
     */
    public static int updateStatusByIds(int status, List<String> ids) throws Exception {
        if (ids == null || ids.size() == 0) {
            return 0;
        }
        UpdateBuilder<StatRecord, String> updateBuilder = getDao().updateBuilder();
        Where<StatRecord, String> where = updateBuilder.where().in("rid", ids);
        updateBuilder.updateColumnValue("status", status);
        updateBuilder.setWhere(where);
        return updateBuilder.update();
    }

    private static Dao<StatRecord, String> getDao() throws Exception {
        // Same double-checked lazy creation as the other DAO holders: the volatile field plus the
        // class lock give one DAO instance.
        if (dao == null) {
            synchronized (StatRecordDao.class) {
                if (dao == null) {
                    dao = DBHelper.getDBHelperInstance().getDao(StatRecord.class);
                }
            }
        }
        return dao;
    }

}
