/*
 * Holds one recognized image record for LitePal storage: the original and compressed file paths, a
 * thumbnail URL, an id, the recognized text, a time value and five lists for extra text and corner
 * coordinates. Scalar fields use ordinary getters and setters, while each list field starts empty
 * and grows through its setter.
 */
package com.dalteto.ocr.bean;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class Media extends LitePalSupport {

    //文件地址.
    private String filePath;//文件创建路径
    //压缩后文件.
    private String fileCompressPath;//压缩文件路径

    private String thumbnailUrl;

    private int id;

    private String content;

    private long currentTime;

    /**
     * Each list field starts as an empty list, so a new Media returns an empty list from its
     * getter rather than null.
     */
    private List<String> specialContent = new ArrayList<String>();

    private List<Integer> top_Left_X = new ArrayList<Integer>();

    private List<Integer> top_Left_Y= new ArrayList<Integer>();

    private List<Integer> bottom_right_X = new ArrayList<Integer>();

    private List<Integer> bottom_right_Y= new ArrayList<Integer>();

    public List<Integer> getBottom_right_X() {
        return bottom_right_X;
    }

    /**
     * The list setters append rather than replace: two calls to setBottom_right_X with 10 and 20
     * leave the list as [10, 20], and the getters return the list itself, so edits by callers
     * reach the record.
     */
    public void setBottom_right_X(Integer bottom_right_X) {
        this.bottom_right_X.add(bottom_right_X);
    }

    public List<Integer> getBottom_right_Y() {
        return bottom_right_Y;
    }

    public void setBottom_right_Y(Integer bottom_right_Y) {
        this.bottom_right_Y.add(bottom_right_Y);
    }

    public List<Integer> getTop_Left_X() {
        return top_Left_X;
    }

    public void setTop_Left_X(Integer top_Left_X) {
        this.top_Left_X.add(top_Left_X);
    }

    public List<Integer> getTop_Left_Y() {
        return top_Left_Y;
    }

    public void setTop_Left_Y(Integer top_Left_Y) {
        this.top_Left_Y.add(top_Left_Y);
    }

    public Media() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFileCompressPath() {
        return fileCompressPath;
    }

    public void setFileCompressPath(String fileCompressPath) {
        this.fileCompressPath = fileCompressPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }


    public void setId(int id) {
        this.id = id;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public List<String> getSpecialContent() {
        return specialContent;
    }

    /**
     * Like the coordinate setters, this adds one string to the list on each call.
     */
    public void setSpecialContent(String specialContent) {
        this.specialContent.add(specialContent);
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

}
