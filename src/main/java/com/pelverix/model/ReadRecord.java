/*
 * Counts book opens per calendar day, split into opens by self and opens by others. addRecordItem
 * updates today's entry and trims the map, and getReadRecordItemByToday reads today's counts. Both
 * methods key days by the current time formatted as yyyy-MM-dd.
 */
package com.pelverix.model;

import kit.DateUtil2;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class ReadRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Insertion-ordered map from a yyyy-MM-dd day string to that day's counts. The order lets
     * removeFirstItem drop the oldest day. It stays null until the first add.
     */
    private LinkedHashMap<String, ReadRecordItem> itemMap;

    // localOrSys == 1 counts as opened by self, anything else as opened by other
    public void addRecordItem(int localOrSys) {
        // Created lazily, because a deserialized or new record may hold no map yet.
        if (itemMap == null) {
            itemMap = new LinkedHashMap<String, ReadRecordItem>();
        }
        // Builds today's key from the current time, e.g. a day's opens all share one key until
        // midnight.
        String todayStr = DateUtil2.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        if (itemMap.containsKey(todayStr)) {
            ReadRecordItem tempRecordItem = itemMap.get(todayStr);
            if (tempRecordItem == null) {
                tempRecordItem = new ReadRecordItem(todayStr);
            }
            int oldCountBySelf = tempRecordItem.getOpenCountBySelf();
            int oldCountByOth = tempRecordItem.getOpenCountByOther();

            // Adds one to the self count when localOrSys is 1; any other value adds one to the
            // other count.
            if (localOrSys == 1)
                tempRecordItem.setOpenCountBySelf(oldCountBySelf + 1);
            else
                tempRecordItem.setOpenCountByOther(oldCountByOth + 1);

        } else {
            // The first open of a day starts a new entry with a count of 1 on the matching side.
            ReadRecordItem recordItem = new ReadRecordItem(todayStr);
            if (localOrSys == 1)
                recordItem.setOpenCountBySelf(1);
            else
                recordItem.setOpenCountByOther(1);
            itemMap.put(todayStr, recordItem);
        }

        int size = itemMap.size();
        // Once three days are present, the oldest is removed, so at most two remain. For example,
        // with days A and B stored, the first call on day C adds C, reaches size 3 and drops A.
        if (size >= 3) {
            this.removeFirstItem();
        }
    }

    /**
     * Returns today's stored entry. If there is none, it returns a new zero-count entry that is
     * not put into the map.
     */
    public ReadRecordItem getReadRecordItemByToday() {
        String todayStr = DateUtil2.formatDate(System.currentTimeMillis(),"yyyy-MM-dd");
        ReadRecordItem tempRecordItem = null;
        if(itemMap != null && itemMap.size() > 0){
            if(itemMap.containsKey(todayStr)){
                tempRecordItem = itemMap.get(todayStr);
            }
        }
        if(tempRecordItem == null){
           tempRecordItem = new ReadRecordItem(todayStr);
        }
        return tempRecordItem;
    }

    /**
     * Removes the first key in iteration order, which is the earliest inserted day. It does
     * nothing when the map is null or empty.
     */
    private void removeFirstItem() {
        if (itemMap == null || itemMap.size()==0) {
            return;
        }
        Set<String> keys = itemMap.keySet();
        Iterator<String> it = keys.iterator();
        String key = it.next();
        itemMap.remove(key);
    }
}
