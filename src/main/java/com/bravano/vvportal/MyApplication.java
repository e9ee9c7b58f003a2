package com.bravano.vvportal;

import android.app.Application;

import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.entity.Member;

/**
 * The application object the manifest names. member is the signed-in person, null until someone
 * signs in; signing in is not part of this code.
 */
public class MyApplication extends Application {
    public static MyApplication instance;

    public Member member;
    public AppInfo appInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appInfo = new AppInfo(this);
        DatabaseManager.init(this);
    }
}
