package cn.jiguang.commons.wifi;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * Orders scan results by signal level, strongest first. Null entries go last.
 */
class ScanResultComparator implements Comparator<ScanResult> {

    @Override
    public int compare(ScanResult a, ScanResult b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        return Integer.compare(b.level, a.level);
    }
}
