/*
 * States held in DataCollectionScheduler's atomic reference, which starts as STOPPED.
 */
package cn.jiguang.commons.scheduler;

public enum SchedulerState {
    STOPPED,
    RUNNING,
    ERROR
}
