/*
 * Resolves the drawable used as the reading screen background from the stored read style's theme
 * id through ThemeManager, falling back to themebg_huyan3.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.R;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.core.ThemeManager;
import com.pelverix.db.ReadStyleDao;
import com.pelverix.model.FontThemeItem;

/**
 * 代码加载阅读界面的背景(后台加载,防止卡顿和内存溢出)
 */
public class LoadOpenBookBgTask extends BaseRoboAsyncTask<Integer> {

    @Inject
    ReadStyleDao readStyleDao;

    /**
     * getBgRes returns the value from the last run, or this default before any run.
     */
    private int bgRes= R.drawable.themebg_huyan3;


    public LoadOpenBookBgTask(Context context) {
        super(context);
    }

    protected Integer loadBgRes() throws Exception{
        String rid=readStyleDao.getReadStyle().getThemeId();
        FontThemeItem item=ThemeManager.getTheme(String.valueOf(rid));
        // Reset on each call so that a theme with no positive bgRes falls back to the default
        // instead of keeping an earlier result.
        bgRes=R.drawable.themebg_huyan3;
        if(item!=null&& item.getBgRes()>0){
            bgRes=item.getBgRes();
        }
        return bgRes;
    }

    @Override
    protected Integer run() throws Exception {
        return loadBgRes();
    }

    public int getBgRes() {
        return bgRes;
    }

    @Override
    protected boolean isOpened() {
        return false;
    }
}
