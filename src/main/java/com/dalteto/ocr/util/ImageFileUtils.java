/*
 * Rates the size of a file or folder tree as a coarse level and compresses images with the Tiny
 * library. getFileSizeLevel adds up byte counts from getFileLength, recursing through
 * getDirectorySize for folders, and maps the total to 1, 0 or -1.
 */
package com.dalteto.ocr.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.zxy.tiny.Tiny;

import java.io.File;
import java.io.FileInputStream;

/**
 * 图片处理的工具类
 */
public class ImageFileUtils {

    /**
     * ARGB_8888 keeps four bytes per pixel, alpha included.
     */
    private static final Bitmap.Config compressConfig = Bitmap.Config.ARGB_8888;

    /**
     * 获取指定文件或文件夹的大小等级：1代表小于1M，0代表不小于1M，-1代表无法获取或大小为0
     * @param filePath 文件路径
     * @return 大小等级
     */
    public static int getFileSizeLevel(String filePath) {
        File file = new File(filePath);
        long size = 0;
        try {
            if (file.isDirectory()) {
                size = getDirectorySize(file);
            } else {
                size = getFileLength(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        // Any exception leaves size at 0, because size is only assigned after the helper returns,
        // so errors also give -1.
        if (size <= 0) return -1;
        // Example: 512 KB gives 1, and exactly 1,048,576 bytes gives 0.
        return size < 1024 * 1024 ? 1 : 0;
    }

    private static long getFileLength(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } else {
            // A missing file is created empty and counts as size 0.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    private static long getDirectorySize(File file) throws Exception {
        long size = 0;
        // listFiles returns null when the folder cannot be listed; the resulting exception reaches
        // getFileSizeLevel, which then returns -1.
        File flist[] = file.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }
        return size;
    }

    /** 使用zxy.tiny框架对图片进行压缩 */
    public static String compressImage(String filename) {
        File file = new File(filename);
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        options.config = compressConfig;
        // compressSync blocks the calling thread and returns the path of the compressed output
        // file.
        return Tiny.getInstance().source(file).asFile().withOptions(options).compressSync().outfile;
    }
}
