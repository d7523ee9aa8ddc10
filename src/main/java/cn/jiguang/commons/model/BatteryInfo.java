/*
 * Holds one battery reading and turns it into a JSON object in two sizes. toBaseJson writes the
 * numeric readings, and toJson starts from that and adds the plug and charging fields. Numeric
 * fields start at -1, so an unset field shows up as -1 in the JSON and in toString.
 */
package cn.jiguang.commons.model;

import org.json.JSONException;
import org.json.JSONObject;

public class BatteryInfo {

    public int level = -1;
    public int scale = -1;
    public int status = -1;
    public int temperature = -1;
    public int voltage = -1;
    public boolean isCharging = false;
    public boolean isPlugged = false;
    public int plugged = -1;

    @Override
    public String toString() {
        return "JBatteryInfo{" + "level=" + level + ", scale=" + scale + ", status=" + status + ", temperature=" + temperature +
                ", voltage=" + voltage + ", isCharging=" + isCharging +
                ", isPlugged=" + isPlugged + ", plugged=" + plugged + '}';
    }

    public JSONObject toJson() {
        JSONObject rtn = toBaseJson();
        // A JSONException is ignored, so any keys written before a failure are still returned.
        try {
            rtn.put("plugged", plugged);
            rtn.put("isPlugged", isPlugged);
            rtn.put("isCharging", isCharging);
        }
        catch (JSONException ignored) {
        }

        return rtn;
    }

    /**
     * Leaves out plugged, isPlugged and isCharging; callers that need those use toJson.
     */
    public JSONObject toBaseJson() {
        JSONObject rtn = new JSONObject();
        try {
            rtn.put("level", level);
            rtn.put("scale", scale);
            rtn.put("status", status);
            rtn.put("voltage", voltage);
            rtn.put("temperature", temperature);
        }
        catch (JSONException ignored) {
        }
        return rtn;
    }
}
