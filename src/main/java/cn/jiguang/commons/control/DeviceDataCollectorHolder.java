/*
 * Holds one DeviceDataCollector, built once when this class is initialized.
 */
package cn.jiguang.commons.control;

abstract class DeviceDataCollectorHolder {
    static final DeviceDataCollector instance = new DeviceDataCollector();
}
