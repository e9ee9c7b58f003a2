// Stand-in for the cloud copy of a member's notes and bookmarks, which is not part of this code:
// it only logs the book it is asked to prepare.
package com.bravano.vvportal.data;

import android.util.Log;

public final class UserDataHelper {
    private static final String TAG = "UserDataHelper";

    private UserDataHelper() {
    }

    public static void prepareBook(int bookId) {
        Log.i(TAG, "prepareBook bookId=" + bookId);
    }
}
