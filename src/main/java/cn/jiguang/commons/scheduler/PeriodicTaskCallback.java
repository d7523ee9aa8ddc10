/*
 * Lifecycle and tick notifications a periodic task scheduler delivers to its owner.
 */
package cn.jiguang.commons.scheduler;

public interface PeriodicTaskCallback {
    void onStopped();

    void onTick(long scheduledTime);

    void onError(String error);

    void onStarted();
}
