/*
 * Wraps one device-data lookup as a Callable. call() asks DeviceDataCollector.fetchValue for the
 * value of dataType, using the stored refresh flag and arguments, then logs the value, writes it
 * into CacheManager under the same type and returns it.
 */
package cn.jiguang.commons.control;

import cn.jiguang.commons.cache.CacheManager;
import cn.jiguang.commons.log.Logger;

import java.util.concurrent.Callable;

class DeviceDataFetchTask implements Callable {

    final DeviceDataCollector collector;

    final int dataType;

    final boolean forceRefresh;

    final Object[] args;

    DeviceDataFetchTask(DeviceDataCollector collector, int dataType, boolean forceRefresh, Object[] args) {
        this.collector = collector;
        this.dataType = dataType;
        this.forceRefresh = forceRefresh;
        this.args = args;
    }

    @Override
    public Object call() {
        Object value = DeviceDataCollector.fetchValue(this.collector, this.dataType, this.forceRefresh, this.args);
        Logger.info("DeviceDataCollector", "get: " + this.dataType + " ,new val=" + value);
        CacheManager.getInstance().update(this.dataType, value);
        return value;
    }
}
