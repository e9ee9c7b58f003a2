/*
 * MyApplication calls init in onCreate; until then getInstance returns null. MemberDao, PageDao
 * and SeriesExtraDao reach SQLite through this object, so a reader must call closeDatabase once
 * per query or rawQuery after it is done with the cursor, as PageDao does in finally.
 */
package com.bravano.vvportal.database.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One open database shared by nested callers: openDatabase and closeDatabase count, and the
 * database is closed when the count falls back to 0. query and rawQuery leave the close to the
 * caller; insert, update and delete close after themselves.
 */
public final class DatabaseManager {
    /**
     * Replaced on each init call.
     */
    private static DatabaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public static synchronized void init(Context context) {
        instance = new DatabaseManager(context);
    }

    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // Post-increment: only the open that lifts the count from 0 to 1 fetches the database.
        // Example: two nested readers take the count to 2; the first close leaves 1 and the
        // database open, and the second reaches 0 and closes it.
        if (openCount++ == 0) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Must pair with an earlier open; the database closes only when the count lands on 0.
        if (--openCount == 0) {
            database.close();
        }
    }

    /**
     * Not synchronized itself, but the open it makes is counted under the lock.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return openDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return openDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * finally closes even when the write throws; the returned row id is -1 when SQLite reports a
     * failure.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        try {
            return openDatabase().insert(table, nullColumnHack, values);
        } finally {
            closeDatabase();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        try {
            return openDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            closeDatabase();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        try {
            return openDatabase().delete(table, whereClause, whereArgs);
        } finally {
            closeDatabase();
        }
    }
}
