/*
 * Checks under Robolectric that the application built from the manifest becomes the static
 * instance, carries company id 1 and author name "bravano" in its app info, and has created the
 * book table once its database is opened. The database is opened and closed in pairs through the
 * shared manager, so the close sits in a finally block.
 */
package com.bravano.vvportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.database.helper.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void hostStartsTheAppFromItsManifest() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.instance);
        assertEquals(1, app.appInfo.companyId);
        assertEquals("bravano", app.appInfo.authorName);

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // sqlite_master lists the schema, so one matching row means the book table exists.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{"book"})) {
            assertTrue(cursor.moveToNext());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
