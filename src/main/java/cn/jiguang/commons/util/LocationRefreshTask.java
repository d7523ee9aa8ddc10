package cn.jiguang.commons.util;

/**
 * Wraps refreshLocation so it can be passed wherever a Runnable is needed.
 */
class LocationRefreshTask implements Runnable {
    final LocationClient locationUtils;

    LocationRefreshTask(LocationClient locationUtils) {
        this.locationUtils = locationUtils;
    }

    @Override
    public void run() {
        locationUtils.refreshLocation();
    }
}
