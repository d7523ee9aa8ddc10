package cn.jiguang.commons.model;

import org.json.JSONObject;

/**
 * One cached payload with the time it was stored and how long it stays valid. The JSON form
 * keeps both times and, when it can be put in JSON, the payload.
 */
public class CacheEntry {

    private Object data;
    public long validDuration;
    public long timestamp;

    public CacheEntry(Object data, long validDuration, long timestamp) {
        this.data = data;
        this.validDuration = validDuration;
        this.timestamp = timestamp;
    }

    public Object getData() {
        return data;
    }

    public synchronized void update(Object data, long validDuration, long timestamp) {
        this.data = data;
        this.validDuration = validDuration;
        this.timestamp = timestamp;
    }

    /**
     * Valid while less than validDuration ms have passed since timestamp.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - timestamp < validDuration;
    }

    /**
     * Example: {"valid":60000,"ts":1700000000000,"data":"x"}. A null payload, or one JSON cannot
     * hold, leaves "data" out.
     */
    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("valid", validDuration);
            json.put("ts", timestamp);
            Object wrapped = JSONObject.wrap(data);
            if (wrapped != null && wrapped != JSONObject.NULL) {
                json.put("data", wrapped);
            }
            return json.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The form stored in SharedPreferences; the same as {@link #toJson()}.
     */
    public String toSpString() {
        return toJson();
    }

    /**
     * Reads the output of {@link #toJson()}; null for text that is not a JSON object.
     */
    public static CacheEntry fromJson(String text) {
        try {
            JSONObject json = new JSONObject(text);
            return new CacheEntry(json.opt("data"), json.optLong("valid", 0L), json.optLong("ts", 0L));
        } catch (Exception e) {
            return null;
        }
    }
}
