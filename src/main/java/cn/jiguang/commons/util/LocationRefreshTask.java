/*
 * Runs the given LocationClient's refreshLocation as a Runnable, so the refresh can be posted or
 * scheduled for later.
 */
package cn.jiguang.commons.util;

class LocationRefreshTask implements Runnable {
    final LocationClient locationClient;

    LocationRefreshTask(LocationClient locationClient) {
        this.locationClient = locationClient;
    }

    @Override
    public void run() {
        locationClient.refreshLocation();
    }
}
