/*
 * Loads the saved reader style from the database. When its theme ID is not in ThemeManager's map,
 * the style takes the ID of the item from ThemeManager.getTheme, is saved back, and font size and
 * background statistics are logged.
 */
package com.pelverix.task;

import android.content.Context;

import com.google.inject.Inject;
import com.pelverix.base.BaseRoboAsyncTask;
import com.pelverix.base.SupperApplication;
import com.pelverix.core.ReaderStyle;
import com.pelverix.core.ThemeManager;
import com.pelverix.db.ReadStyleDao;
import com.pelverix.model.FontThemeItem;
import com.pelverix.util.StatUtil;

import java.util.HashMap;
import java.util.Map;

public class ReadStyleLoadTask extends BaseRoboAsyncTask {

	@Inject
	ReadStyleDao readStyleDao;

	public ReadStyleLoadTask(Context context) {
		super(context);
	}

	@Override
	public Object run() throws Exception {
		return loadReadStyle();
	}

	public ReaderStyle loadReadStyle() throws Exception {
		ReaderStyle result = null;
		try {
			result = readStyleDao.getReadStyle();
			FontThemeItem item = null;
			String themeId = result.getThemeId();
			// item stays null unless the theme was replaced, so the statistics below fire only on
			// that path.
			if (!ThemeManager.getThemeMap().containsKey(themeId)) {
				item = ThemeManager.getTheme(themeId);
				result.setThemeId(item.getId());
				readStyleDao.saveReadStyle(result);
			}
			if (item != null) {
				StatUtil.onEvent("Read_Nav_Click", "字号"
						+ result.getFontSize() + "_"
						+ SupperApplication.getScreenWidth());
				// This table turns a theme ID into the label sent with the background event.
				Map<String, String> themeMaps = new HashMap<String, String>();
				themeMaps.put("1", "1");
				themeMaps.put("54", "2");
				themeMaps.put("8", "3");
				themeMaps.put("52", "4");
				StatUtil
						.onEvent("Read_Nav_Click",
								"背景" + themeMaps.get(item.getId()));
			}
		} catch (Exception e) {
			// Any exception, including one caused by a null style from the DAO, is printed and
			// swallowed, and the method returns whatever result held at that point.
			e.printStackTrace();
		}
		return result;
	}

}
