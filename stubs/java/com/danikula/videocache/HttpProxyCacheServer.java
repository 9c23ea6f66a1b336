/*
 * Stand-in for AndroidVideoCache, kept plain: there is no proxy. A url whose cached file exists
 * is answered with that file, any other url is played as it is.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.File;

public class HttpProxyCacheServer {

    private final File cacheDirectory;
    private final FileNameGenerator fileNameGenerator;

    private HttpProxyCacheServer(File cacheDirectory, FileNameGenerator fileNameGenerator) {
        this.cacheDirectory = cacheDirectory;
        this.fileNameGenerator = fileNameGenerator;
    }

    public boolean isCached(String url) {
        return new File(cacheDirectory, fileNameGenerator.generate(url)).exists();
    }

    public String getProxyUrl(String url) {
        return isCached(url) ? Uri.fromFile(new File(cacheDirectory, fileNameGenerator.generate(url))).toString() : url;
    }

    public static class Builder {
        private File cacheDirectory;
        /**
         * The default name is the url's hashCode in hex, not the library's MD5 of the url plus its
         * extension, so files the library cached are not found under it.
         */
        private FileNameGenerator fileNameGenerator = url -> Integer.toHexString(url.hashCode());

        public Builder(Context context) {
            cacheDirectory = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File directory) {
            cacheDirectory = directory;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            fileNameGenerator = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheDirectory, fileNameGenerator);
        }
    }
}
