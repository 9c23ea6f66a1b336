package com.dalteto.ocr.bean;

/**
 * One row of a language list: its position, its display name and whether it is the checked one.
 */
public class LanguageBean extends BaseBean {

    private int id;

    private String languageName;

    private boolean check;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
