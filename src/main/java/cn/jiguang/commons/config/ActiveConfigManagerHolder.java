package cn.jiguang.commons.config;

/** Initialization-on-demand holder for ActiveConfigManager. */
abstract class ActiveConfigManagerHolder {
    /** Holds the singleton; class loading is the synchronization. */
    static final ActiveConfigManager instance = new ActiveConfigManager();
}
