package com.pelverix.core;

import com.pelverix.R;
import com.pelverix.model.FontThemeItem;
import com.pelverix.task.AdvStateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemeManager {

	/**
	 * Filled once in the static block. Order matters: element 0, theme "1", is the fallback for
	 * getDefaultTheme and getTheme.
	 */
	private static final List<FontThemeItem> themeList       = new ArrayList<FontThemeItem>();

	private static final Map<String, FontThemeItem> themeMap = new HashMap<String, FontThemeItem>();

	static {
		// 白色
		themeList.add(new FontThemeItem("1", "标准", "#333333", R.drawable.themebg_stand,"#faf6ed"));
		// 黄色
		themeList.add(new FontThemeItem("8", "黄色", "#4D2F2E", R.drawable.themebg_lightyellow,"#dfdbc3"));
		// 护眼3
		themeList.add(new FontThemeItem("53", "huyan3", "#331500", R.drawable.themebg_huyan3,"#DED2BC"));
		// 护眼2
		themeList.add(new FontThemeItem("52", "huyan2", "#000000", R.drawable.themebg_huyan2,"#A6BAA8"));

		themeList.add(new FontThemeItem("101", "会员1", "#333333",R.drawable.themebg_huiyuan_bg1,"#D9DCEC"));

		themeList.add(new FontThemeItem("102", "会员2", "#333333",R.drawable.themebg_huiyuan_bg2,"#C3EACA"));

		for (FontThemeItem item : themeList) {
			// Keyed by id, so a duplicate id would keep the later entry.
			themeMap.put(item.getId(), item);
		}
	}

	/**
	 * Returns a copy, so callers cannot change the shared map itself.
	 */
	public static Map<String, FontThemeItem> getThemeMap(){
		return new HashMap<String, FontThemeItem>(themeMap);
	}

	public static FontThemeItem getDefaultTheme() {
		// No theme "1000" is registered above, so this returns the first theme.
		FontThemeItem fontThemeItem = themeMap.get("1000");
		if (fontThemeItem == null) {
			fontThemeItem = themeList.get(0);
		}
		return fontThemeItem;
	}

	public static FontThemeItem getTheme(String key) {
		FontThemeItem fontThemeItem = themeMap.get(key);
		// A VIP theme is served only while free time is valid. Otherwise, and for unknown ids, the
		// first theme is returned instead of null.
		if (fontThemeItem == null || (fontThemeItem.isVipTheme() && !AdvStateTask.isFreeTimeValid())) {
			fontThemeItem = themeList.get(0);
		}
		return fontThemeItem;
	}

	public static boolean isVipTheme(String key){
		FontThemeItem fontThemeItem = themeMap.get(key);
		boolean ret=false;
		if(fontThemeItem!=null&&fontThemeItem.isVipTheme()){
			ret=true;
		}
		return ret;
	}

	public static List<FontThemeItem> getThemeList() {
		return new ArrayList<FontThemeItem>(themeList);
	}

}
