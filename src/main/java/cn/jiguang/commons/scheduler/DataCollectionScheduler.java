/*
 * Runs data collection on a repeating PeriodicTaskScheduler. Each tick asks ConfigManager for
 * config, and ConfigReadyListener fires the topic heartbeat when it arrives. The STOPPED/RUNNING
 * state sits in an AtomicReference. start and stop flip it with compare-and-set before touching
 * the periodic task, and the task's started and stopped callbacks set it again. One shared
 * instance is reached through getInstance.
 */
package cn.jiguang.commons.scheduler;

import app.channel2.SystemUiMode;

import cn.jiguang.commons.config.ConfigManager;
import cn.jiguang.commons.log.Logger;

import java.util.concurrent.atomic.AtomicReference;

public class DataCollectionScheduler {

    private final AtomicReference<SchedulerState> state;
    private final PeriodicTaskScheduler periodicTask;

    DataCollectionScheduler() {
        state = new AtomicReference<>(SchedulerState.STOPPED);
        // The callback is registered inside the constructor, before any caller can reach start, so
        // the first tick already reaches runScheduledTask.
        periodicTask = createPeriodicTask();
        registerCallback();
        Logger.info("DataCollectionScheduler", "datacollectionscheduler initialized:285000ms");
    }

    public static DataCollectionScheduler getInstance() {
        return DataCollectionSchedulerHolder.instance;
    }

    private PeriodicTaskScheduler createPeriodicTask() {
        return new PeriodicTaskScheduler(285000L, false);
    }

    private void setState(SchedulerState newState) {
        // getAndSet writes and returns the old value in one step, so the log fires only on a real
        // change. For example, markStarted after start finds RUNNING already set and logs nothing.
        SchedulerState oldState = state.getAndSet(newState);
        if (oldState != newState) {
            Logger.info("DataCollectionScheduler", "scheduler state changed:" + oldState + " to " + newState);
        }
    }

    private void registerCallback() {
        periodicTask.setCallback(new DataCollectionCallback(this));
    }

    final void markStarted() {
        Logger.info("DataCollectionScheduler", "data collection scheduler started");
        setState(SchedulerState.RUNNING);
    }

    final void markStopped() {
        Logger.info("DataCollectionScheduler", "data collection scheduler stopped");
        setState(SchedulerState.STOPPED);
    }

    public boolean isRunning() {
        return state.get() == SchedulerState.RUNNING;
    }

    public void start() {
        SchedulerState currentState = state.get();
        // Starting from STOPPED or ERROR proceeds, and only RUNNING returns early.
        if (currentState == SchedulerState.RUNNING) {
            Logger.info("DataCollectionScheduler", "data collection scheduler already running");
            return;
        }
        // Retry the swap until it succeeds or another thread changes the state first.
        boolean casSuccess;
        while (true) {
            if (state.compareAndSet(currentState, SchedulerState.RUNNING)) {
                casSuccess = true;
                break;
            }
            if (state.get() != currentState) {
                casSuccess = false;
                break;
            }
        }
        if (casSuccess) {
            Logger.info("DataCollectionScheduler", "starting data collection scheduler");
            periodicTask.start();
        } else {
            Logger.info("DataCollectionScheduler", "failed to start scheduler, state changed");
        }
    }

    public void stop() {
        SchedulerState currentState = state.get();
        if (currentState == SchedulerState.STOPPED) {
            Logger.info("DataCollectionScheduler", "data collection scheduler already stopped");
            return;
        }
        boolean casSuccess;
        while (true) {
            // Only the thread whose swap succeeds calls periodicTask.stop(), so concurrent stop
            // calls issue a single stop. A failure means another thread changed the state between
            // the read and the swap.
            if (state.compareAndSet(currentState, SchedulerState.STOPPED)) {
                casSuccess = true;
                break;
            }
            if (state.get() != currentState) {
                casSuccess = false;
                break;
            }
        }
        if (casSuccess) {
            Logger.info("DataCollectionScheduler", "stopping data collection scheduler");
            periodicTask.stop();
        } else {
            Logger.info("DataCollectionScheduler", "failed to stop scheduler, state changed");
        }
    }

    final void runScheduledTask() {
        Logger.info("DataCollectionScheduler", "performing scheduled task");
        try {
            // Each tick only issues the request. The heartbeat runs in ConfigReadyListener.accept
            // once ConfigManager delivers config.
            ConfigManager.getInstance().requestConfig(new ConfigReadyListener(this));
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("error in scheduled task:"), "DataCollectionScheduler");
        }
    }
}
