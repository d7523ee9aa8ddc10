/*
 * Creates the single GpsLocator when this holder class is first initialized.
 */
package cn.jiguang.commons.gps;

abstract class SingletonHolder {
    static final GpsLocator INSTANCE = new GpsLocator();
}
