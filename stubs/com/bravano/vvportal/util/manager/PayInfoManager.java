// Stand-in for the billing service, which is not part of this code: every item answers unpaid
// (pay type 0, use rate 0).
package com.bravano.vvportal.util.manager;

import android.util.Log;

import com.bravano.vvportal.entity.PayInfo;

public final class PayInfoManager {
    private static final String TAG = "PayInfoManager";
    private static final PayInfoManager INSTANCE = new PayInfoManager();

    private PayInfoManager() {
    }

    public static PayInfoManager getInstance() {
        return INSTANCE;
    }

    public PayInfo getPayInfo(int id) {
        Log.i(TAG, "getPayInfo id=" + id + ": unpaid");
        return new PayInfo(0, 0);
    }
}
