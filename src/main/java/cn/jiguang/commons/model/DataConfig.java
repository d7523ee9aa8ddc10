/*
 * Bean for one collection configuration: an id, timing values for collecting and reporting, a
 * collect count, a background state, a method frequency and an expiry time. Getters and setters
 * read and write the private fields directly without validation. toJson and toString expose all
 * ten fields.
 */
package cn.jiguang.commons.model;

import org.json.JSONException;
import org.json.JSONObject;

public class DataConfig {

    private long expiredTime;
    private int collectCount;
    private int id;
    private long coolStartCollectDelay;
    private long reportDelay;
    private long collectInterval;
    private long reportInterval;
    private int backgroundState;
    private int methodFreq;
    private long registerProtectionTime;

    public int getBackgroundState() {
        return backgroundState;
    }

    public void setBackgroundState(int backgroundState) {
        this.backgroundState = backgroundState;
    }

    public void setExpiredTime(long time) {
        this.expiredTime = time;
    }

    /**
     * Returns the int count widened to long.
     */
    public long getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int count) {
        this.collectCount = count;
    }

    public void setRegisterProtectionTime(long time) {
        this.registerProtectionTime = time;
    }

    public long getCollectInterval() {
        return collectInterval;
    }

    /**
     * This setter takes an int, so the long field set here can hold at most 2147483647. The same
     * applies to setCoolStartCollectDelay, setReportDelay and setReportInterval.
     */
    public void setCollectInterval(int collectInterval) {
        this.collectInterval = collectInterval;
    }

    public long getCoolStartCollectDelay() {
        return coolStartCollectDelay;
    }

    public void setCoolStartCollectDelay(int coolStartCollectDelay) {
        this.coolStartCollectDelay = coolStartCollectDelay;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMethodFreq(int method) {
        this.methodFreq = method;
    }

    public int getMethodFreq() {
        return methodFreq;
    }

    public void setReportDelay(int reportDelay) {
        this.reportDelay = reportDelay;
    }

    public long getRegisterProtectionTime() {
        return registerProtectionTime;
    }

    public void setReportInterval(int reportInterval) {
        this.reportInterval = reportInterval;
    }

    public long getReportInterval() {
        return reportInterval;
    }

    /**
     * Chains put calls, each of which returns the same JSONObject. Any JSONException makes the
     * whole result null, so callers must check for null.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject().put("", id).put("",
                    coolStartCollectDelay).put("", reportDelay).put("", collectInterval).put("",
                    reportInterval).put("", backgroundState).put("",
                    methodFreq).put("", registerProtectionTime).put("",
                    expiredTime).put("", collectCount);
        }
        catch (JSONException e) {
            return null;
        }
    }

    /**
     * Lists all ten fields by name, in the same order that toJson writes them.
     */
    @Override
    public String toString() {
        return "JDataConfig{" + "id=" + id + ", coolStartCollectDelay=" + coolStartCollectDelay + ", reportDelay=" + reportDelay +
                ", collectInterval=" + collectInterval + ", reportInterval=" + reportInterval +
                ", backgroundState=" + backgroundState + ", methodFreq=" + methodFreq + ", registerProtectionTime=" + registerProtectionTime + ", expiredTime=" +
                expiredTime + ", collectCount=" + collectCount + '}';
    }
}
