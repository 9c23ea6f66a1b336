/*
 * Working replacement for Tiny's FileKit: hands out a new file in the app's cache folder "tiny".
 */
package com.zxy.tiny.core;

import com.zxy.tiny.Tiny;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class FileKit {

    private static final AtomicInteger counter = new AtomicInteger();

    public static File getDefaultFile() {
        File dir = new File(Tiny.getInstance().getApplication().getCacheDir(), "tiny");
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + "-" + counter.incrementAndGet() + ".jpg");
    }
}
