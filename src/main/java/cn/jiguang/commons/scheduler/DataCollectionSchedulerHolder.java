/*
 * Creates the shared scheduler when this holder class first initializes.
 */
package cn.jiguang.commons.scheduler;

abstract class DataCollectionSchedulerHolder {

    static final DataCollectionScheduler instance = new DataCollectionScheduler();
}
