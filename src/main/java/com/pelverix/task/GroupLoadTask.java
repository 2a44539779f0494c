/*
 * Loads the book groups from BookGroupDao and fills in each group's book count from BookDao's
 * per-group count map. That map is keyed by the group id converted to a string.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.db.BookDao;
import com.pelverix.db.BookGroupDao;
import com.pelverix.model.BookGroup;

import java.util.List;
import java.util.Map;

public class GroupLoadTask extends BaseRoboAsyncTask<List<BookGroup>>{

    @Inject
    BookGroupDao groupDao;

    @Inject
    BookDao bookDao;

    @Override
    public List<BookGroup> run() throws Exception {
        return loadGroups();
    }

    public GroupLoadTask(Context context){
        super(context);
    }

    public List<BookGroup> loadGroups() throws Exception {
        List<BookGroup> bookGroups = groupDao.getBookGroupList();
        if (bookGroups != null && bookGroups.size() > 0) {
            // Counts are looked up only when there is at least one group. A null or empty group
            // list is returned as it is.
            Map<String, Integer> bookCountMap = bookDao.getBookCountByGroup();
            if (bookCountMap != null && bookCountMap.size() > 0) {
                for (BookGroup bg : bookGroups) {
                    String gid = bg.getGroupId() + "";
                    // Groups missing from the map keep their existing book count. For example,
                    // counts {"1":4} update group 1 only.
                    if (!bookCountMap.containsKey(gid)) {
                        continue;
                    }
                    bg.setBookCount((int) bookCountMap.get(gid));
                }
            }
        }
        return bookGroups;
    }

}
