/*
 * Reads the device id and two manifest meta-data values once, when constructed; MyApplication
 * builds one in onCreate and keeps it as appInfo.
 */
package com.bravano.vvportal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device id, and the company id and author name set as meta-data of the manifest's
 * application.
 */
public class AppInfo {
    public String deviceInfo;
    public int companyId;
    public String authorName;

    public AppInfo(Context context) {
        deviceInfo = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Without meta-data the bundle is null, so companyId stays 0 and authorName stays
            // null; a missing company_id key also yields 0.
            if (metaData != null) {
                companyId = metaData.getInt("company_id");
                authorName = metaData.getString("author_name");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup error is only printed.
            e.printStackTrace();
        }
    }
}
