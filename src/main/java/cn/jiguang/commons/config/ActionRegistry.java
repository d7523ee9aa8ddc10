package cn.jiguang.commons.config;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fixed registry of the config ids the library knows and of the topic tags mapped to them.
 */
public final class ActionRegistry {

    /** Every known config id. */
    public static final Collection<Integer> allConfigIds = Collections.unmodifiableList(Arrays.asList(
            1100, 1104, 1106, 1110, 1112, 1500, 1501, 1502, 1505, 1508,
            1601, 1608, 1610, 1611, 1614, 3101));

    /** Topic tag -> config id. */
    public static final Map<String, Integer> tagToConfigId = new HashMap<>();

    /** Topic tag -> extra delay in ms before a topic task runs. */
    public static final Map<String, Long> tagToInterval = new HashMap<>();

    static {
        // "JEXS" is the statistics topic, reported under config 3101
        tagToConfigId.put("JEXS", 3101);
        tagToInterval.put("JEXS", 0L);
    }

    private ActionRegistry() {
    }

    public static boolean isValid(Integer configId) {
        return configId != null && allConfigIds.contains(configId);
    }
}
