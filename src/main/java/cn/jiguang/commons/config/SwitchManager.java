package cn.jiguang.commons.config;

/**
 * On/off switch per config id: the ids in {@link ActionRegistry} are switched on, every other id
 * is off.
 */
public class SwitchManager {

    private static final SwitchManager instance = new SwitchManager();

    SwitchManager() {
    }

    public static SwitchManager getInstance() {
        return instance;
    }

    public boolean isEnabled(int configId) {
        return ActionRegistry.isValid(configId);
    }
}
