/*
 * Receives a location request's outcome: formatted location data or an error message.
 */
package cn.jiguang.commons.gps;

public interface LocationCallback {
    void onSuccess(String locationData);
    void onFailure(String error);
}
