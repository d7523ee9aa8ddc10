/*
 * An immutable pair of key and type, queued by recordStat and counted by saveEntries.
 */
package cn.jiguang.commons.stats;

class StatsEntry {

    final String key;

    final String type;

    StatsEntry(String key, String type) {
        this.key = key;
        this.type = type;
    }
}
