/*
 * Declares an empty abstract type with no members.
 */
package cn.jiguang.commons.util;

abstract class TaskBase {
}
