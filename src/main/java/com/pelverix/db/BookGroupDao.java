package com.pelverix.db;

import com.google.inject.Singleton;
import com.j256.ormlite.dao.Dao;
import com.pelverix.model.BookGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The shelf's book groups (table _book_group). */
@Singleton
public class BookGroupDao {

    public List<BookGroup> getBookGroupList() throws Exception {
        return getDao().queryBuilder().orderBy("groupId", true).query();
    }

    /** Group id (as text) to group name. */
    public Map<String, String> getAllBookGroupIdMap() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (BookGroup group : getDao().queryForAll()) {
            map.put(String.valueOf(group.getGroupId()), group.getGroupName());
        }
        return map;
    }

    /** Group id (as text) to group. */
    public Map<String, BookGroup> getBookGroupMap() throws Exception {
        Map<String, BookGroup> map = new HashMap<String, BookGroup>();
        for (BookGroup group : getDao().queryForAll()) {
            map.put(String.valueOf(group.getGroupId()), group);
        }
        return map;
    }

    /** The group made for a tag, or null. */
    public BookGroup getBookGroupByTagId(String tagId) throws Exception {
        List<BookGroup> groups = getDao().queryForEq("tagId", tagId);
        return groups.isEmpty() ? null : groups.get(0);
    }

    /** Saves the group; a new one gets its id. */
    public BookGroup createOrUpdateBookGroup(BookGroup group) throws Exception {
        getDao().createOrUpdate(group);
        return group;
    }

    public int deleteGroupList(List<Integer> groupIds) throws Exception {
        if (groupIds == null || groupIds.isEmpty()) {
            return 0;
        }
        return getDao().deleteIds(groupIds);
    }

    private Dao<BookGroup, Integer> getDao() throws Exception {
        return DBHelper.getDBHelperInstance().getDao(BookGroup.class);
    }
}
