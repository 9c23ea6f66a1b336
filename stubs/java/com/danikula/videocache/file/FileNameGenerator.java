/*
 * Stand-in for AndroidVideoCache's cache file naming (see HttpProxyCacheServer).
 */
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
