/*
 * Checks that PdfLoadTask, given book id 5, hands its listener the stored book and, only when a
 * member is signed in and user data is asked for, that member's entries of the requested type for
 * that book. Each test seeds the same rows first, runs the task to completion and reads what a
 * recording listener captured.
 */
package com.bravano.vvportal.viewer.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.entity.BookRecord;
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.UserData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PdfLoadTaskTest {

    /**
     * Keeps only the last book and list delivered and ignores the type and withUserData arguments,
     * so a second onLoaded call overwrites the first.
     */
    private static class Result implements PdfLoadTask.LoadListener {
        BookRecord book;
        Object list;

        @Override
        public void onLoaded(BookRecord document, Object list, int type, boolean withUserData) {
            this.book = document;
            this.list = list;
        }
    }

    @Before
    public void storeBookAndUserData() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL("INSERT INTO book (book_id, book_name, book_type) VALUES (5, 'Atlas', 0)");
            // Each filter has a row it must drop: member 8, book 6 and the type 0 row stay out of
            // member 7's bookmarks. Pages are inserted as 9 then 2, so the expected order 2, 9 is
            // not the insertion order.
            db.execSQL("INSERT INTO user_data (book_id, member_id, type, page_no, content) VALUES"
                    + " (5, 7, 1, 9, 'late mark'), (5, 7, 1, 2, 'early mark'), (5, 7, 0, 4, 'note'),"
                    + " (5, 8, 1, 3, 'other member'), (6, 7, 1, 1, 'other book')");
        } finally {
            // In finally so the database is closed even when an insert throws.
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // Runs the task as the program does, then delivers onPostExecute on the main looper.
    private static PdfLoadTask run(Result result, int type, boolean withUserData) throws Exception {
        PdfLoadTask task = new PdfLoadTask(result, 5, type, withUserData);
        task.execute();
        task.get();
        // The Result fields are filled only once the posted result runs on the idled main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private static List<String> pages(Object list) {
        List<String> pages = new ArrayList<>();
        // Casts without checks: list must be a non-null List of UserData, so this is used only
        // where entries are expected.
        for (Object item : (List<?>) list) {
            pages.add(((UserData) item).pageNo + ":" + ((UserData) item).content);
        }
        return pages;
    }

    @Test
    public void handsTheBookWithTheMembersBookmarksOrAnnotationsAndReplaysToALaterListener() throws Exception {
        MyApplication.instance.member = new Member(7, "key");
        Result bookmarks = new Result();
        PdfLoadTask task = run(bookmarks, 1, true);
        assertEquals("Atlas", bookmarks.book.name);
        assertEquals(List.of("2:early mark", "9:late mark"), pages(bookmarks.list));

        Result later = new Result();
        // The task has already finished, so the new listener gets the stored result at once;
        // assertSame shows these are the same book and list objects, not a reload.
        task.setListener(later);
        assertSame(bookmarks.book, later.book);
        assertSame(bookmarks.list, later.list);

        Result annotations = new Result();
        run(annotations, 0, true);
        assertEquals(List.of("4:note"), pages(annotations.list));
    }

    @Test
    public void loadsNoUserDataWhenNobodyIsSignedInOrNoneIsAsked() throws Exception {
        Result signedOut = new Result();
        // This test sets no member before this run, so the type 1 request still yields the book
        // but a null list.
        run(signedOut, 1, true);
        assertEquals("Atlas", signedOut.book.name);
        assertNull(signedOut.list);

        MyApplication.instance.member = new Member(7, "key");
        Result notAsked = new Result();
        run(notAsked, 1, false);
        assertEquals("Atlas", notAsked.book.name);
        assertNull(notAsked.list);
    }
}
