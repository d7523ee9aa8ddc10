package cn.jiguang.commons.config;

import cn.jiguang.commons.model.ConfigData;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Test helper: ConfigManager holds just these DataConfigs, as if a config reply had brought them. */
public final class TestConfigs {
  private TestConfigs() {
  }

  /** Each entry is a DataConfig in the reply's form, e.g. "{id:1505,methodFreq:60000}". */
  public static void set(String... configs) {
    JSONArray list = new JSONArray();
    try {
      for (String config : configs) {
        list.put(new JSONObject(config));
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    ConfigManager.getInstance().loader.cachedConfig.set(new ConfigData(list));
  }

  /** Back to no config in memory (the next lookup reads the stored list). */
  public static void clear() {
    ConfigManager.getInstance().loader.cachedConfig.set(null);
  }
}
