/*
 * Returns true only when the default locale's language matches Locale.CHINA's and its trimmed
 * country code is exactly MO, TW or HK.
 */
package com.pelverix.util;

import java.util.Locale;

public class LocaleHelper {

    public static boolean isTraditionalChinese(){
        Locale local= Locale.getDefault();

        String lang=local.getLanguage().trim();
        String country=local.getCountry().trim();

        boolean isLangZh= lang.equalsIgnoreCase(Locale.CHINA.getLanguage().trim());

        if(!isLangZh){
            return false;
        }
        return country.equals("MO") || country.equals("TW") || country.equals("HK");

    }

}
