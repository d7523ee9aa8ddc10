/*
 * Builds the one DataCollectionController that getInstance returns, at class initialization.
 */
package cn.jiguang.commons.control;

abstract class DataCollectionControllerHolder {
    static final DataCollectionController instance = new DataCollectionController();
}
