/*
 * Describes one reading theme: id, name, the text and background colours as strings, a background
 * resource id, a VIP flag and an optional local background image path. The colour strings are kept
 * raw and parsed into colour ints each time getTextColor or getBgColor is called.
 */
package com.pelverix.model;

import com.core.sdk.ui.adapter.AdapterItem;
import java.io.Serializable;

/** A reading theme: text colour, background colour and image. */
public class FontThemeItem implements AdapterItem, Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String textColorStr;
    private int bgRes;
    private String bgColorStr;
    private boolean vipTheme;
    private String bgLocalPath;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTextColorStr() {
        return textColorStr;
    }

    public int getBgRes() {
        return bgRes;
    }

    public String getBgColorStr() {
        return bgColorStr;
    }

    public boolean isVipTheme() {
        return vipTheme;
    }

    public String getBgLocalPath() {
        return bgLocalPath;
    }

    public void setBgLocalPath(String bgLocalPath) {
        this.bgLocalPath = bgLocalPath;
    }

    public FontThemeItem(String id, String name, String textColor, int bgRes, String bgColor) {
        this.id = id;
        this.name = name;
        this.textColorStr = textColor;
        this.bgRes = bgRes;
        this.bgColorStr = bgColor;
    }

    public int getTextColor() {
        // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB. It throws
        // IllegalArgumentException for a string it cannot read, and a null string fails too.
        return android.graphics.Color.parseColor(textColorStr);
    }

    public int getBgColor() {
        // Same parsing rule for the background colour. The result is not cached, so each call
        // parses the string again.
        return android.graphics.Color.parseColor(bgColorStr);
    }
}
