// Stand-in for the push SDK's report channel, which sends actions and reports to the push
// service: here each one is logged with android.util.Log under the tag "ReportSender".
package cn.jiguang.commons.report;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

public final class ReportSender {
    private static final String TAG = "ReportSender";

    private ReportSender() {
    }

    public static void dispatchAction(Bundle extras) {
        Log.i(TAG, "action: " + extras);
    }

    public static void sendReport(JSONObject data) {
        Log.i(TAG, "report: " + data);
    }
}
