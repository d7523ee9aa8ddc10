package cn.jiguang.commons.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Android package-name syntax check.
 */
public final class PkgNameUtils {

    /** Two or more dot-separated parts, each a letter followed by letters, digits or '_'. */
    private static final Pattern PACKAGE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+");

    private PkgNameUtils() {
    }

    /**
     * Example: "com.example.app" is valid; "app", "com..app" and "1com.app" are not.
     */
    public static boolean isValid(String name) {
        return !TextUtils.isEmpty(name) && PACKAGE_NAME.matcher(name).matches();
    }
}
