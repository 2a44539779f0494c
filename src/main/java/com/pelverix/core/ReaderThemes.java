package com.pelverix.core;

import com.pelverix.db.ReadStyleDao;
import com.pelverix.model.FontThemeItem;

/** The reader's background themes. */
public class ReaderThemes {

    /** The theme of the saved reading style, or the default theme "1". */
    public static FontThemeItem getCurrentTheme() {
        ReaderStyle style = ReadStyleDao.getReadStyleDao().getReadStyle();
        return ThemeManager.getTheme(style != null && style.getThemeId() != null ? style.getThemeId() : "1");
    }
}
