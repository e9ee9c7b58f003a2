// Stand-in for the analytics service, which is not part of this code: it only logs the event.
package com.bravano.vvportal.statistic;

import android.util.Log;

public final class StatisticHelper {
    private static final String TAG = "StatisticHelper";

    private StatisticHelper() {
    }

    public static void recordCollect(int id, int companyId, int type) {
        Log.i(TAG, "recordCollect id=" + id + " company=" + companyId + " type=" + type);
    }
}
