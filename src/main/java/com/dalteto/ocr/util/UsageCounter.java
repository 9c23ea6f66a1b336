/*
 * Keeps a remaining-use count for each day as lines of "yyyyMMdd=count" in a text file and reports
 * it through one static callback. changeUseCount and refreshUseCount both read every line,
 * truncate the file and rewrite it. Other days' lines are copied as they are, and today's line is
 * replaced with the changed or unchanged count. When no line for today exists, a line with 10 is
 * appended. Only calls made after setCallback report a count.
 */
package com.dalteto.ocr.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 管理剩余使用次数的函数管理类。
 * 剩余使用次数按日期（"yyyyMMdd=次数"）存储在外部存储根目录下的隐藏文件中。
 */
public class UsageCounter {

    // 供其他类使用的回调接口
    public interface UsageCallback {
        // 剩余次数变化后回调
        void onCountChanged(int count);
    }

    /** 通知其他类更新剩余次数信息 */
    private static UsageCallback callback;

    //获取使用次数存储文件的存储路径，在外部存储根目录下，不可用时在数据目录下
    public static String getCounterFilePath() {
        // Uses the external storage root only when it is mounted, and otherwise falls back to the
        // data directory.
        String state = android.os.Environment.getExternalStorageState();
        File path;
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory();
        } else
            path = Environment.getDataDirectory();
        // The leading dot hides the file from ordinary listings.
        return path.getPath() + File.separator + ".aiougrdug246y9hgberfheu49y80ht018et53g87r";
    }

    /** 变动针对当前用户的当前剩余次数。
     * 仅仅需要传入要变化的次数和增/减模式即可。
     * @param changeUseCount：要改变的次数
     * @param increase：true:加， false:减   */
    public static void changeUseCount(int changeUseCount, boolean increase){
        Log.d("peter", "changeOcrUseCount");
        // Stays 0 when today's entry cannot be read, and the callback then receives 0.
        int useCount = 0;
        // Set when any line contains today's date, which decides whether a fresh entry of 10 is
        // appended.
        boolean hasToday = false;

        File f = new File(getCounterFilePath());
        List<String> list = new ArrayList<String>();
        try {
            if (!f.exists()){
                Log.d("TestFile", "Create the file:" + getCounterFilePath());
                // Creates missing parent folders and an empty file, which then takes the
                // empty-list branch below.
                f.getParentFile().mkdirs();
                f.createNewFile();
            }

            // If the path is a folder, nothing is read or written and the callback is not called.
            if (f.isDirectory()) {
            } else {
                InputStream instream = new FileInputStream(f);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    while (( line = buffreader.readLine()) != null) {
                        list.add(line);
                    }
                    instream.close();
                }

                // Opening the output stream truncates the file, so every line must already be held
                // in list; an I/O failure from here on can leave the file only partly written.
                FileOutputStream outstream = new FileOutputStream(f);
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(outstream,"UTF-8");
                BufferedWriter buffwriter = new BufferedWriter(outputstreamwriter);
                // A day without an entry, an empty file included, counts as first use: today's
                // entry starts at 10, and changeUseCount is not applied.
                if (list.size() == 0) {
                    Log.d("peter", "list.size() == 0");
                    useCount = 10;
                    buffwriter.write(getTodayDate() + "=" + Integer.toString(useCount));
                    buffwriter.newLine();
                } else {
                    for(int index = 0; index < list.size(); index++){
                        String line = list.get(index).toString();
                        // Matches when today's date appears anywhere in the line, and every
                        // matching line is rewritten.
                        if (line.contains(getTodayDate())) {
                            hasToday = true;
                            // Takes the text after the first '='; with no '=' the whole line is
                            // parsed and usually fails.
                            int a = line.indexOf("=")+1;
                            try{
                                useCount = Integer.parseInt(line.substring(a));
                                // 修改次数
                                if (increase) {
                                    // Example: the line for today reads "=7"; with changeUseCount
                                    // 1 and increase false it is rewritten as "=6" and 6 is
                                    // reported.
                                    useCount += changeUseCount;
                                } else {
                                    useCount -= changeUseCount;
                                }
                                buffwriter.write(getTodayDate() + "=" + Integer.toString(useCount));
                                buffwriter.newLine();
                            }catch(NumberFormatException e){
                                // A malformed line for today is dropped from the rewritten file,
                                // and because hasToday is already true no fresh entry replaces it.
                                e.printStackTrace();
                            }
                        } else {
                            buffwriter.write(line);
                            buffwriter.newLine();
                        }
                    }
                    // Today not found among the existing lines: its entry starts at 10, and
                    // changeUseCount is not applied.
                    if (!hasToday) {
                        useCount = 10;
                        buffwriter.write(getTodayDate() + "=" + Integer.toString(useCount));
                        buffwriter.newLine();
                    }
                }
                // Closing before the callback means listeners see the file already written.
                buffwriter.flush();
                buffwriter.close();
                if (callback != null) {
                    callback.onCountChanged(useCount);
                    Log.d("peter", "count:" + useCount);
                }
            }
        } catch (FileNotFoundException e) {
            // Also reached when the file cannot be created or opened for writing; the callback is
            // skipped.
            Log.d("peter", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("peter", e.getMessage());
        }
    }

    //回调设置
    public static void setCallback(UsageCallback call) {
        callback = call;
    }

    /**
     * Same read and rewrite as changeUseCount without changing the count; it only reports today's
     * count through the callback, starting a day without an entry at 10.
     */
    public static void refreshUseCount(){
        Log.d("peter", "refreshOcrUseCount");

        // Stays 0, and is reported as 0, when today's line fails to parse.
        int ocrUseCount = 0;
        boolean hasToday = false;

        File f = new File(getCounterFilePath());
        List<String> list = new ArrayList<String>();
        try {
            if (!f.exists()){
                Log.d("TestFile", "Create the file:" + getCounterFilePath());
                f.getParentFile().mkdirs();
                f.createNewFile();
            }

            if (f.isDirectory()) {
            } else {
                InputStream instream = new FileInputStream(f);
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream, "UTF-8");
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line = "";
                    while (( line = buffreader.readLine()) != null) {
                        list.add(line);
                    }
                    instream.close();
                }

                FileOutputStream outstream = new FileOutputStream(f);
                OutputStreamWriter outputstreamwriter = new OutputStreamWriter(outstream,"UTF-8");
                BufferedWriter buffwriter = new BufferedWriter(outputstreamwriter);
                if (list.size() == 0) {
                    ocrUseCount = 10;
                    buffwriter.write(getTodayDate() + "=" + Integer.toString(ocrUseCount));
                    buffwriter.newLine();
                } else {
                    for(int i = 0; i < list.size(); i++){
                        String line = list.get(i).toString();
                        if (line.contains(getTodayDate())) {
                            hasToday = true;
                            int a = line.indexOf("=")+1;
                            try{
                                // The parsed count is written back unchanged.
                                ocrUseCount = Integer.parseInt(line.substring(a));
                                buffwriter.write(getTodayDate() + "=" + Integer.toString(ocrUseCount));
                                buffwriter.newLine();
                            }catch(NumberFormatException e){
                                e.printStackTrace();
                            }
                        } else {
                            buffwriter.write(line);
                            buffwriter.newLine();
                        }
                    }
                    if (!hasToday) {
                        // A day without an entry is started at 10 here as well, so a refresh alone
                        // creates today's entry.
                        ocrUseCount = 10;
                        buffwriter.write(getTodayDate() + "=" + Integer.toString(ocrUseCount));
                        buffwriter.newLine();
                    }
                }
                buffwriter.flush();
                buffwriter.close();
                // Reports today's count after the file has been closed.
                if (callback != null) callback.onCountChanged(ocrUseCount);
            }
        } catch (FileNotFoundException e) {
            // Also reached when the file cannot be created or opened for writing; no count is
            // reported.
            Log.d("TestFile", "The File doesn't not exist.");
        } catch (IOException e) {
            Log.d("TestFile", e.getMessage());
        }
    }

    public static String getTodayDate() {
        Date date = new Date();
        // Uses the device's default time zone, so the day changes at local midnight; a new
        // formatter is made on each call instead of sharing one.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        return sdf.format(date);
    }
}
