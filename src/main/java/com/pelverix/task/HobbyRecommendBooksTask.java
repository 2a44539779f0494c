/*
 * Fetches interest recommendation groups and reorders them to tag types 2, 1, 22 by reusing the
 * server's own list. defaultRecommendBooks() returns the same order, with groups built only from
 * their tag type.
 */
package com.pelverix.task;

import android.content.Context;

import app.api.BookStoreApi;
import app.response.TagBookGroup;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * <p><b>描述: <b>获取兴趣推荐书籍分组，按标签类型 2、1、22 排列 </p>
 */
public class HobbyRecommendBooksTask extends BaseRoboAsyncTask<List<TagBookGroup>>{

    @Inject
    BookStoreApi recommendService;

    public HobbyRecommendBooksTask(Context context){
        super(context);
    }

    @Override
    protected List<TagBookGroup> run() throws Exception {
        return loadRecommendBooks();
    }

    protected List<TagBookGroup> loadRecommendBooks() throws Exception {
        List<TagBookGroup> tagBookGroups=recommendService.getHobbyRecommendBooks();
        if(tagBookGroups==null){
            return null;
        }
        TagBookGroup maleBooks = null;
        TagBookGroup femaleBooks = null;
        TagBookGroup commonBooks = null;
        // When a tag type appears more than once, the last group of that type wins. All other tag
        // types are dropped.
        for (TagBookGroup i : tagBookGroups) {
            int tagType = i.getTagType();
            if (tagType == 1) {
                maleBooks = i;
            }
            if (tagType == 2) {
                femaleBooks = i;
            }
            if (tagType == 22) {
                commonBooks = i;
            }
        }

        // All three types must be present; otherwise the whole result is null.
        if(femaleBooks==null||maleBooks==null||commonBooks==null){
            return null;
        }

        // The server's list is cleared and refilled in place, so, for example, [1,22,2,5] becomes
        // [2,1,22].
        tagBookGroups.clear();
        tagBookGroups.add(femaleBooks);
        tagBookGroups.add(maleBooks);
        tagBookGroups.add(commonBooks);
        return tagBookGroups;
    }

    public static List<TagBookGroup> defaultRecommendBooks(){
        List<TagBookGroup> data = new ArrayList<>(3);
        data.add(new TagBookGroup(2));
        data.add(new TagBookGroup(1));
        data.add(new TagBookGroup(22));
        return data;
    }
}
