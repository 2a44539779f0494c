package com.pelverix.util;

import java.util.ArrayList;
import java.util.List;

import kit.StringUtil;

/** Splits long id lists into the groups that one server request takes. */
public class BookImportUtil {

    /** Most ids in one request. */
    public static final int GROUP_SIZE = 20;

    /** The ids in groups of at most GROUP_SIZE, in order. */
    public static List<List<String>> partition(List<String> ids) {
        List<List<String>> groups = new ArrayList<List<String>>();
        if (ids == null) return groups;
        for (int i = 0; i < ids.size(); i += GROUP_SIZE) {
            groups.add(new ArrayList<String>(ids.subList(i, Math.min(i + GROUP_SIZE, ids.size()))));
        }
        return groups;
    }

    /** The non-empty ids (trimmed) as comma-joined groups of at most GROUP_SIZE. */
    public static List<String> splitIds(List<String> ids) {
        List<String> clean = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids) {
                if (!StringUtil.isEmpty(id)) clean.add(id.trim());
            }
        }
        List<String> joined = new ArrayList<String>();
        for (List<String> group : partition(clean)) {
            joined.add(android.text.TextUtils.join(",", group));
        }
        return joined;
    }

    /** The ids to fetch from the server, as comma-joined groups; null when there is none. */
    public static List<String> resolveBookIds(List<String> ids) {
        List<String> groups = splitIds(ids);
        return groups.isEmpty() ? null : groups;
    }
}
