// Stand-in for the store's download of content from the server, which is not part of this code:
// it only logs what it is asked to fetch.
package com.bravano.vvportal.util.manager;

import android.util.Log;

import java.util.ArrayList;

public final class ContentSyncWorker {
    private static final String TAG = "ContentSyncWorker";

    private ContentSyncWorker() {
    }

    public static void syncContent(int id, int type, int companyId, String companyIdentifier, String identifier, Object listener) {
        Log.i(TAG, "syncContent id=" + id + " type=" + type + " company=" + companyId + "/" + companyIdentifier + " identifier=" + identifier);
    }

    public static void syncSeriesBooks(ArrayList<Integer> bookIds, int seriesId, String seriesIdentifier) {
        Log.i(TAG, "syncSeriesBooks series=" + seriesId + " identifier=" + seriesIdentifier + " books=" + bookIds);
    }
}
