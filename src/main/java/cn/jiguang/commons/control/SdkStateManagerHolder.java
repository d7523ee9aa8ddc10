/*
 * Builds the single SdkStateManager at class initialization and exposes it as a static field.
 */
package cn.jiguang.commons.control;

abstract class SdkStateManagerHolder {
    static final SdkStateManager instance = new SdkStateManager();
}
