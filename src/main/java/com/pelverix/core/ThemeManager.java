package com.pelverix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelverix.R;
import com.pelverix.model.FontThemeItem;
import com.pelverix.task.AdvStateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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


	// ---- skins: "day" or "night", applied to the registered views' "skin:<colour>:<attr>" tags ----

	private static final ThemeManager INSTANCE = new ThemeManager();
	private static final String PREFS = "theme_manager";
	private final Map<String, View> registered = new ConcurrentHashMap<String, View>();
	private Context context;
	private String skin = "day";

	public static ThemeManager getInstance() {
		return INSTANCE;
	}

	/** The registry key of an activity, fragment or view. */
	public static String getKey(Object owner) {
		return owner.getClass().getName() + "@" + System.identityHashCode(owner);
	}

	public static String keyOf(Object owner) {
		return getKey(owner);
	}

	/** The current skin's name. */
	public static String getCurrentTheme() {
		return INSTANCE.skin;
	}

	/** Loads the skin chosen last time. */
	public ThemeManager init(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		skin = prefs().getString("skin", "day");
		return this;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public String getTheme() {
		return skin;
	}

	public String getThemeStyle() {
		return skin;
	}

	public String getSkinName() {
		return skin;
	}

	public String getThemeName() {
		return skin;
	}

	public String getCurrentThemeId() {
		return skin;
	}

	/** The skin used by day (the one to go back to from night): the last skin set that is not "night". */
	public String getDayTheme() {
		return context == null ? "day" : prefs().getString("day_skin", "day");
	}

	/** Switches the skin, keeps it, and re-skins every registered view. */
	public void setTheme(String name) {
		skin = name == null ? "day" : name;
		if (context != null) {
			SharedPreferences.Editor editor = prefs().edit().putString("skin", skin);
			if (!"night".equals(skin)) editor.putString("day_skin", skin);
			editor.apply();
		}
		for (View v : registered.values()) applyTheme(v);
	}

	/** Skins the view now and again at each switch until unregistered. */
	public void register(String key, View root) {
		if (key == null || root == null) return;
		registered.put(key, root);
		applyTheme(root);
	}

	public void apply(String key, ViewGroup root) {
		register(key, root);
	}

	public void unregister(String key) {
		if (key != null) registered.remove(key);
	}

	/** Skins the view and its children that carry a "skin:<colour>:<attr>" tag. */
	public void applyTheme(View view) {
		if (view == null) return;
		applySkin(view);
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) applyTheme(g.getChildAt(i));
		}
	}

	/**
	 * Applies the view's own tag: the colour resource named (its "_night" variant in the night
	 * skin, when there is one) as text colour, tint or background.
	 */
	public void applySkin(View view) {
		Object tag = view.getTag();
		if (!(tag instanceof String) || !((String) tag).startsWith("skin:")) return;
		String[] parts = ((String) tag).split(":");
		if (parts.length < 3) return;
		Context c = view.getContext();
		int id = 0;
		if ("night".equals(skin)) id = c.getResources().getIdentifier(parts[1] + "_night", "color", c.getPackageName());
		if (id == 0) id = c.getResources().getIdentifier(parts[1], "color", c.getPackageName());
		if (id == 0) return;
		int color = c.getResources().getColor(id);
		if ("textColor".equals(parts[2]) && view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if ("tint".equals(parts[2]) && view instanceof ImageView) {
			((ImageView) view).setColorFilter(color);
		} else if ("tint".equals(parts[2]) && view instanceof TextView) {
			((TextView) view).setTextColor(color);
		} else if ("background".equals(parts[2])) {
			view.setBackgroundColor(color);
		}
	}
}
