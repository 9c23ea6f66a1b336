/*
 * Maps a language's display name to a short language code, and a language code to a numeric index.
 * The two static methods are independent lookups with no shared state. Names or codes outside the
 * listed cases fall back to the empty string or to index 1.
 */
package com.dalteto.ocr.util;

public class LanguageUtil {

    /**
     * "Auto" and any unlisted name both return the empty string, so a caller cannot tell them
     * apart. A null displayName throws NullPointerException, because a switch on a null String
     * does. For example, "English" gives "en" and "Deutsch" gives "de".
     */
    public static String displayNameToCode(String displayName) {
        switch (displayName) {
            case "Auto":
                return "";
            case "\u7b80\u4f53\u4e2d\u6587":
                return "zh";
            case "\u65e5\u672c\u8a9e":
                return "ja";
            case "English":
                return "en";
            case "\ud55c\uad6d\uc5b4":
                return "ko";
            case "Le fran\u00e7ais":
                return "fr";
            case "\u0440\u0443\u0441\u0441\u043a\u0438\u0439":
                return "ru";
            case "Espa\u00f1ol":
                return "es";
            case "Portugu\u00eas":
                return "pt";
            case "Ti\u1ebfng vi\u1ec7t":
                return "vi";
            case "\u7e41\u9ad4\u4e2d\u6587":
                return "zh-TW";
            case "\u0939\u093f\u0928\u094d\u0926\u0940":
                return "hi";
            case "Deutsch":
                return "de";
            case "\u0627\u0644\u0639\u0631\u0628\u064a\u0629":
                return "ar";
            case "Orang indonesia":
                return "id";
        }
        return "";
    }

    /**
     * Null, "en" and any unlisted code all give 1. The listed codes give 2 through 14; for
     * example, "ko" gives 4 and "id" gives 14.
     */
    public static int codeToIndex(String code) {
        if (code != null) {
            switch (code) {
                case "ja":
                    return 2;
                case "zh-CN":
                    return 3;
                case "en":
                // The default label shares the "en" branch, so an unmatched code still returns 1
                // even though the label sits mid-switch.
                default:
                    return 1;
                case "ko":
                    return 4;
                case "fr":
                    return 5;
                case "ru":
                    return 6;
                case "es":
                    return 7;
                case "pt":
                    return 8;
                case "vi":
                    return 9;
                case "zh-TW":
                    return 10;
                case "hi":
                    return 11;
                case "de":
                    return 12;
                case "ar":
                    return 13;
                case "id":
                    return 14;
            }
        } else {
            return 1;
        }
    }

}
