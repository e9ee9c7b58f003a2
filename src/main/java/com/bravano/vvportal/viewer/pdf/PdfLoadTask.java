/*
 * Loads a book record and, when asked and a member is logged in, that member's bookmarks or
 * annotations off the main thread, then hands both to a listener in onPostExecute. The result is
 * kept in fields, and setListener replays it at once when the task has already finished, so a
 * listener attached late still receives it. Database errors are swallowed, leaving null values in
 * the delivered result.
 */
package com.bravano.vvportal.viewer.pdf;

import android.os.AsyncTask;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.data.UserDataHelper;
import com.bravano.vvportal.database.ContentDao;
import com.bravano.vvportal.database.PageDao;
import com.bravano.vvportal.entity.BookRecord;

import java.sql.SQLException;
import java.util.ArrayList;

public class PdfLoadTask extends AsyncTask<Void, Void, Object[]> {
    private int bookId;
    /**
     * 1 loads bookmarks, 0 annotations; any other value loads neither.
     */
    private int type;
    private boolean withUserData;

    public interface LoadListener {
        void onLoaded(BookRecord document, Object list, int type, boolean withUserData);
    }

    /**
     * May be null; a result that arrives with no listener is held until setListener supplies one.
     */
    LoadListener listener;

    public PdfLoadTask(LoadListener listener, int bookId, int type, boolean withUserData) {
        this.listener = listener;
        this.bookId = bookId;
        this.type = type;
        this.withUserData = withUserData;
    }

    BookRecord document;
    Object list;
    /**
     * Set in handleResult; from then on setListener delivers the stored result immediately.
     */
    private boolean resultReady;

    private void notifyListener() {
        if (listener != null) {
            listener.onLoaded(document, list, type, withUserData);
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
        if (resultReady) {
            notifyListener();
        }
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        return queryData();
    }

    /**
     * Always returns a two-element array; after an SQLException it holds whatever was loaded
     * before the error. The list stays null when user data is not requested or no member is logged
     * in.
     */
    protected Object[] queryData() {
        BookRecord document = null;
        ArrayList list = null;

        try {
            // 获取书籍信息
            document = ContentDao.getInstance().getBookWithPayment(bookId);

            // 获取书签笔记
            if (withUserData) {
                if (MyApplication.instance.member != null) {
                    // Runs before the bookmark or annotation query for the same book.
                    UserDataHelper.prepareBook(bookId);
                    if (type == 1) {
                        list = PageDao.getInstance().getBookmarks(bookId, MyApplication.instance.member.id);
                    } else if (type == 0) {
                        list = PageDao.getInstance().getAnnotations(bookId, MyApplication.instance.member.id);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new Object[]{document, list};
    }

    @Override
    protected void onPostExecute(Object[] result) {
        handleResult(result);
    }

    /**
     * A null or wrongly sized result leaves earlier values in place, but the listener is still
     * notified.
     */
    protected void handleResult(Object[] result) {
        resultReady = true;
        if (result != null && result.length == 2) {
            document = (BookRecord) result[0];
            list = result[1];
        }
        notifyListener();
    }
}
