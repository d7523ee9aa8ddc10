// Stand-in for the push SDK's constants class; only its version name is read (by reflection).
package cn.jpush.android.local;

public class JPushConstants {
    public static String SDK_VERSION_NAME = "0.0.0-stub";
}
