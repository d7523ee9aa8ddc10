/*
 * Holds the single DelayedRunner that getInstance returns, created on first load.
 */
package cn.jiguang.commons.util;

abstract class TaskHolder {
    static final DelayedRunner instance = new DelayedRunner();
}
