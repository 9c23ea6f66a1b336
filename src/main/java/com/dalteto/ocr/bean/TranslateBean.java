package com.dalteto.ocr.bean;

import java.util.List;

/**
 * The translate server's answer: {"data":{"translations":[{"translatedText":..}, ..],
 * "sourceLanguage":..}}, one translation per line sent.
 */
public class TranslateBean extends BaseBean {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {

        private List<Translation> translations;

        private String sourceLanguage;

        public String getSourceLanguage() {
            return sourceLanguage;
        }

        /** The translated lines joined by newlines, in the order they were sent. */
        public String show() {
            StringBuilder builder = new StringBuilder();
            if (translations != null) {
                for (int i = 0; i < translations.size(); i++) {
                    if (i > 0) {
                        builder.append("\n");
                    }
                    builder.append(translations.get(i).translatedText);
                }
            }
            return builder.toString();
        }
    }

    public static class Translation {
        String translatedText;
    }
}
