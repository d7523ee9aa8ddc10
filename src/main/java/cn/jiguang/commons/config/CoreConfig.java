package cn.jiguang.commons.config;

/**
 * Tells whether the host push SDK is present, that is whether its constants class can be loaded.
 */
public class CoreConfig {

    private static final CoreConfig instance = new CoreConfig();

    private volatile Boolean enabled;

    CoreConfig() {
    }

    public static CoreConfig getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        if (enabled == null) {
            try {
                Class.forName("cn.jpush.android.local.JPushConstants");
                enabled = Boolean.TRUE;
            } catch (Throwable e) {
                enabled = Boolean.FALSE;
            }
        }
        return enabled;
    }
}
