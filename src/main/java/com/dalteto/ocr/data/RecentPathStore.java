package com.dalteto.ocr.data;

/**
 * Holds, for the whole process, the path of the image the user worked on last.
 */
public class RecentPathStore {

    private static final RecentPathStore INSTANCE = new RecentPathStore();

    private String path;

    public static RecentPathStore getInstance() {
        return INSTANCE;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
