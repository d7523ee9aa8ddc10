package cn.jiguang.commons.model;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Per-config-id collection state; callers lock on the instance while they read and change the
 * counters.
 */
public class ControlState {
    public long lastTriggerTime;
    public int count;
    /** Set once the single collection of methodFreq -1 has happened. */
    public final AtomicBoolean collected = new AtomicBoolean(false);
}
