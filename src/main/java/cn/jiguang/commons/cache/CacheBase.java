/*
 * Empty package-private abstract base with no members or behaviour.
 */
package cn.jiguang.commons.cache;

abstract class CacheBase {
}
