package cn.jiguang.commons.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks against the context in {@link AppContext}; false without a context.
 */
public final class PermissionUtil {

    private PermissionUtil() {
    }

    private static boolean isGranted(String permission) {
        Context ctx = AppContext.getContext();
        if (ctx == null) {
            return false;
        }
        try {
            return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The permission list 1110 needs: querying all installed packages.
     */
    public static boolean hasRequiredPermission() {
        return isGranted(Manifest.permission.QUERY_ALL_PACKAGES);
    }

    /**
     * Fine or coarse location.
     */
    public static boolean hasLocationPermission() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }
}
