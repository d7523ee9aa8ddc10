/*
 * Holds one shared LocationClient, created when this holder class first loads.
 */
package cn.jiguang.commons.util;

abstract class LocationHolder {
    static final LocationClient instance = new LocationClient();
}
