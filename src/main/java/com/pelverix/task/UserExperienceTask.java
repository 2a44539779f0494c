/*
 * Fetches a user's reading profile from the reader service in three calls. Favorite categories and
 * read times are kept in fields for the getters, and the experience object is the task result. An
 * empty user ID fails before any call is made.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.model.FavoriteCategory;
import com.pelverix.model.ReadTime;
import com.pelverix.model.UserExperience;
import app.api.ReaderApi;
import kit.StringUtil;

import java.util.List;

/**
 * 用户阅读体验
 */
public class UserExperienceTask extends BaseRoboAsyncTask<UserExperience> {

    @Inject
    ReaderApi service;

    private List<FavoriteCategory> categories = null;
    private List<ReadTime> readTimes = null;

    public UserExperienceTask(Context context, String userID) {
        super(context);
        this.userID = userID;
    }
    private final String categoryKey = "experience_category";
    private final String readTimeKey = "experience_readTime";


    private String userID;
    private final String infoKey = "experience_info";


    @Override
    protected UserExperience run() throws Exception {
        return this.loadExperience();
    }


    protected UserExperience loadExperience() throws Exception {
        if (StringUtil.isEmpty(this.userID)) {
            throw new Exception("userID is null");
        }
        //加载偏好分类
        this.categories = service.getUserFavoriteCategories(this.userID);
        //加载阅读时间
        this.readTimes = service.getUserReadTimes(this.userID);
        //加载阅读体验
        return service.getUserExperience(this.userID);
    }

    public List<ReadTime> getReadTimes() {
        return readTimes;
    }

    public List<FavoriteCategory> getCategories() {
        return categories;
    }
}
