// Stand-in for the object-storage SDK's log entry: one logged line with its time, level and tag.
package com.tencent.qcloud.core.logger;

public class LogEntity {
    private final long timestamp;
    private final int level;
    private final String tag;
    private final String message;

    public LogEntity(long timestamp, int level, String tag, String message) {
        this.timestamp = timestamp;
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getLevel() {
        return level;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }
}
