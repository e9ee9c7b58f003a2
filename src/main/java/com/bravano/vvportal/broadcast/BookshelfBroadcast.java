/*
 * Builds one intent per event and sends it through the application object; only the two added
 * actions carry EXTRA_ID, as an int.
 */
package com.bravano.vvportal.broadcast;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;

/**
 * Broadcasts within the app about bookshelf changes; the added content's id goes in EXTRA_ID.
 */
public final class BookshelfBroadcast {
    public static final String ACTION_BOOK_ADDED = "com.bravano.vvportal.action.BOOK_ADDED";
    public static final String ACTION_SERIES_ADDED = "com.bravano.vvportal.action.SERIES_ADDED";
    public static final String ACTION_BOOKSHELF_CHANGED = "com.bravano.vvportal.action.BOOKSHELF_CHANGED";
    public static final String EXTRA_ID = "id";

    private BookshelfBroadcast() {
    }

    public static void sendBookAdded(int id) {
        send(new Intent(ACTION_BOOK_ADDED).putExtra(EXTRA_ID, id));
    }

    public static void sendSeriesAdded(int id) {
        send(new Intent(ACTION_SERIES_ADDED).putExtra(EXTRA_ID, id));
    }

    public static void sendBookshelfChanged() {
        send(new Intent(ACTION_BOOKSHELF_CHANGED));
    }

    private static void send(Intent intent) {
        // setPackage limits delivery to receivers in this app's own package;
        // MyApplication.instance must already be set by its onCreate, or this call fails.
        MyApplication.instance.sendBroadcast(intent.setPackage(MyApplication.instance.getPackageName()));
    }
}
