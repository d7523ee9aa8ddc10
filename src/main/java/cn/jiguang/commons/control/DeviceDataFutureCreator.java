/*
 * A Callable whose call() logs the data type and returns the FutureTask given to the constructor.
 * It builds nothing itself, so each instance yields that same task on every call.
 */
package cn.jiguang.commons.control;

import cn.jiguang.commons.log.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class DeviceDataFutureCreator implements Callable {
    final DeviceDataCollector collector;
    final int dataType;
    final FutureTask futureTask;

    DeviceDataFutureCreator(DeviceDataCollector collector, int dataType, FutureTask futureTask) {
        this.collector = collector;
        this.dataType = dataType;
        this.futureTask = futureTask;
    }

    public FutureTask createFutureTask() {
        Logger.info("DeviceDataCollector", "cc:new:" + dataType);
        return futureTask;
    }

    @Override
    public Object call() {
        return createFutureTask();
    }
}
