/*
 * Static LitePal queries over stored Media records, matching on the currentTime or filePath
 * column.
 */
package com.dalteto.ocr.util;

import com.dalteto.ocr.bean.Media;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.List;

import org.litepal.LitePal;

/***
 * 对LitePal的数据库操作进行简单封装
 */
public class MediaRepository {

    public static Media findByTime(long time) {
        // The time is bound as a string placeholder, and the first match is returned, or null when
        // none matches.
        return LitePal.where("currentTime = ?" , String.valueOf(time)).findFirst(Media.class);
    }

   public static Media findByPath(String path) {
        return LitePal.where("filePath = ?" , path).findFirst(Media.class);
   }

   public static List<Media> findAll() {
        return LitePal.findAll(Media.class);
   }

   public static void delete(Media media) {
        media.delete();
   }

   public static boolean existsByPath(ImageItem item) {
       // True when any stored record has the item's path.
       return LitePal.where("filePath = ?" , item.path).findFirst(Media.class) != null;
   }
}
