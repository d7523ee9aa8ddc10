/*
 * Empty package-private abstract base with only a no-argument constructor.
 */
package cn.jiguang.commons.control;

abstract class TopicManagerBase {
    TopicManagerBase() {
    }
}
