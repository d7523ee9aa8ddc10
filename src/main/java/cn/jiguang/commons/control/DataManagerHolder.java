/*
 * Builds the single DataManager that getInstance returns, at class initialization.
 */
package cn.jiguang.commons.control;

abstract class DataManagerHolder {
    static final DataManager instance = new DataManager();
}
