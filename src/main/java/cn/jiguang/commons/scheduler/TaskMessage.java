/*
 * Payload for scheduler handler messages: a callback type plus either a delay in milliseconds or
 * an extra string. Whichever one the constructor omits stays 0 or null.
 */
package cn.jiguang.commons.scheduler;

final class TaskMessage {

    final String type;
    final long delayMillis;
    final String extra;

    TaskMessage(String type) {
        this.type = type;
        this.delayMillis = 0L;
        this.extra = null;
    }

    TaskMessage(String type, long delayMillis) {
        this.type = type;
        this.delayMillis = delayMillis;
        this.extra = null;
    }

    TaskMessage(String type, String extra) {
        this.type = type;
        this.delayMillis = 0L;
        this.extra = extra;
    }
}
