/*
 * Defines cache file names as path fragments that begin with the platform file separator, ready to
 * be appended to a directory path.
 */
package cn.jiguang.commons.collect;

import java.io.File;

public interface PathConstants {

    /**
     * On Unix-like systems this is "/", so for example afmCachePath becomes "/afm.cache".
     */
    String dirSeparator = File.separator + "";

    // Cache file names, each prefixed with the path separator
    String afmCachePath = dirSeparator + "afm.cache";
    String scCachePath = dirSeparator + "sc.catch";
    String lcCachePath = dirSeparator + "lc.cache";
    String adCachePath = dirSeparator + "ad.cache";
    String arCachePath = dirSeparator + "ar.cache";
    String abCachePath = dirSeparator + "ab.cache";
    String asCachePath = dirSeparator + "as.cache";
    String abkCachePath = dirSeparator + "abk.cache";
    String afbCachePath = dirSeparator + "afb.cache";
    String afsCachePath = dirSeparator + "afs.cache";
    /**
     * Unlike the others, basePath carries no file name and holds the separator alone.
     */
    String basePath = dirSeparator + "";
    String apCachePath = dirSeparator + "ap.cache";
    String eSCachePath = dirSeparator + "e_s.cache";
    String eSTempPath = dirSeparator + "e_s.temp";
}
