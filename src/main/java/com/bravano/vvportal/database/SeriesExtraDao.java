/*
 * Looks up a series' extra text in series_extra by the series' id. It opens the shared database
 * through DatabaseManager.query and closes it in finally, or in the else branch when the cursor is
 * null. The one instance is built lazily by InstanceHolder.
 */
package com.bravano.vvportal.database;

import android.database.Cursor;

import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.entity.Series;

import java.sql.SQLException;

public final class SeriesExtraDao {

    private SeriesExtraDao() {
    }

    /**
     * The holder class loads on the first call, so INSTANCE is built once.
     */
    public static SeriesExtraDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The stored extra text of the series, or null when there is none.
     */
    public String loadExtra(Series series) throws SQLException {
        String extra = null;
        Cursor cursor = DatabaseManager.getInstance().query("series_extra", new String[]{"extra"}, "series_id = ?",
                new String[]{String.valueOf(series.id)}, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    // Only the first matching row is read; a NULL extra column gives null.
                    extra = cursor.getString(0);
                }
                cursor.close();
            } catch (Exception e) {
                // The cause is kept inside the SQLException.
                throw new SQLException("fail to get series extra", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return extra;
    }

    private static class InstanceHolder {
        private static final SeriesExtraDao INSTANCE = new SeriesExtraDao();
    }
}
