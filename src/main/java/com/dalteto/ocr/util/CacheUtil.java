package com.dalteto.ocr.util;

import android.content.Context;

import com.dalteto.ocr.MyApplication;
import com.danikula.videocache.HttpProxyCacheServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The video cache: one proxy per name, whose cached file is getCacheDir(context)/name.mp4.
 */
public class CacheUtil {

    private static final Map<String, HttpProxyCacheServer> proxies = new HashMap<>();

    public static synchronized HttpProxyCacheServer getProxy(final String name) {
        HttpProxyCacheServer proxy = proxies.get(name);
        if (proxy == null) {
            Context context = MyApplication.getInstance();
            proxy = new HttpProxyCacheServer.Builder(context)
                    .cacheDirectory(getCacheDir(context))
                    .fileNameGenerator(url -> name + ".mp4")
                    .build();
            proxies.put(name, proxy);
        }
        return proxy;
    }

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "video-cache");
        dir.mkdirs();
        return dir;
    }
}
