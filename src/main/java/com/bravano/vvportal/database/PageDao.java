/*
 * Reads and writes page-level rows through the shared DatabaseManager: user_data for bookmarks and
 * annotations, page for encryption info and states, and book joined with read_record for progress.
 * Each read opens the database through query or rawQuery and balances that with closeDatabase, in
 * finally or in the else branch when no cursor came back. Errors while reading rows are rethrown
 * as java.sql.SQLException with the cause kept. Page writes go through DatabaseManager.update,
 * which closes after itself. One instance exists, built lazily in InstanceHolder.
 */
package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.entity.UserData;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Page-level data: a member's bookmarks and annotations, each page's encryption info and states,
 * and reading progress.
 */
public final class PageDao {
    /** user_data.type of a bookmark; PdfLoadTask asks for it with type 1. */
    private static final int TYPE_BOOKMARK = 1;
    /** user_data.type of an annotation; PdfLoadTask asks for it with type 0. */
    private static final int TYPE_ANNOTATION = 0;

    /**
     * Private, so getInstance is the only way in.
     */
    private PageDao() {
    }

    /**
     * The holder class loads on the first call, so the JVM builds INSTANCE once without any
     * locking here.
     */
    public static PageDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public ArrayList<UserData> getBookmarks(int bookId, int memberId) throws SQLException {
        return loadUserData(bookId, memberId, TYPE_BOOKMARK);
    }

    public ArrayList<UserData> getAnnotations(int bookId, int memberId) throws SQLException {
        return loadUserData(bookId, memberId, TYPE_ANNOTATION);
    }

    /**
     * Rows come back sorted by page_no ascending; no match or a null cursor gives an empty list
     * rather than null.
     */
    private ArrayList<UserData> loadUserData(int bookId, int memberId, int type) throws SQLException {
        ArrayList<UserData> list = new ArrayList<>();
        String selection = "book_id = ? AND member_id = ? AND type = ?";
        String[] selectionArgs = {String.valueOf(bookId), String.valueOf(memberId), String.valueOf(type)};

        Cursor cursor = DatabaseManager.getInstance().query("user_data", new String[]{"page_no", "content"}, selection, selectionArgs, null, null, "page_no");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Indexes 0 and 1 follow the projection order, page_no then content.
                    list.add(new UserData(cursor.getInt(0), cursor.getString(1)));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get user data", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * {creator id, level} of the page, or null when the page has no row.
     */
    public Long[] getPageEncryptInfo(int bookId, int pageNo) throws SQLException {
        Long[] info = null;
        Cursor cursor = DatabaseManager.getInstance().query("page", new String[]{"creator_id", "level"}, "book_id = ? AND page_no = ?",
                new String[]{String.valueOf(bookId), String.valueOf(pageNo)}, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    // Only the first matching row is read; both INTEGER columns are read as long.
                    info = new Long[]{cursor.getLong(0), cursor.getLong(1)};
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get page encrypt info", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return info;
    }

    public void resetPageState(int bookId, int pageNo) throws SQLException {
        updatePage(bookId, pageNo, "state", 0);
    }

    public void setPageLockState(int bookId, int pageNo, int lockState) throws SQLException {
        updatePage(bookId, pageNo, "lock_state", lockState);
    }

    /**
     * Writes one column of every page row for that book and page; when no row matches, the update
     * changes nothing and reports no error.
     */
    private void updatePage(int bookId, int pageNo, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        DatabaseManager.getInstance().update("page", values, "book_id = ? AND page_no = ?",
                new String[]{String.valueOf(bookId), String.valueOf(pageNo)});
    }

    /**
     * {Integer last page, Float last page / page count}; the last page is 1 without a read record.
     */
    public Object[] loadBookProgress(int contentId, int memberId) throws SQLException {
        return loadProgress(contentId, memberId, 1);
    }

    /**
     * As loadBookProgress, but the last page is 0 without a read record.
     */
    public Object[] loadProgressWithRate(int contentId, int memberId) throws SQLException {
        return loadProgress(contentId, memberId, 0);
    }

    /**
     * The LEFT JOIN keeps the book row when the member has no read_record, leaving last_page_no
     * NULL so defaultPage stands; with no book row at all pageCount stays 0. Only the first joined
     * row is read.
     */
    private Object[] loadProgress(int contentId, int memberId, int defaultPage) throws SQLException {
        int lastPageNo = defaultPage;
        int pageCount = 0;
        String sql = "SELECT b.book_page, r.last_page_no FROM book AS b LEFT JOIN read_record AS r"
                + " ON r.book_id = b.book_id AND r.member_id = ? WHERE b.book_id = ?";

        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql, new String[]{String.valueOf(memberId), String.valueOf(contentId)});

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    pageCount = cursor.getInt(0);
                    // isNull tells a missing record apart from a stored page, so the default
                    // survives only in that case.
                    if (!cursor.isNull(1)) {
                        lastPageNo = cursor.getInt(1);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get book progress", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        // Guards against division by zero. Example: book_page 200 and last_page_no 50 give {50,
        // 0.25f}; with no record, loadBookProgress gives {1, 0.005f} and loadProgressWithRate
        // gives {0, 0f}.
        float rate = pageCount > 0 ? (float) lastPageNo / pageCount : 0f;
        return new Object[]{lastPageNo, rate};
    }

    private static class InstanceHolder {
        private static final PageDao INSTANCE = new PageDao();
    }
}
