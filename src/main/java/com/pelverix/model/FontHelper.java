package com.pelverix.model;

import java.io.File;
import java.io.Serializable;

/** A font: its label and its value ("[custom]" and a font file path for a user font). */
public class FontHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String value;

    public FontHelper(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public static final String CUSTOM = "[custom]";

    /** The typeface of a font style; the default one unless it names a font file that exists. */
    public static android.graphics.Typeface getTypeface(String fontStyle, android.content.Context context) {
        if (fontStyle != null && fontStyle.startsWith(CUSTOM)) {
            java.io.File file = new java.io.File(fontStyle.substring(CUSTOM.length()));
            if (file.isFile()) {
                try {
                    return android.graphics.Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
        return android.graphics.Typeface.DEFAULT;
    }

    /** The label of the style's font: a user font's file name without its extension, else "默认". */
    public static String getFontStyleLable(com.pelverix.core.ReaderStyle style) {
        String fontStyle = style == null ? null : style.getFontStyle();
        if (fontStyle != null && fontStyle.startsWith(CUSTOM)) {
            String name = new java.io.File(fontStyle.substring(CUSTOM.length())).getName();
            int dot = name.lastIndexOf('.');
            return dot > 0 ? name.substring(0, dot) : name;
        }
        return "默认";
    }
}
