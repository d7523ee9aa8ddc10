package cn.jiguang.commons.model;

import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The DataConfig list of a config reply, by id. Each entry uses the field names of
 * {@link DataConfig#toString()}; entries without an id are skipped.
 */
public class ConfigData {

    /** Key of the DataConfig list in the reply's data. */
    public static final String KEY_CONFIGS = "configs";

    private final JSONArray list;
    private final TreeMap<Integer, DataConfig> configs = new TreeMap<>();

    public ConfigData(JSONArray list) {
        this.list = list;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o == null || !o.has("id")) {
                continue;
            }
            DataConfig c = new DataConfig();
            c.setId(o.optInt("id"));
            c.setCoolStartCollectDelay(o.optInt("coolStartCollectDelay"));
            c.setReportDelay(o.optInt("reportDelay"));
            c.setCollectInterval(o.optInt("collectInterval"));
            c.setReportInterval(o.optInt("reportInterval"));
            c.setBackgroundState(o.optInt("backgroundState"));
            c.setMethodFreq(o.optInt("methodFreq"));
            c.setRegisterProtectionTime(o.optLong("registerProtectionTime"));
            // absent means "not set": a negative value makes the cache use its default time
            c.setExpiredTime(o.optLong("expiredTime", -1L));
            c.setCollectCount(o.optInt("collectCount"));
            configs.put(c.getId(), c);
        }
    }

    /** The list under {@link #KEY_CONFIGS} in the reply's data, or null when there is none. */
    public static ConfigData fromResponse(JSONObject data) {
        JSONArray list = data == null ? null : data.optJSONArray(KEY_CONFIGS);
        return list == null ? null : new ConfigData(list);
    }

    public DataConfig getConfig(int id) {
        return configs.get(id);
    }

    public String toJson() {
        return list.toString();
    }

    @Override
    public String toString() {
        return "ConfigData{ids=" + configs.keySet() + '}';
    }
}
