/*
 * Runs a repeating task on a dedicated background HandlerThread, with the interval held between 30
 * s and 5 min. Start and stop requests travel as messages to a main-looper handler. Those messages
 * flip the running flag and post start or stop runnables to the background handler. Each cycle in
 * runTask updates the statistics and hands the tick to the callback, either on the thread pool or
 * as a message back to the main thread. It then posts taskRunnable again after the interval while
 * running stays true. The main thread, the background thread and pool threads all touch running,
 * callback and the counters, which is why they are atomics or volatiles.
 */
package cn.jiguang.commons.scheduler;

import app.channel2.SystemUiMode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.commons.threadpool.ThreadPoolManager;
import cn.jiguang.commons.log.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class PeriodicTaskScheduler {
    private static final String TAG = "PeriodicTaskScheduler";
    private static final long MIN_TASK_INTERVAL = 30000;   // 30 s minimum interval
    private static final long MAX_TASK_INTERVAL = 300000;  // 5 min maximum interval
    /**
     * True only between a successful startScheduler and stopScheduler; runTask and scheduleNext
     * both check it, so clearing it ends the chain of delayed posts.
     */
    final AtomicBoolean running;
    /**
     * Records the caller's last request, so repeated start() or stop() calls each enqueue at most
     * one message until the opposite call is made.
     */
    private final AtomicBoolean startRequested;
    final Handler mainHandler;
    /**
     * Set only in the constructor, through clampInterval, so it always lies within 30000 to 300000
     * ms.
     */
    private volatile long interval;
    volatile PeriodicTaskCallback callback;

    private final HandlerThread backgroundThread;
    final Handler backgroundHandler;
    volatile boolean useExecutor;
    final ThreadPoolManager executor;
    
    // Execution statistics
    private final AtomicLong runCount = new AtomicLong(0);
    private final AtomicLong lastRunTime = new AtomicLong(0);
    private final AtomicLong totalRunTime = new AtomicLong(0);
    final AtomicLong errorCount = new AtomicLong(0);
    
    // Reused runnables
    private final Runnable taskRunnable = new TaskStartRunnable(this);
    private final Runnable startRunnable = new StartTaskRunnable(this);
    private final Runnable stopRunnable = new StopTaskRunnable(this);
    final Runnable startedRunnable = new StartedCallbackRunnable(this);
    final Runnable stoppedRunnable = new StoppedCallbackRunnable(this);
    /**
     * One instance is reused for every tick: setValue overwrites its timestamp before each
     * executor submission.
     */
    private final AsyncCallbackRunnable taskHandler = new AsyncCallbackRunnable(this);
    private final AsyncErrorRunnable errorHandler = new AsyncErrorRunnable(this);
    
    /**
     * The background thread is started here, so it exists from construction on;
     * HandlerThread.getLooper waits until that thread's looper is ready, which lets the Handler be
     * built right away.
     */
    public PeriodicTaskScheduler(long interval, boolean useExecutor) {
        this.interval = clampInterval(interval);
        this.useExecutor = useExecutor;
        this.running = new AtomicBoolean(false);
        this.startRequested = new AtomicBoolean(false);
        this.mainHandler = createMainHandler();
        this.backgroundThread = createHandlerThread();
        this.backgroundHandler = new Handler(backgroundThread.getLooper());
        this.executor = ThreadPoolManager.getInstance();
        Logger.debug(TAG, "PeriodicTaskScheduler initialized with interval: " + this.interval + "ms");
    }

    /**
     * Delivers a callback message to the task callback on the main thread.
     */
    private void handleCallbackMessage(Message message) {
        // With no callback set, the message is dropped without counting an error.
        if (callback == null) {
            return;
        }
        TaskMessage msg = (TaskMessage) message.obj;
        if (msg == null) {
            return;
        }
        try {
            // The switch compares strings with equals against the type constants; any unknown type
            // falls through to default and is ignored.
            switch (msg.type) {
                case CALLBACK_TYPE_TICK:
                    callback.onTick(msg.delayMillis);
                    break;
                case CALLBACK_TYPE_STARTED:
                    callback.onStarted();
                    break;
                case CALLBACK_TYPE_STOPPED:
                    callback.onStopped();
                    break;
                case CALLBACK_TYPE_ERROR:
                    callback.onError(msg.extra);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Exceptions thrown by the callback are logged and counted in errorCount, so they do
            // not escape into the main looper.
            SystemUiMode.logException(e, new StringBuilder("Error in main thread callback: "), TAG);
            errorCount.incrementAndGet();
        }
    }

    /**
     * Handles messages posted to the main thread handler.
     */
    void handleMainMessage(Message message) {
        try {
            // Only the start, stop and callback codes are acted on; other what values are ignored.
            switch (message.what) {
                case MSG_START_TASK:
                    startScheduler();
                    break;
                case MSG_STOP_TASK:
                    stopScheduler();
                    break;
                case MSG_CALLBACK:
                    handleCallbackMessage(message);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            SystemUiMode.logException(e, new StringBuilder("Error handling main thread message: "), TAG);
        }
    }

    /**
     * Creates the background thread.
     */
    private HandlerThread createHandlerThread() {
        // Normal priority is set before start() so it applies from the thread's first instruction.
        final HandlerThread thread = new HandlerThread("jg_c_hrt");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
        return thread;
    }

    /**
     * Sends the task callback either through the executor or to the main thread.
     */
    private void dispatchTask(long time) {
        // The flag is read on every dispatch, so changing useExecutor moves later ticks between
        // pool threads and the main thread.
        if (useExecutor) {
            taskHandler.setValue(time);
            executor.execute(taskHandler);
        } else {
            Logger.debug(TAG, "sending task callback to main thread");
            mainHandler.obtainMessage(MSG_CALLBACK, new TaskMessage(CALLBACK_TYPE_TICK, time)).sendToTarget();
        }
    }

    /**
     * Sends the error callback either through the executor or to the main thread.
     */
    private void dispatchError(String error) {
        if (useExecutor) {
            errorHandler.setErrorMessage(error);
            executor.execute(errorHandler);
        } else {
            // Unlike the executor path, each error gets its own TaskMessage, so queued errors keep
            // their own text.
            mainHandler.obtainMessage(MSG_CALLBACK, new TaskMessage(CALLBACK_TYPE_ERROR, error)).sendToTarget();
        }
    }

    /**
     * Sets the periodic task callback.
     */
    public void setCallback(PeriodicTaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests the periodic task to start.
     */
    public void start() {
        // Only a false-to-true transition sends MSG_START_TASK; calling start() twice without
        // stop() sends one message.
        if (startRequested.compareAndSet(false, true)) {
            mainHandler.sendEmptyMessage(MSG_START_TASK);
        }
    }

    /**
     * Requests the periodic task to stop.
     */
    public void stop() {
        // Stop has an effect only after a start request; calling stop() first does nothing.
        if (startRequested.compareAndSet(true, false)) {
            mainHandler.sendEmptyMessage(MSG_STOP_TASK);
        }
    }




    /**
     * Runs one task cycle and schedules the next one.
     */
    final void runTask() {
        if (!running.get()) {
            Logger.debug(TAG, "Task scheduler not running, skipping task");
            return;
        }

        // These early returns sit outside the try, so the finally block does not run and no next
        // cycle is scheduled; the periodic chain ends here.
        if (!backgroundThread.isAlive()) {
            Logger.error(TAG, "Background thread is not alive: " + backgroundThread.getState());
            errorCount.incrementAndGet();
            return;
        }

        final long startTime = System.currentTimeMillis();
        
        try {
            // Update timestamp and statistics
            final long currentTime = System.currentTimeMillis();
            runCount.incrementAndGet();
            lastRunTime.set(currentTime);

            Logger.debug(TAG, "Task triggered at: " + currentTime + ", task count: " + runCount.get());

            if (callback != null) {
                // Only the timestamp is passed on; the callback runs later on another thread, so
                // its time is not counted in totalRunTime.
                dispatchTask(currentTime);
            } else {
                Logger.debug(TAG, "No task callback set");
            }

        } catch (Exception e) {
            Logger.debug(TAG, "Error in task handling", e);
            errorCount.incrementAndGet();
            if (callback != null) {
                // The error text is "Task error: " followed by the exception message, which may
                // read "null" when the exception has none.
                dispatchError("Task error: " + e.getMessage());
            }
        } finally {
            // Record execution time
            final long executionTime = System.currentTimeMillis() - startTime;
            // Adds to totalRunTime on both the success and error paths, because it is inside
            // finally.
            totalRunTime.addAndGet(executionTime);
            
            Logger.debug(TAG, "Task execution completed in " + executionTime + "ms");
            
            // Schedule the next run
            scheduleNext();
        }
    }

    private Handler createMainHandler() {
        return new TaskMessageHandler(this, Looper.getMainLooper());
    }



    /**
     * Schedules the next task run.
     */
    private void scheduleNext() {
        // The next run is queued only while running is true and the background thread is alive;
        // posting to a dead looper would do nothing.
        if (running.get() && backgroundThread.isAlive()) {
            Logger.debug(TAG, "Scheduling next task in " + interval + "ms");
            // Posting the same taskRunnable each time means each run queues exactly one follow-up,
            // measured from when this run finished.
            backgroundHandler.postDelayed(taskRunnable, interval);
        } else {
            Logger.debug(TAG, "Task scheduler not running or background thread dead, skipping next task");
        }
    }

    /**
     * Starts the scheduler.
     */
    private void startScheduler() {
        // compareAndSet keeps a repeated start message from posting startRunnable twice.
        if (running.compareAndSet(false, true)) {
            Logger.debug(TAG, "Task scheduler started with interval: " + interval + "ms");
            backgroundHandler.post(startRunnable);
        }
    }

    /**
     * Stops the scheduler.
     */
    private void stopScheduler() {
        // The running flag is cleared at once, before stopRunnable runs, so a runTask already
        // queued will see false and skip.
        if (running.compareAndSet(true, false)) {
            Logger.debug(TAG, "Task scheduler stopped");
            backgroundHandler.post(stopRunnable);
        }
    }

    /**
     * Clamps the task interval to the allowed range.
     */
    private long clampInterval(long value) {
        // For example, 10000 becomes 30000 and 600000 becomes 300000, while 60000 is returned
        // unchanged.
        if (value < MIN_TASK_INTERVAL) {
            Logger.warn(TAG, "Task interval too small, using minimum: " + MIN_TASK_INTERVAL);
            return MIN_TASK_INTERVAL;
        }
        if (value > MAX_TASK_INTERVAL) {
            Logger.warn(TAG, "Task interval too large, using maximum: " + MAX_TASK_INTERVAL);
            return MAX_TASK_INTERVAL;
        }
        return value;
    }

    // Message types
    private static final int MSG_START_TASK = 2;
    /**
     * These codes are compared against message.what in handleMainMessage.
     */
    private static final int MSG_STOP_TASK = 3;
    static final int MSG_CALLBACK = 4;

    // Callback types
    private static final String CALLBACK_TYPE_TICK = "task";
    /**
     * These strings become TaskMessage.type and select the callback method in
     * handleCallbackMessage.
     */
    static final String CALLBACK_TYPE_STARTED = "started";
    static final String CALLBACK_TYPE_STOPPED = "stopped";
    private static final String CALLBACK_TYPE_ERROR = "error";


}
