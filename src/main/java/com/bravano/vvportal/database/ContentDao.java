/*
 * Keeps the app's local SQLite copy of content and per-member data in step with incoming entities
 * and rebuilds entities from it. Covered tables include books, series, web urls, service items,
 * channels, categories, bookshelf rows, read records, messages, praise marks and search words.
 * Content type 1 selects book tables and any other type selects series tables. Savers map entities
 * to ContentValues through reusable helpers, and book and series saves skip rows whose stored
 * update_time is newer. Loaders nest: channels load their series, series load books or web urls,
 * and books pull pay status, reading progress and pay info from other DAOs and managers. Most
 * member-scoped methods read MyApplication.instance.member and do nothing, or return defaults,
 * when it is null.
 */
package com.bravano.vvportal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.broadcast.BookshelfBroadcast;
import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.entity.BookRecord;
import com.bravano.vvportal.entity.BookshelfItem;
import com.bravano.vvportal.entity.BookshelfItemInfo;
import com.bravano.vvportal.entity.Category;
import com.bravano.vvportal.entity.CategoryChild;
import com.bravano.vvportal.entity.Channel;
import com.bravano.vvportal.entity.Goods;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.entity.PayInfo;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.entity.WebUrl;
import com.bravano.vvportal.statistic.StatisticHelper;
import com.bravano.vvportal.util.ContentTypeUtil;
import com.bravano.vvportal.util.manager.ContentSyncWorker;
import com.bravano.vvportal.util.manager.PayInfoManager;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Has no instance fields; all state lives in the database and in MyApplication.instance, so the
 * single shared instance carries nothing between calls.
 */
public final class ContentDao {

    /**
     * Clears the passed ContentValues and fills it from the record, returning the same object so
     * batch callers can reuse one instance per loop. book_intro is put only when non-empty, so an
     * update carrying an empty intro leaves the stored intro in place rather than blanking it.
     */
    private ContentValues bookToValues(ContentValues contentValues, BookRecord bookRecord) {
        contentValues.clear();

        contentValues.put("book_id", bookRecord.id);
        contentValues.put("book_identifier", bookRecord.identifier);
        contentValues.put("book_company_id", bookRecord.companyId);
        contentValues.put("book_company_identifier", bookRecord.companyIdentifier);
        contentValues.put("book_page", bookRecord.pageCount);
        contentValues.put("book_name", bookRecord.name);
        contentValues.put("book_author", bookRecord.author);
        contentValues.put("book_copyright", bookRecord.copyright);
        contentValues.put("book_charge", bookRecord.charge);
        contentValues.put("book_current_price", bookRecord.currentPrice);
        contentValues.put("book_original_price", bookRecord.originalPrice);
        contentValues.put("book_cover", bookRecord.cover);
        contentValues.put("update_time", bookRecord.updateTime);
        contentValues.put("book_view_type", bookRecord.viewType);
        if (!TextUtils.isEmpty(bookRecord.intro)) {
            contentValues.put("book_intro", bookRecord.intro);
        }

        contentValues.put("discount_start", bookRecord.discountStart);
        contentValues.put("discount_end", bookRecord.discountEnd);
        contentValues.put("discount_price", bookRecord.discountPrice);
        contentValues.put("book_trial_page", bookRecord.trialPage);
        contentValues.put("book_type", bookRecord.bookType);
        contentValues.put("book_valid_period", bookRecord.validPeriod);

        return contentValues;
    }

    /**
     * Private so that the only instance is the one built by InstanceHolder.
     */
    private ContentDao() {

    }

    /**
     * The JVM initializes InstanceHolder once, on its first access here, so the DAO is created
     * lazily and exactly once.
     */
    public static ContentDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Upserts one book. It first checks for a stored row, then compares update times, and only
     * writes when the incoming record is not older. For example, stored 200 and incoming 150 skips
     * the update, while stored 150 and incoming 150 writes it because equal times still pass.
     */
    public void saveBook(BookRecord bookRecord) throws SQLException {
        ContentValues contentValues = new ContentValues();

        bookToValues(contentValues, bookRecord);

        // With type 1 and getBook false this is only a book_id lookup in the book table; it does
        // not look at series membership.
        boolean isBookExist = isContentExist(1, bookRecord.id, false);
        if (isBookExist) {
            // 数据库中的id存在 更新数据
            String[] whereArgs = {String.valueOf(bookRecord.id)};
            // Read as a separate query; loadUpdateTime yields 0 when no row is found, which would
            // let any incoming time win.
            long updateTime = loadUpdateTime(1, bookRecord.id);
            if (updateTime <= bookRecord.updateTime) {
                DatabaseManager.getInstance().update("book", contentValues, "book_id = ?", whereArgs);
            }
        } else {
            // 数据库中id不存在 插入数据
            DatabaseManager.getInstance().insert("book", "book_id", contentValues);
        }
    }

    /**
     * Clears and fills the values for one series. intro, url, thumb, cover and channel cover are
     * put only when non-empty, whatever forced is. With forced false series_book_id is always put,
     * so an empty or null bookIds overwrites the stored list on update.
     */
    private ContentValues seriesToValues(ContentValues contentValues, Series series, boolean forced) {
        contentValues.clear();

        contentValues.put("series_id", series.id);
        contentValues.put("series_identifier", series.identifier);
        contentValues.put("series_company_id", series.companyId);
        contentValues.put("series_company_identifier", series.companyIdentifier);
        contentValues.put("series_name", series.name);
        contentValues.put("series_type", series.seriesType);
        contentValues.put("series_sell_status", series.sellStatus);
        contentValues.put("series_current_price", series.currentPrice);
        contentValues.put("series_original_price", series.originalPrice);
        contentValues.put("series_valid_period", series.validPeriod);
        contentValues.put("series_page_id", series.pageId);
        if (!TextUtils.isEmpty(series.intro)) { contentValues.put("series_intro", series.intro); }
        // Reads as: write the book list unless forced is set and the incoming list is empty.
        if (!forced || !TextUtils.isEmpty(series.bookIds)) {
            contentValues.put("series_book_id", series.bookIds);
        }
        if (!TextUtils.isEmpty(series.url)) { contentValues.put("series_url", series.url); }
        if (!TextUtils.isEmpty(series.thumb)) { contentValues.put("series_thumb", series.thumb); }
        if (!TextUtils.isEmpty(series.cover)) { contentValues.put("series_cover", series.cover); }
        if (!TextUtils.isEmpty(series.channelCover)) { contentValues.put("series_channel_cover", series.channelCover); }

        // update_time is always written, so a stored row takes the incoming time even when
        // optional columns were skipped.
        contentValues.put("update_time", series.updateTime);

        return contentValues;
    }

    /**
     * Non-forced save: the incoming series_book_id replaces the stored one, even when it is empty.
     */
    public void saveSeries(Series data) throws SQLException {
        saveSeriesForced(data, false);
    }

    /**
     * The insert branch is taken only when no series row is stored; forced only keeps a stored
     * series_book_id when the incoming list is empty (see seriesToValues).
     */
    public void saveSeriesForced(Series series, boolean forced) throws SQLException {
        // Fresh ContentValues per call; seriesToValues clears it anyway.
        ContentValues contentValues = new ContentValues();

        seriesToValues(contentValues, series, forced);

        boolean isSeriesExist = isContentExist(2, series.id, false);
        // checkSeriesAddCount runs before the row update so that it still sees the old
        // series_book_id and can count newly added books; it runs even when the update below is
        // then skipped for an older update_time.
        if (isSeriesExist) {
            // 数据库中的id存在 更新数据
            checkSeriesAddCount(series.id, series.bookIds);
            String[] whereArgs = {String.valueOf(series.id)};
            long updateTime = loadUpdateTime(2, series.id);
            // Same time rule as saveBook: the row is written only when the stored update_time is
            // not newer than the incoming one.
            if (updateTime <= series.updateTime) {
                DatabaseManager.getInstance().update("series", contentValues, "series_id = ?", whereArgs);
            }
        } else {
            // 数据库中id不存在 插入数据
            DatabaseManager.getInstance().insert("series", "series_id", contentValues);
        }
    }

    /**
     * Batch version of saveBook. It opens the database once, loads every stored book id and update
     * time up front, and then updates or inserts each record on that same handle. An empty list
     * opens nothing and writes nothing.
     */
    public void saveBooks(ArrayList<BookRecord> list) throws SQLException {
        if (!list.isEmpty()) {
            ContentValues contentValues = new ContentValues();
            int size = list.size();
            // This handle stays open for the whole loop and is released by the closeDatabase in
            // finally.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // All stored book ids in one list; contains scans it linearly, so each record costs a
            // pass over every stored id.
            ArrayList<Integer> storedIds = loadIntColumn(db, "book", "book_id");
            try {
                // Maps book_id to stored update_time, read from the same table as storedIds.
                SparseArray<Long> updateTimes = loadUpdateTimes(db, 1);
                for (int i = 0; i < size; i++) {
                    BookRecord bookRecord = list.get(i);
                    // bookToValues clears the shared ContentValues first, so no column from the
                    // previous record carries over.
                    contentValues = bookToValues(contentValues, bookRecord);

                    if (storedIds.contains(bookRecord.id)) {
                        String[] whereArgs = {String.valueOf(bookRecord.id)};

                        Long updateTime = updateTimes.get(bookRecord.id);
                        // A stored row is only overwritten when its time is known and not newer.
                        // For example, stored 300 and incoming 300 is written, while stored 400
                        // and incoming 300 is skipped.
                        if (updateTime != null && updateTime <= bookRecord.updateTime) {
                            db.update("book", contentValues, "book_id = ?", whereArgs);
                        }
                    } else {
                        db.insert("book", "book_id", contentValues);
                    }
                }
            } catch (Exception e) {
                // Any failure becomes a java.sql.SQLException with the cause attached. No
                // transaction is opened here, so rows written before the failure remain.
                throw new SQLException("insert or update book list error", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Stores service items for a member. A null or empty list returns at once. Each item is
     * updated when a row with its id, the given memberId, its read type and its service type
     * exists; otherwise it goes through replaceServiceRecord. The row values carry item.memberId,
     * while the lookup and the where clauses use the memberId argument.
     */
    public void saveServices(ArrayList<ServiceItem> list, int memberId) throws SQLException {
        if (list == null || list.isEmpty()) { return; }
        ContentValues contentValues = new ContentValues();

        for (ServiceItem item : list) {
            // The same ContentValues is reused; fillServiceValues clears it before filling all
            // eight service columns.
            fillServiceValues(contentValues, item.id, item.memberId, item.title, item.date, item.content, item.url, item.readType, item.type);

            // Example: the stored row has read type -1 (unread) and the item arrives with read
            // type 1. No row matches with read type 1, so replaceServiceRecord drops the unread
            // row and inserts the read one.
            if (isServiceExist(item.id, memberId, item.readType, item.type)) {
                updateServiceForMember(contentValues, item.id, memberId, item.type);
            } else {
                replaceServiceRecord(memberId, contentValues, item.id, item.type);
            }

            // Runs for every item, whichever branch was taken, so matching web_url rows pick up
            // the item's title and content as summary.
            updateWebUrlTitle(item.id, item.type, item.title, item.content);
        }
    }

    /**
     * Public so callers can build the values that the single-row saveServices overload inserts as
     * given.
     */
    public void fillServiceValues(ContentValues contentValues, int serviceId, int memberId, String title, long date, String content, String url, int readType, int serviceType) {
        contentValues.clear();

        contentValues.put("service_id", serviceId);
        contentValues.put("service_member_id", memberId);
        contentValues.put("service_title", title);
        contentValues.put("service_date", date);
        contentValues.put("service_content", content);
        contentValues.put("service_url", url);
        contentValues.put("service_read_type", readType);
        contentValues.put("service_type", serviceType);
    }

    /**
     * Deletes only the unread copy (read type -1) of this service for the member and type, then
     * inserts the new values. Rows with other read types are left, so a read row could sit beside
     * the new insert.
     */
    public void replaceServiceRecord(int memberId, ContentValues serviceValues, int serviceId, int serviceType) throws SQLException {
        String[] whereArgs = {String.valueOf(serviceId), String.valueOf(memberId), String.valueOf(-1), String.valueOf(serviceType)};
        // The -1 in the where args is the unread read type, the same value loadServices sorts into
        // its unread list.
        DatabaseManager.getInstance().delete("service", "service_id = ? AND service_member_id = ? AND service_read_type = ? AND service_type = ?", whereArgs);
        DatabaseManager.getInstance().insert("service", "service_id", serviceValues);
    }


    /**
     * The where clause ignores service_read_type, so every read state of this id, member and type
     * is overwritten, including service_read_type itself.
     */
    public void updateServiceForMember(ContentValues serviceValues, int serviceId, int memberId, int serviceType) throws SQLException {
        String[] whereArgs = {String.valueOf(serviceId), String.valueOf(memberId), String.valueOf(serviceType)};
        DatabaseManager.getInstance().update("service", serviceValues, "service_id = ? AND service_member_id = ? AND service_type = ?", whereArgs);
    }

    /**
     * Copies a service's title and content onto web_url rows with the same service id and type. It
     * does nothing when either string is empty or when no such web_url row exists, and it never
     * inserts web_url rows.
     */
    public void updateWebUrlTitle(int serviceId, int serviceType, String title, String content) throws SQLException {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            ContentValues values = new ContentValues();
            values.put("title", title);
            values.put("summary", content);
            String[] whereArgs = {String.valueOf(serviceId), String.valueOf(serviceType)};
            if (isWebUrlExist(serviceId, serviceType)) {
                DatabaseManager.getInstance().update("web_url", values, "service_id = ? AND service_type = ?", whereArgs);
            }
        }
    }

    /**
     * Clears the values and puts only the three columns that web-url saving shares with service
     * rows.
     */
    private void serviceTitleToValues(ContentValues values, String title, String content, int serviceType) {
        values.clear();
        values.put("service_title", title);
        values.put("service_content", content);
        values.put("service_type", serviceType);
    }

    /**
     * Matches on service id and type only, so rows for every member and read type get the new
     * title, content and type.
     */
    private void updateService(SQLiteDatabase db, ContentValues values, int serviceId, int serviceType) {
        db.update("service", values, "service_id = ? AND service_type = ?", new String[]{String.valueOf(serviceId), String.valueOf(serviceType)});
    }

    /**
     * True when at least one row matches all four keys, false when none match or the query yields
     * no cursor.
     */
    public boolean isServiceExist(int id, int memberId, int readType, int serviceType) throws SQLException {
        String[] columns = { "service_id" };

        String where = "service_id = ? AND service_member_id = ? AND service_read_type = ? AND service_type = ?";
        String[] whereArgs = { String.valueOf(id), String.valueOf(memberId), String.valueOf(readType), String.valueOf(serviceType) };

        // The DatabaseManager query is paired with closeDatabase on both paths below: in finally
        // when a cursor is returned, after the block when it is null.
        Cursor cursor = DatabaseManager.getInstance().query("service", columns, where, whereArgs, null, null, null);

        if (cursor != null) {
            try {
                boolean exists = cursor.getCount() != 0;
                cursor.close();
                return exists;
            } catch (Exception e) {
                throw new SQLException("fail to service is exist", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        DatabaseManager.getInstance().closeDatabase();
        return false;
    }

    /**
     * Replaces the web urls of one series. It deletes all web_url rows for seriesId, inserts each
     * entity, and pushes each url's title and summary into the matching service rows. An empty
     * list returns before the delete, so stored urls are kept.
     */
    public void saveWebUrls(ArrayList<WebUrl> list, int seriesId) throws SQLException {
        if (!list.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = list.size();
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // Runs before the try, so the delete has already happened if an insert later fails;
            // the series then keeps only the urls inserted before the failure.
            db.delete("web_url", "series_id = ?", new String[]{String.valueOf(seriesId)});
            try {
                for (int i = 0; i < size; i++) {
                    WebUrl webUrl = list.get(i);
                    // webUrlToValues clears and refills the shared values for this url.
                    values = webUrlToValues(values, webUrl);
                    db.insert("web_url", "id", values);
                    // The same ContentValues is reused. It must go into web_url before
                    // serviceTitleToValues clears it for the service update.
                    serviceTitleToValues(values, webUrl.title, webUrl.summary, webUrl.serviceType);
                    updateService(db, values, webUrl.serviceId, webUrl.serviceType);
                }
            } catch (Exception e) {
                throw new SQLException("insert or update web url list error", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Clears the values and puts every web_url column from the entity, including up_count, so each
     * saved row starts from the server's count.
     */
    private ContentValues webUrlToValues(ContentValues values, WebUrl webUrl) {
        values.clear();
        values.put("id", webUrl.id);
        values.put("series_id", webUrl.seriesId);
        values.put("title", webUrl.title);
        values.put("summary", webUrl.summary);
        values.put("web_order", webUrl.webOrder);
        values.put("service_type", webUrl.serviceType);
        values.put("service_id", webUrl.serviceId);
        values.put("type", webUrl.type);
        values.put("item_type", webUrl.itemType);
        values.put("extend", webUrl.extend);
        values.put("web_from", webUrl.webFrom);
        values.put("url", webUrl.url);
        values.put("image_url", webUrl.imageUrl);
        values.put("up_count", webUrl.upCount);
        return values;
    }

    /**
     * Returns a two-element list for the member, ordered newest first by service_date: index 0
     * holds unread items (read type -1) and index 1 holds read items (read type 1). Both lists are
     * always added, empty when there are no rows or no cursor.
     */
    public ArrayList<ArrayList<ServiceItem>> loadServices(int memberId) throws SQLException {
        ArrayList<ArrayList<ServiceItem>> wrapper = new ArrayList<>();
        ArrayList<ServiceItem> listUnread = new ArrayList<>();
        ArrayList<ServiceItem> listRead = new ArrayList<>();

        String[] columns = { "service_id", "service_title", "service_date", "service_content",
                "service_url", "service_read_type", "service_type" };

        String selection = "service_member_id = ?";
        String[] selectionArgs = {String.valueOf(memberId)};

        Cursor cursor = DatabaseManager.getInstance().query("service", columns, selection, selectionArgs, null, null, "service_date DESC");

        if (cursor != null) {
            try {
                while(cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("service_id"));
                    String title = cursor.getString(cursor.getColumnIndex("service_title"));
                    long date = cursor.getLong(cursor.getColumnIndex("service_date"));
                    String content = cursor.getString(cursor.getColumnIndex("service_content"));
                    String url = cursor.getString(cursor.getColumnIndex("service_url"));
                    int readType = cursor.getInt(cursor.getColumnIndex("service_read_type"));
                    int serviceType = cursor.getInt(cursor.getColumnIndex("service_type"));
                    ServiceItem serviceItem = new ServiceItem(id, memberId, title, date, content, url, readType, serviceType);
                    // Rows with any other read type, for example 0, go into neither list and are
                    // dropped.
                    if (readType == -1) {
                        listUnread.add(serviceItem);
                    } else if (readType == 1) {
                        listRead.add(serviceItem);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get service list", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        wrapper.add(listUnread);
        wrapper.add(listRead);

        return wrapper;
    }

    /**
     * Channels at the given location, highest channel_order first. Both flags are false, so series
     * books come without pay status lookups or pay info; books themselves are still loaded unless
     * the channel type limits them to 0.
     */
    public ArrayList<Channel> loadChannels(int type) throws SQLException {
        ArrayList<Channel> list = new ArrayList<>();

        // The location is an int concatenated into the selection, not a bound argument.
        String selection = "channel_location = " + type;
        String orderBy = "channel_order DESC";

        Cursor cursor = DatabaseManager.getInstance().query("channel", null, selection, null, null, null, orderBy);

        if (cursor != null) {
            try {
                // The member key is passed as pwd and reaches MemberDao.getPayStatus only when a
                // price lookup is requested.
                list = channelsFromCursor(cursor, false, false, MemberDao.getInstance().getMemberKey());
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get channel data", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Full book load for one id: pay status for the signed-in member using the member key, pay
     * type and use rate from PayInfoManager, and reading progress. Returns null when the book is
     * not stored.
     */
    public BookRecord getBookWithPayment(int id) throws SQLException {
        String extraKey = MemberDao.getInstance().getMemberKey();
        return loadBook(id, true, 1, extraKey, true, true);
    }

    /**
     * Column-only load: category stays 1, lastPageNo 1, readRate 1, and payType and useRate 0.
     * Returns null when no row exists.
     */
    public BookRecord getBookById(int id) throws SQLException {
        return loadBook(id, false, 1, null, false, false);
    }

    /**
     * Adds a book (type 1) to the signed-in member's shelf and returns the insert result. Returns
     * -1 when no member is signed in or the book is already shelved. Unlike
     * insertBookShelfIfAbsent it sends no broadcasts and records no statistic.
     */
    public long addBookToShelf(int id) throws SQLException {
        if (MyApplication.instance.member != null) {
            int inBookshelf = isInBookshelf(id, 1, MyApplication.instance.member.id);
            if (inBookshelf == 0) {
                return insertBookShelf(MyApplication.instance.member.id, id, 1);
            }
        }
        return -1L;
    }

    /**
     * Rewrites the series book list and the shelf's new-book count, then asks ContentSyncWorker to
     * sync the given books. Without a signed-in member updateSeriesAndShelf writes nothing, but
     * the sync call still runs.
     */
    public void addToBookshelf(int seriesId, String seriesIdentify, String seriesThumb, String bookId, int addCount, ArrayList<Integer> bookList) throws SQLException {
        ContentDao.getInstance().updateSeriesAndShelf(seriesThumb, addCount, seriesId, bookId);
        ContentSyncWorker.syncSeriesBooks(bookList, seriesId, seriesIdentify);
    }

    /**
     * Inserts a shelf row only when the item is not already shelved and none of member, id or type
     * is -1; otherwise index stays -1 and -1 is returned.
     */
    public long insertBookShelfIfAbsent(int memberId, int id, int type) throws SQLException {
        long index = -1;
        int inBookshelf = isInBookshelf(id, type, memberId);
        if ((inBookshelf == 0) && memberId != -1 && id != -1 && type != -1) {
            index = insertBookShelf(memberId, id, type);
        }
        // Side effects follow only a real insert: a book-added broadcast for type 1 or a
        // series-added broadcast for any other type, a general shelf-changed broadcast, and a
        // collect statistic with the app's company id.
        if (index != -1) {
            if (type == 1) {
                BookshelfBroadcast.sendBookAdded(id);
            } else {
                BookshelfBroadcast.sendSeriesAdded(id);
            }
            BookshelfBroadcast.sendBookshelfChanged();
            StatisticHelper.recordCollect(id, MyApplication.instance.appInfo.companyId, type);
        }
        return index;
    }

    /**
     * Returns 1 when a shelf row exists for the member, id and type, and 0 otherwise, including
     * when the query gives no cursor; callers compare it with 0.
     */
    public int isInBookshelf(int id, int type, int memberId) throws SQLException {
        String selection = " member_id = " + memberId + " and id = "  + id + " and type = " + type;

        Cursor cursor = DatabaseManager.getInstance().query("book_shelf", new String[] {"id"}, selection, null, null, null, null);

        if (cursor != null) {
            try {
                boolean inBookshelf = cursor.getCount() != 0;
                cursor.close();
                return inBookshelf ? 1 : 0;
            } catch (Exception e) {
                throw new SQLException("fail to check coll", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        DatabaseManager.getInstance().closeDatabase();

        return 0;
    }

    /**
     * Keeps one read_record row per member and book: the old row is deleted and a new one inserted
     * with the page and the current time. Without a signed-in member nothing happens.
     */
    public void updateReadRecord(int bookId, int pageNo) throws SQLException {
        if (MyApplication.instance.member != null) {
            ContentValues values = new ContentValues();
            values.put("member_id", MyApplication.instance.member.id);
            values.put("book_id", bookId);
            values.put("last_page_no", pageNo);
            values.put("last_read_time", System.currentTimeMillis());

            String selection = "book_id = ? and member_id = ?";
            String[] selectionArgs = new String[] { String.valueOf(bookId), String.valueOf(MyApplication.instance.member.id) };
            DatabaseManager.getInstance().delete("read_record", selection, selectionArgs);
            DatabaseManager.getInstance().insert("read_record", "book_id", values);
        }
    }

    /**
     * Deletes every read record of the signed-in member; does nothing without one.
     */
    public void clearReadRecords() throws SQLException {
        if (MyApplication.instance.member != null) {
            String[] whereArgs = { String.valueOf(MyApplication.instance.member.id) };
            DatabaseManager.getInstance().delete("read_record", "member_id = ?", whereArgs);
        }
    }

    /**
     * One delete per book id, each scoped to the signed-in member; nothing happens without a
     * member.
     */
    public void deleteReadRecords(ArrayList<Integer> list) throws SQLException {
        if (MyApplication.instance.member != null) {
            for (Integer id : list) {
                String selection = "book_id = ? and member_id = ?";
                String[] selectionArgs = new String[] { String.valueOf(id), String.valueOf(MyApplication.instance.member.id) };
                DatabaseManager.getInstance().delete("read_record", selection, selectionArgs);
            }
        }
    }

    /**
     * The clause fixes type = 1, so only book rows are removed; a series entry in the list whose
     * goods id matches a shelved series leaves that series row untouched.
     */
    public void deleteBookShelfItems(ArrayList<BookshelfItem> list) throws SQLException {
        if (MyApplication.instance.member != null) {
            for (BookshelfItem item : list) {
                DatabaseManager.getInstance().delete("book_shelf", "member_id = " + MyApplication.instance.member.id + " and id = " + item.goods.id + " and type = 1", null);
            }
        }
    }

    /**
     * Sets item_add_book_count back to 0 on the member's series shelf row (type 2), the counter
     * that updateSeriesAndShelf raises when new books arrive.
     */
    public void resetShelfItemCount(int id) throws SQLException {
        if (MyApplication.instance.member != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("item_add_book_count", 0);
            DatabaseManager.getInstance().update("book_shelf", contentValues, "member_id = " + MyApplication.instance.member.id + " and type = 2 and id = " + id, null);
        }
    }

    /**
     * Categories in ascending category_order, each with its children from a separate query. A
     * category is skipped only when it has zero books and no children; for example, bookCount 0
     * with 2 children is kept.
     */
    public ArrayList<Category> loadCategories() throws SQLException {
        ArrayList<Category> list = new ArrayList<>();

        String orderBy = "category_order";

        Cursor cursor = DatabaseManager.getInstance().query("category", null, null, null, null, null, orderBy);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int categoryId = cursor.getInt(cursor.getColumnIndex("category_id"));
                    int bookCount = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
                    int categoryOrder = cursor.getInt(cursor.getColumnIndex("category_order"));
                    int openBookCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));
                    String coverUrl = cursor.getString(cursor.getColumnIndex("category_cover_url"));
                    // Called inside the loop, so each category row costs one extra category_child
                    // query.
                    ArrayList<CategoryChild> children = loadCategoryChildren(categoryId);

                    if (bookCount == 0 && children.isEmpty()) {
                        continue;
                    }

                    list.add(new Category(categoryId, categoryName, bookCount, children, categoryOrder, openBookCount, coverUrl));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get categories", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Removes every child of one parent; saveCategoryChildren upserts without removing, so this is
     * how stale children are dropped.
     */
    public void deleteCategoryChildren(int parentId) throws SQLException {
        String whereClause = "category_parent_id = ?";
        String [] whereArgs = { String.valueOf(parentId) };

        DatabaseManager.getInstance().delete("category_child", whereClause, whereArgs);
    }

    /**
     * Children of one category in ascending category_order; empty when there are none or no cursor
     * is returned.
     */
    private ArrayList<CategoryChild> loadCategoryChildren(int categoryId) throws SQLException {
        ArrayList<CategoryChild> list = new ArrayList<>();

        String selection = "category_parent_id = " + categoryId;
        String orderBy = "category_order";

        Cursor cursor = DatabaseManager.getInstance().query("category_child", null, selection, null, null, null, orderBy);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int categoryChildId = cursor.getInt(cursor.getColumnIndex("category_child_id"));
                    int categoryParentId = cursor.getInt(cursor.getColumnIndex("category_parent_id"));
                    int categoryOrder = cursor.getInt(cursor.getColumnIndex("category_order"));
                    String categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
                    int categoryBookCount = cursor.getInt(cursor.getColumnIndex("category_book_count"));
                    int openBookCount = cursor.getInt(cursor.getColumnIndex("category_open_book_count"));
                    list.add(new CategoryChild(categoryChildId, categoryParentId, categoryName, categoryBookCount, categoryOrder, openBookCount));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get child list", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Upserts children by category_child_id on one open handle. category_parent_id is set from the
     * categoryId argument, not from the child entity. Stored children missing from the list are
     * not removed, and an empty list does nothing.
     */
    public void saveCategoryChildren(ArrayList<CategoryChild> childList, int categoryId) throws SQLException {
        if (!childList.isEmpty())  {
            ContentValues contentValues = new ContentValues();

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            // Ids of all children of every category, so a child id already stored under another
            // parent is updated and moved to this parent.
            ArrayList<Integer> storedIds = loadIntColumn(db, "category_child", "category_child_id");
            try {
                for (int j = 0; j < childList.size(); j++) {
                    CategoryChild child = childList.get(j);

                    contentValues.clear();

                    contentValues.put("category_child_id", child.id);
                    contentValues.put("category_parent_id", categoryId);
                    contentValues.put("category_name", child.name);
                    contentValues.put("category_book_count", child.bookCount);
                    contentValues.put("category_order", child.order);
                    contentValues.put("category_open_book_count", child.openBookCount);

                    if (storedIds.contains(child.id)) {
                        // 数据库中的id存在 更新数据
                        db.update("category_child", contentValues, "category_child_id = " + child.id, null);
                    } else {
                        // 数据库中id不存在 插入数据
                        db.insert("category_child", "category_child_id", contentValues);
                    }
                }
            } catch (Exception e) {
                throw new SQLException("put category children list error", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Wipes the category table and inserts the given list. An empty list skips everything, so the
     * stored categories stay; children live in their own table and are not touched.
     */
    public void saveCategories(ArrayList<Category> categoryList) throws SQLException {
        if (!categoryList.isEmpty()) {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            try {
                // The delete runs inside the try, so a failing insert leaves only the categories
                // written so far.
                db.delete("category", "1 = 1", null);

                ContentValues contentValues = new ContentValues();

                for (int i = 0; i < categoryList.size(); i++) {
                    Category category = categoryList.get(i);

                    contentValues.clear();

                    contentValues.put("category_id", category.id);
                    contentValues.put("category_name", category.name);
                    contentValues.put("category_book_count", category.bookCount);
                    contentValues.put("category_order", category.order);
                    contentValues.put("category_open_book_count", category.openBookCount);
                    contentValues.put("category_cover_url", category.coverUrl);

                    // 数据库中id不存在 插入数据
                    db.insert("category", "category_id", contentValues);
                }
            } catch (Exception e) {
                throw new SQLException("fail to put index list", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * The id may belong to a top-level category or a child. If it matches neither table, both
     * updates change zero rows and nothing else happens.
     */
    public void updateCategoryOpenBookCount(int id, int openBookCount) throws SQLException {
        ContentValues contentValues = new ContentValues();
        contentValues.put("category_open_book_count", openBookCount);

        int categoryItemUpdateCount = DatabaseManager.getInstance().update("category", contentValues, "category_id = ?", new String[]{String.valueOf(id)});

        // category_child is written only when no category row was updated (0), as for a child's id.
        if (categoryItemUpdateCount == 0) {
            DatabaseManager.getInstance().update("category_child", contentValues, "category_child_id = " + id, null);
        }
    }

    /**
     * Checks that a book (type 1) or series (any other type) row exists. With getBook, a stored
     * series counts as present only when every id in its series_book_id has a book row. For
     * example, "3,7" with book 7 missing gives false.
     */
    public boolean isContentExist(int type, int id, boolean getBook) throws SQLException {
        String tableName;
        String colName;

        if (type == 1) {
            tableName = "book";
            colName = "book_id";
        } else {
            tableName = "series";
            colName = "series_id";
        }

        boolean exists = isIdExists(tableName, colName, id);
        if (type == 2 && exists && getBook) {
            String seriesBookId = getSeriesBookId(id);
            // A non-numeric id throws NumberFormatException, which is printed, and the method
            // returns exists as it stood when the parse failed.
            try {
                if (!TextUtils.isEmpty(seriesBookId)) {
                    // Empty tokens, such as from "3,,7", are skipped.
                    for (String s : seriesBookId.split(",")) {
                        if (!TextUtils.isEmpty(s)) {
                            boolean isBookContentExist = isContentExist(1, Integer.parseInt(s), false);
                            if (!isBookContentExist) {
                                exists = false;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return exists;
    }

    /**
     * Returns "" when no series row matches; if several rows match, the value from the last one
     * wins.
     */
    public String getSeriesBookId(int seriesId) throws SQLException {
        String seriesBookId = "";

        String selection = "series_id = " + seriesId;

        Cursor cursor = DatabaseManager.getInstance().query("series", new String[] { "series_book_id" }, selection, null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    seriesBookId = cursor.getString(cursor.getColumnIndex("series_book_id"));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get series book id", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return seriesBookId;
    }

    /**
     * Applies shelf info to stored books and series. Books get name, cover, author and valid
     * period, and series get name, valid period and, when non-empty, thumb. When the content, or
     * for a series any of its books, is missing locally, ContentSyncWorker is asked to fetch it
     * and the row update is skipped.
     */
    public void updateBooksAndSeries(ArrayList<BookshelfItemInfo> list) throws SQLException {
        ContentValues values = new ContentValues();
        for (BookshelfItemInfo item : list) {
            // One ContentValues is reused, so it must be cleared before each item.
            values.clear();
            String table;
            String whereClause;

            if (item.type == 1) {
                table = "book";
                whereClause = "book_id = " + item.id;
                values.put("book_id", item.id);
                values.put("book_name", item.name);
                values.put("book_cover", item.cover);
                values.put("book_author", item.author);
                values.put("book_valid_period", item.validPeriod);
            } else {
                table = "series";
                whereClause = "series_id = " + item.id;
                values.put("series_name", item.name);
                values.put("series_valid_period", item.validPeriod);
                if (!TextUtils.isEmpty(item.cover)) {
                    values.put("series_thumb", item.cover);
                }
            }

            // getBook true means a series with a missing book counts as absent and is re-synced
            // rather than updated.
            boolean isContentExist = isContentExist(item.type, item.id, true);
            if (!isContentExist) {
                ContentSyncWorker.syncContent(item.id, item.type, item.companyId, item.companyIdentifier, item.identifier, null);
                continue;
            }

            DatabaseManager.getInstance().update(table, values, whereClause, null);
        }
    }

    /**
     * Deletes every search record of the signed-in member; nothing happens without one.
     */
    public void clearSearchHistory() throws SQLException {
        if (MyApplication.instance.member != null) {
            DatabaseManager.getInstance().delete("search_record", " member_id = " + MyApplication.instance.member.id, null);
        }
    }

    /**
     * Replaces all channels at one location. Old rows are deleted first, so an empty list clears
     * the location; the early return still runs the finally block, which closes the database.
     */
    public void saveChannels(ArrayList<Channel> list, int type) throws SQLException {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            String whereClause = "channel_location = " + type;
            db.delete("channel", whereClause, null);

            if (list.isEmpty()) { return; }

            ContentValues contentValues = new ContentValues();

            for (Channel channel : list) {
                // replaceChannelCovers clears and reuses contentValues for cover rows; this works
                // only because channelToValues clears and refills it at the top of each pass.
                contentValues = channelToValues(contentValues, channel);
                db.insert("channel", "channel_id", contentValues);
                replaceChannelCovers(db, contentValues, channel.id, channel.covers);
            }

        } catch (Exception e) {
            throw new SQLException("fail to put channel list", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Clears and fills every channel column. The series id string is stored as given and parsed
     * only when channels are loaded.
     */
    private ContentValues channelToValues(ContentValues contentValues, Channel channel) {
        contentValues.clear();
        contentValues.put("channel_id", channel.id);
        contentValues.put("channel_name", channel.name);
        contentValues.put("channel_show_type", channel.showType);
        contentValues.put("channel_show_in_client", channel.showInClient);
        contentValues.put("channel_type", channel.type);
        contentValues.put("channel_order", channel.order);
        contentValues.put("channel_series_id", channel.seriesIds);
        contentValues.put("channel_location", channel.location);
        contentValues.put("channel_identifier", channel.identifier);
        contentValues.put("channel_page_line_count", channel.pageLineCount);
        contentValues.put("channel_top_split_phone", channel.topSplitPhone);
        contentValues.put("channel_top_split_pad", channel.topSplitPad);
        contentValues.put("channel_top_split_pad_land", channel.topSplitPadLand);
        contentValues.put("channel_inside_split", channel.insideSplit);
        contentValues.put("channel_second_name", channel.secondName);
        return contentValues;
    }

    /**
     * Deletes the channel's cover rows and inserts one row per cover, with cover_order set to the
     * list index. loadChannelCovers sorts by that column, so the order survives a round trip:
     * covers [a, b] are stored with orders 0 and 1.
     */
    private void replaceChannelCovers(SQLiteDatabase db, ContentValues contentValues, int channelId, ArrayList<String> covers) {
        db.delete("channel_cover", "channel_id = " + channelId, null);
        for (int i = 0; i < covers.size(); i++) {
            String cover = covers.get(i);
            contentValues.clear();
            contentValues.put("channel_id", channelId);
            contentValues.put("series_channel_cover", cover);
            contentValues.put("cover_order", i);
            db.insert("channel_cover", "channel_id", contentValues);
        }
    }

    /**
     * Like loadChannels, but both flags are true. needBook turns on member pay status lookups for
     * series and books, and the second flag reaches bookFromCursor as needBookCover, which fetches
     * pay type and use rate.
     */
    public ArrayList<Channel> loadChannelsWithCovers(int location) throws SQLException {
        ArrayList<Channel> channels = new ArrayList<>();

        String selection = "channel_location = " + location;
        String orderBy = "channel_order DESC";

        Cursor cursor = DatabaseManager.getInstance().query("channel", null, selection, null, null, null, orderBy);

        if (cursor != null) {
            try {
                channels = channelsFromCursor(cursor, true, true, MemberDao.getInstance().getMemberKey());
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get channel data", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return channels;
    }

    /**
     * Builds one Channel per cursor row whose channel_series_id is non-empty; rows without series
     * are skipped. Each kept channel runs a series query through loadSeriesList and a cover query
     * through loadChannelCovers.
     */
    private ArrayList<Channel> channelsFromCursor(Cursor cursor, boolean needBook, boolean needChannelCover, String pwd) throws SQLException {
        ArrayList<Channel> channels = new ArrayList<>();
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("channel_id"));
            String name = cursor.getString(cursor.getColumnIndex("channel_name"));
            int type = cursor.getInt(cursor.getColumnIndex("channel_type"));
            int bookCount = -1;
            // Channel type sets how many books each series loads: types 1 to 3 load none (0), type
            // 4 loads at most 8, and any other type loads all (-1). For example, a type-4 channel
            // over a 12-book series gets the first 8 in series_book_id order.
            switch (type) {
                case 1:
                case 2:
                case 3:
                    bookCount = 0;
                    break;
                case 4:
                    bookCount = 8;
                    break;
                default:
                    break;
            }
            int order = cursor.getInt(cursor.getColumnIndex("channel_order"));
            String seriesStr = cursor.getString(cursor.getColumnIndex("channel_series_id"));
            int location = cursor.getInt(cursor.getColumnIndex("channel_location"));
            int showType = cursor.getInt(cursor.getColumnIndex("channel_show_type"));
            int showInClient = cursor.getInt(cursor.getColumnIndex("channel_show_in_client"));
            String identifier = cursor.getString(cursor.getColumnIndex("channel_identifier"));
            int pageLineCount = cursor.getInt(cursor.getColumnIndex("channel_page_line_count"));
            int topSplitPhone = cursor.getInt(cursor.getColumnIndex("channel_top_split_phone"));
            int topSplitPad = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad"));
            int topSplitPadLand = cursor.getInt(cursor.getColumnIndex("channel_top_split_pad_land"));
            int insideSplit = cursor.getInt(cursor.getColumnIndex("channel_inside_split"));
            String secondName = cursor.getString(cursor.getColumnIndex("channel_second_name"));
            if (!TextUtils.isEmpty(seriesStr)) {
                // Covers are loaded whatever needChannelCover says; that flag only controls pay
                // info for books.
                ArrayList<Series> seriesList = loadSeriesList(seriesStr, needBook, pwd, needChannelCover, bookCount);
                ArrayList<String> covers = loadChannelCovers(id);
                channels.add(new Channel(id, type, pageLineCount, name, showType, order, showInClient, identifier, seriesStr, location, seriesList, covers,
                        topSplitPhone, topSplitPad, topSplitPadLand, insideSplit, secondName));
            }
        }
        return channels;
    }

    /**
     * Loads the series named in a comma-separated id string and returns them in the string's
     * order. It returns an empty list for an empty string. Series are built with type 1, so with
     * needBook each one looks up the member's pay status.
     */
    private ArrayList<Series> loadSeriesList(String seriesIdString, boolean needBook, String pwd, boolean needSeriesCover, int bookCount) throws SQLException {
        ArrayList<Series> list = new ArrayList<>();

        if (!TextUtils.isEmpty(seriesIdString)) {
            // Row order from the query is not tied to the id string, hence the reorder below.
            StringBuilder selection = SelectionUtil.buildIdSelection(seriesIdString, "series_id");

            Cursor cursor = DatabaseManager.getInstance().query("series", null, selection.toString(), null, null, null, null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        list.add(seriesFromCursor(cursor, 1, needBook, pwd, needSeriesCover, bookCount));
                    }
                    cursor.close();
                    // A single result needs no reordering; ids in the string without a stored row
                    // are simply absent from the result.
                    if (!list.isEmpty() && list.size() > 1 && !TextUtils.isEmpty(seriesIdString)) {
                        list = filterSeriesByIds(list, seriesIdString);
                    }
                } catch (SQLException ex) {
                    throw new SQLException("fail get series", ex);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return list;
    }

    /**
     * @param list 要过滤的某个查询的结果
     * @param str  要作为依据的字符串 id以逗号作为分隔符
     */
    private ArrayList<Series> filterSeriesByIds(ArrayList<Series> list, String str) {
        // Rebuilds the list in the order of the ids in str. Each matched series is removed from
        // the input list, so a repeated id only matches once, and series whose ids are not in str
        // are dropped. For example, ids "5,2,9" with loaded [2, 5] give [5, 2].
        ArrayList<Series> sortedList = new ArrayList<>();

        String[] idStrs = str.split(",");
        // Empty tokens are skipped and tokens that fail to parse are caught, so the loop continues
        // with the next id.
        for (String idStr : idStrs) {

            try {
                if (!TextUtils.isEmpty(idStr)) {
                    int id = Integer.parseInt(idStr);

                    for (Series currSeries : list) {
                        if (currSeries.id == id) {
                            list.remove(currSeries);
                            sortedList.add(currSeries);
                            break;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                // ids that are not numbers are skipped
            }
        }

        return sortedList;
    }

    /**
     * Books are read only when isWebSeries is false, so a web series gets web urls and no books.
     * bookCount 0 gives an empty list, -1 means no limit, and any other value caps the result.
     */
    private ArrayList<BookRecord> loadBooks(String seriesBookId, boolean needPrice, int userBookshelfType, String pwd, boolean needBookCover, int bookCount, boolean isWebSeries) throws SQLException {
        // needPrice is the series-level needBook flag and userBookshelfType is the series pay
        // status. A value of 2 gives every book category 2 without per-book lookups. Each book is
        // built with needBook true, so its progress is always loaded.
        ArrayList<BookRecord> list = new ArrayList<>();

        if (!isWebSeries && !TextUtils.isEmpty(seriesBookId)) {
            StringBuilder selection = SelectionUtil.buildIdSelection(seriesBookId, "book_id");
            Cursor cursor = DatabaseManager.getInstance().query("book", null, selection.toString(), null, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // The bookCount 0 check comes before the add, so no row is ever read into
                        // the list in that case.
                        if (bookCount == 0) { break; }
                        list.add(bookFromCursor(cursor, needPrice, userBookshelfType, pwd, needBookCover, true));
                    }

                    cursor.close();
                    // filterBooksByIds reorders to the id string and stops once bookCount books
                    // are matched. For example, bookCount 3, ids "4,1,6,2" and four loaded rows
                    // give [4, 1, 6].
                    if (!list.isEmpty() && list.size() > 1 && !TextUtils.isEmpty(seriesBookId)) {
                        list = filterBooksByIds(list, seriesBookId, bookCount);
                    }

                    // Trims from the tail until the size equals bookCount, for example size 10
                    // with bookCount 8 gives two removals. -1 means no limit and is left alone.
                    if (bookCount != -1) {
                        int size = list.size();
                        if (size > 0 && size > bookCount) {
                            for (int k = 0; k < size - bookCount; k++) {
                                list.remove(list.size() - 1);
                            }
                        }
                    }

                } catch (Exception e) {
                    throw new SQLException("fail to get books", e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return list;
    }

    /**
     * @param list      要过滤的某个查询的结果
     * @param str       要作为依据的字符串 id以逗号作为分隔符
     * @param filterNum 过滤的数量
     */
    private ArrayList<BookRecord> filterBooksByIds(ArrayList<BookRecord> list, String str, int filterNum) {
        // Like filterSeriesByIds, but also caps the result. It parses every token without skipping
        // empties or catching errors, so a malformed id string throws, and loadBooks wraps that in
        // its SQLException.
        ArrayList<BookRecord> sortedList = new ArrayList<>();

        int sortNum = 0;
        // 按照要求输出的book
        for (String idStr : str.split(",")) {
            int id = Integer.parseInt(idStr);
            for (BookRecord currentBook : list) {
                if (currentBook.id == id) {
                    list.remove(currentBook);
                    sortedList.add(currentBook);
                    sortNum++;
                    break;
                }
            }
            // Only matched books count toward the cap, so ids without a loaded row do not use it
            // up; -1 means no cap.
            if (filterNum != -1 && sortNum >= filterNum) {
                break;
            }
        }

        return sortedList;
    }

    /**
     * Returns web urls only for a web series, ordered by web_order; other series get an empty list
     * without touching the database.
     */
    private  ArrayList<WebUrl> loadWebUrls(boolean isWebSeries, int seriesId) throws SQLException {
        ArrayList<WebUrl> webUrlEntities = new ArrayList<>();

        if (isWebSeries) {
            // Uses an opened handle directly instead of DatabaseManager.query, and releases it in
            // finally.
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            try {
                String selection = "series_id = ? ";
                String[] selectionArgs = {String.valueOf(seriesId)};
                Cursor cursor = db.query("web_url", null, selection, selectionArgs, null, null, "web_order");

                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Each row runs isNewsPraised, one extra query per url when a member is
                        // signed in.
                        webUrlEntities.add(webUrlFromCursor(cursor));
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                throw new SQLException("fail to get webUrlEntities", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return webUrlEntities;
    }

    /**
     * Maps one web_url row to an entity and adds the signed-in member's praise state.
     */
    private WebUrl webUrlFromCursor(Cursor cursor) throws SQLException {
        int webId = cursor.getInt(cursor.getColumnIndex("id"));
        int serId = cursor.getInt(cursor.getColumnIndex("series_id"));
        String webTitle = cursor.getString(cursor.getColumnIndex("title"));
        String webSummary = cursor.getString(cursor.getColumnIndex("summary"));
        int webOrder = cursor.getInt(cursor.getColumnIndex("web_order"));
        int serviceType = cursor.getInt(cursor.getColumnIndex("service_type"));
        int serviceId = cursor.getInt(cursor.getColumnIndex("service_id"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int itemType = cursor.getInt(cursor.getColumnIndex("item_type"));
        int extend = cursor.getInt(cursor.getColumnIndex("extend"));
        int webUpCount = cursor.getInt(cursor.getColumnIndex("up_count"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String webFrom = cursor.getString(cursor.getColumnIndex("web_from"));
        String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));


        boolean isPraised = isNewsPraised(serviceId, serviceType);

        return new WebUrl(webId, serId, webTitle, webSummary, webOrder, serviceType, serviceId,
                type, itemType, extend, url, imageUrl, isPraised, webFrom, webUpCount);
    }

    /**
     * True only when a news_praise row exists for this service, type and the signed-in member;
     * false without a member or without a cursor.
     */
    private  boolean isNewsPraised(int serviceId, int serviceType) throws SQLException {
        boolean praised = false;
        if (MyApplication.instance.member != null) {
            String selection = "service_id = ? AND service_type = ? AND user_id = ?";
            String[] selectionArgs = {String.valueOf(serviceId), String.valueOf(serviceType), String.valueOf(MyApplication.instance.member.id)};
            Cursor cursor = DatabaseManager.getInstance().query("news_praise", null, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                try {
                    praised = cursor.getCount() != 0;
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to get is news praised", e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return praised;
    }

    /**
     * Records the member's praise and raises the shared count. The delete-then-insert keeps one
     * news_praise row per service, type and user. The web_url update only applies where up_count
     * is lower, so the count never drops: stored 5 with upCount 7 becomes 7, while stored 9 stays
     * 9. Nothing happens without a signed-in member.
     */
    public void updateNewsPraise(int serviceId, int serviceType, int upCount) throws SQLException {
        if (MyApplication.instance.member != null) {
            String serviceIdStr = String.valueOf(serviceId);
            String serviceTypeStr = String.valueOf(serviceType);
            String userIdStr = String.valueOf(MyApplication.instance.member.id);
            String condition = "service_id = ? AND service_type = ? AND user_id = ?";
            String[] whereArgs = {serviceIdStr, serviceTypeStr, userIdStr};

            DatabaseManager.getInstance().delete("news_praise", condition, whereArgs);

            ContentValues values = new ContentValues();
            // Ids are put as strings, and the where clauses elsewhere also bind them as strings.
            values.put("service_id", serviceIdStr);
            values.put("service_type", serviceTypeStr);
            values.put("user_id", userIdStr);

            DatabaseManager.getInstance().insert("news_praise", "service_id", values);

            values.clear();

            values.put("up_count", upCount);

            String condition2 = "service_id = ? AND service_type = ? AND up_count < ?";

            String[] whereArgs2 = {serviceIdStr, serviceTypeStr, String.valueOf(upCount)};

            DatabaseManager.getInstance().update("web_url", values, condition2, whereArgs2);
        }
    }

    /**
     * True when at least one web_url row has this service id and service type.
     */
    private boolean isWebUrlExist(int id, int type) throws SQLException {
        boolean exists = false;
        String[] columns = { "service_id" };
        String selection = "service_id = ? AND service_type = ?";
        String[] selectionArgs = { String.valueOf(id), String.valueOf(type) };

        Cursor cursor = DatabaseManager.getInstance().query("web_url", columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                exists = cursor.getCount() != 0;
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail web url is exist by id", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return exists;
    }

    /**
     * Shelf rows start with order_no 0 and the current time as add_time; the DatabaseManager
     * insert result is returned to callers.
     */
    private long insertBookShelf(int memberId, int bookId, int type) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("member_id", memberId);
        values.put("id", bookId);
        values.put("type", type);
        values.put("add_time", System.currentTimeMillis());
        values.put("order_no", 0);

        return DatabaseManager.getInstance().insert("book_shelf", "id", values);
    }

    /**
     * Counts rows whose column equals id; any count above zero means present.
     */
    private boolean isIdExists(String tableName, String columnName, int id) throws SQLException {
        String selection = columnName + "=?";
        String[] selectionArgs = { String.valueOf(id) };

        String[] columns = { columnName };

        Cursor cursor = DatabaseManager.getInstance().query(tableName, columns, selection, selectionArgs, null, null, null);

        int count = 0;

        if (cursor != null) {
            try {
                count = cursor.getCount();
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail get ids by tbl name col name", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return count != 0;
    }

    /**
     * Messages for one member and member type, newest first. Accessory type 1 is looked up as a
     * book and type 2 as a series. A message with those types is dropped when its content is not
     * stored locally; other types are always kept.
     */
    public ArrayList<MessageItem> loadMessages(int memberId, int memberType) throws SQLException {
        ArrayList<MessageItem> list = new ArrayList<>();

        String selection = " member_id = " + memberId + " and member_type = " + memberType;

        // Read once and reused for every message's content lookup.
        String pwd = MemberDao.getInstance().getMemberKey();

        Cursor cursor = DatabaseManager.getInstance().query("message", null, selection, null, null, null, "message_time DESC");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndex("message_id"));
                    int readStatus = cursor.getInt(cursor.getColumnIndex("message_read_status"));
                    long time = cursor.getLong(cursor.getColumnIndex("message_time"));
                    String content = cursor.getString(cursor.getColumnIndex("message_content"));
                    String title = cursor.getString(cursor.getColumnIndex("message_title"));
                    int accessoryType = cursor.getInt(cursor.getColumnIndex("accessory_type"));
                    String accessoryContent = cursor.getString(cursor.getColumnIndex("accessory_content"));
                    String accessory = cursor.getString(cursor.getColumnIndex("accessory_accessory"));

                    Goods goods = loadContentById(accessoryType, accessoryContent, pwd);

                    // With no goods the pay status defaults to 1. For example, an accessory type 3
                    // message has no goods lookup and is kept with payStatus 1.
                    int payStatus = goods == null ? 1 : goods.payStatus;

                    boolean needAdd = true;

                    if (accessoryType == 1 || accessoryType == 2) {
                        needAdd = goods != null;
                    }

                    if (needAdd) {
                        list.add(new MessageItem(id, content, title, time, accessoryType,
                                accessoryContent, accessory, payStatus, goods, readStatus, memberId, memberType));
                    }
                }

                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get message", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return list;
    }

    /**
     * Parses the id string and loads the book (type 1) with price, or the series (type 2) with pay
     * status and all its books. Empty or non-numeric ids and any other type give null.
     */
    private Goods loadContentById(int type, String contentId, String pwd) throws SQLException {
        Goods goods = null;

        boolean isEmpty = TextUtils.isEmpty(contentId);

        try {
            if (!isEmpty) {
                int id = Integer.parseInt(contentId);
                if (type == 1) {
                    goods = loadBook(id, true, 1, pwd, false, false);
                } else if (type == 2) {
                    goods = loadSeriesById(id, 1, true, pwd, false, -1);
                }
            }
        } catch (NumberFormatException e) {
            goods = null;
        }

        return goods;
    }

    /**
     * Returns null when no row exists. If several rows match, the last one wins and also gets its
     * extra from SeriesExtraDao. With needBook and type 1, the signed-in member's pay status is read.
     */
    public Series loadSeriesById(int id, int type, boolean needBook, String pwd, boolean getSeriesCover, int bookCount) throws SQLException {
        Series series = null;

        // The id is an int concatenated into the selection.
        Cursor cursor = DatabaseManager.getInstance().query("series", null, "series_id = " + id, null, null, null, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    series = seriesFromCursor(cursor, type, needBook, pwd, getSeriesCover, bookCount);
                    // series is non-null here because seriesFromCursor always returns a new
                    // Series.
                    series.extra = SeriesExtraDao.getInstance().loadExtra(series);
                }

                cursor.close();
            } catch (SQLException ex) {
                throw new SQLException("fail get series by id", ex);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return series;
    }

    /**
     * Package-private loader shared with other DAOs. It returns null when no row matches; with
     * several matching rows, the last one read wins.
     */
    BookRecord loadBook(int id, boolean needPrice, int userBookshelfType, String pwd, boolean needBookCover, boolean needBook) throws SQLException {
        BookRecord bookRecord = null;
        Cursor cursor = DatabaseManager.getInstance().query("book", null, "book_id = " + id, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    bookRecord = bookFromCursor(cursor, needPrice, userBookshelfType, pwd, needBookCover, needBook);
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get book with payed by id", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return bookRecord;
    }

    /**
     * Builds a book from the current cursor row without moving the cursor. The flags add derived
     * values: pay status as category, reading progress, and pay type and use rate.
     */
    BookRecord bookFromCursor(Cursor cursor, boolean needPrice, int userBookshelfType, String pwd, boolean needBookCover, boolean needBook) throws SQLException {
        int id = cursor.getInt(cursor.getColumnIndex("book_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("book_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("book_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("book_company_identifier"));
        int page = cursor.getInt(cursor.getColumnIndex("book_page"));
        String name = cursor.getString(cursor.getColumnIndex("book_name"));
        int charge = cursor.getInt(cursor.getColumnIndex("book_charge"));
        double currentPrice = cursor.getDouble(cursor.getColumnIndex("book_current_price"));
        double originalPrice = cursor.getDouble(cursor.getColumnIndex("book_original_price"));
        String cover = cursor.getString(cursor.getColumnIndex("book_cover"));
        String authorName = cursor.getString(cursor.getColumnIndex("book_author"));
        String copyrightId = cursor.getString(cursor.getColumnIndex("book_copyright"));
        String intro = cursor.getString(cursor.getColumnIndex("book_intro"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));

        long disPriceStartTime = cursor.getLong(cursor.getColumnIndex("discount_start"));
        long disPriceEndTime = cursor.getLong(cursor.getColumnIndex("discount_end"));
        double disPrice = cursor.getDouble(cursor.getColumnIndex("discount_price"));

        int trialPageCount = cursor.getInt(cursor.getColumnIndex("book_trial_page"));
        int bookType = cursor.getInt(cursor.getColumnIndex("book_type"));

        long validPeriod = cursor.getLong(cursor.getColumnIndex("book_valid_period"));

        int bookViewType = cursor.getInt(cursor.getColumnIndex("book_view_type"));

        // category is the pay status. It stays 1 without needPrice or without a member. A
        // bookshelf type of 2 sets it to 2 with no lookup; otherwise MemberDao is asked with
        // content type 1 and pwd.
        int category = 1;
        if (needPrice) {
            if (userBookshelfType == 2) {
                category = 2;
            } else if (MyApplication.instance.member != null) {
                category = MemberDao.getInstance().getPayStatus(MyApplication.instance.member.id, id, 1, pwd);
            }
        }

        // Defaults of page 1 and read rate 1 stay when progress is not requested.
        int lastPageNo = 1;
        float readRate = 1;
        if (needBook) {
            // The casts expect an Integer and a Float; the fallback branch of loadProgress stores
            // exactly these.
            Object[] objects = loadProgress(id, bookType);
            lastPageNo = (int) objects[0];
            readRate = (float) objects[1];
        }

        int payType = 0;
        int useRate = 0;

        if (needBookCover) {
            // Pay type and use rate are fetched only on request and stay 0 otherwise.
            PayInfo payTypeAndUseRate = PayInfoManager.getInstance().getPayInfo(id);
            payType = payTypeAndUseRate.payType;
            useRate = payTypeAndUseRate.useRate;
        }

        return new BookRecord(id, identifier, companyId, companyIdentifier, name, authorName, copyrightId, charge, cover, currentPrice,
                originalPrice, intro, page, category, lastPageNo, payType, useRate, updateTime, disPriceStartTime, disPriceEndTime, disPrice,
                trialPageCount, bookType, readRate, validPeriod, bookViewType);
    }

    /**
     * Type 1 and read-rate types read progress through PageDao with the member id when a member is
     * signed in. Other types, and all types without a member, take the last page from read_record
     * (0 when none) with ratio 0.
     */
    private Object[] loadProgress(int contentId, int type) throws SQLException {
        // Replaced by the PageDao result in the first two branches; only the fallback fills this
        // array.
        Object[] objects = new Object[2];

        boolean needReadRate = ContentTypeUtil.needReadRate(type);

        // The type 1 check comes first, so a type that both equals 1 and needs a read rate uses
        // loadBookProgress.
        if (type == 1 && MyApplication.instance.member != null) {
            objects = PageDao.getInstance().loadBookProgress(contentId, MyApplication.instance.member.id);
        } else if (needReadRate && MyApplication.instance.member != null) {
            objects = PageDao.getInstance().loadProgressWithRate(contentId, MyApplication.instance.member.id);
        } else {
            objects[0] = loadLastPageNo(contentId);
            // Uses a float literal so the (float) cast in bookFromCursor unboxes it.
            objects[1] = 0f;
        }

        return objects;
    }

    /**
     * Upserts one row per member and word. The first search inserts it, and a repeat only
     * refreshes search_time so the word moves to the top of loadSearchHistory. Nothing happens
     * without a signed-in member.
     */
    public void saveSearchWord(String searchWord) throws SQLException {
        if (MyApplication.instance.member != null) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("member_id", MyApplication.instance.member.id);
            contentValues.put("search_word", searchWord);
            contentValues.put("search_time", System.currentTimeMillis());

            String where = "member_id = ? and search_word = ?";
            String[] whereArgs = { String.valueOf(MyApplication.instance.member.id), String.valueOf(searchWord) };
            Cursor cursor = DatabaseManager.getInstance().query("search_record", new String[] { "member_id" }, where, whereArgs, null, null, null);
            int count = 0;
            try {
                if (cursor != null) {
                    count = cursor.getCount();
                    cursor.close();
                }

                 // count stays 0 when the query returned no cursor, which falls through to an
                 // insert.
                 if (count == 0) { // 如果数据库中id不存在 插入一条新数据
                     DatabaseManager.getInstance().insert("search_record", "member_id", contentValues);
                 } else { // 如果id存在 更新数据信息
                     DatabaseManager.getInstance().update("search_record", contentValues, where, whereArgs);
                 }
            } catch (Exception e) {
                throw new SQLException("fail to put search record", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Returns at most the 20 most recent words of the signed-in member. It returns null, not an
     * empty list, when no member is signed in or no cursor is returned.
     */
    public ArrayList<String> loadSearchHistory() throws SQLException {
        ArrayList<String> list = null;

        if (MyApplication.instance.member != null) {
            String sql = "SELECT search_word FROM search_record " +
                    " WHERE member_id = " + MyApplication.instance.member.id +
                    " ORDER BY search_time DESC LIMIT 20";

            Cursor cursor = DatabaseManager.getInstance().rawQuery(sql, null);
            if (cursor != null) {
                try {
                    list = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(cursor.getColumnIndex("search_word")));
                    }

                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to get search record", e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        return list;
    }

    /**
     * Writes series_book_id, even when null or empty, and the thumb only when non-empty. When
     * addCount is positive, it sets the member's shelf counter for this series. The counter is
     * replaced, not added to: stored 2 with addCount 3 becomes 3. Nothing happens without a
     * signed-in member.
     */
    private void updateSeriesAndShelf(String thumb, int addCount, int seriesId, String seriesBookIds) throws SQLException {
        if (MyApplication.instance.member != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("series_book_id", seriesBookIds);
            if (!TextUtils.isEmpty(thumb)) {
                contentValues.put("series_thumb", thumb);
            }
            DatabaseManager.getInstance().update("series", contentValues, " series_id = " + seriesId, null);
            if (addCount > 0) {
                contentValues.clear();
                contentValues.put("item_add_book_count", addCount);
                DatabaseManager.getInstance().update("book_shelf", contentValues, "member_id = " + MyApplication.instance.member.id + " and type = 2 and id = " + seriesId, null);
            }
        }
    }

    /**
     * 消息已读 标记
     * @param id 要修改的消息id
     */
    public void markMessageRead(int id, int memId) throws SQLException {
        // Read status 2 marks a message as read; getUnreadMessageCount counts only status 1, so a
        // marked message drops out of that count.
        ContentValues contentValues = new ContentValues();
        contentValues.put("message_read_status", 2);
        DatabaseManager.getInstance().update("message", contentValues, "member_id = " + memId + " and message_id = " + id, null);
    }

    /**
     * Inserts the given values as they are, with no existence check and no delete, unlike the list
     * overload.
     */
    public void saveServices(ContentValues contentValues) throws SQLException {
        DatabaseManager.getInstance().insert("service", "service_id", contentValues);
    }

    /**
     * Every stored keyword in query order. Returns null only when the query gives no cursor;
     * otherwise the list may be empty.
     */
    public ArrayList<String> loadSearchKeywords() throws SQLException {

        ArrayList<String> keyWords = null;

        Cursor cursor = DatabaseManager.getInstance().query("search", null, null, null, null, null, null);

        if (cursor != null) {
            try {
                keyWords = new ArrayList<>();
                while (cursor.moveToNext()) {
                    keyWords.add(cursor.getString(cursor.getColumnIndex("search_keyword")));
                }

                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get keyword list", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }
        return keyWords;
    }

    /**
     * Always wipes the search table first, so an empty list leaves it empty.
     */
    public void saveSearchKeywords(ArrayList<String> keywords) throws SQLException {
        ContentValues contentValues = new ContentValues();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            // 先删除旧的关键词数据
            db.delete("search", "1 = 1", null);

            for (int i = 0; i < keywords.size(); i++) {
                String keyword = keywords.get(i);

                contentValues.clear();

                contentValues.put("search_keyword", keyword);

                db.insert("search", "search_keyword", contentValues);
            }
        } catch (Exception e) {
            throw new SQLException("put keyword list error", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Counts the member's messages with read status 1; returns 0 when none match or no cursor is
     * returned.
     */
    public int getUnreadMessageCount(int memberId) throws SQLException {
        String selection = "member_id = " + memberId + " and message_read_status = 1";

        Cursor cursor = DatabaseManager.getInstance().query("message", new String[] {"message_id"}, selection, null, null, null, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                cursor.close();

                return count;
            } catch (Exception e) {
                throw new SQLException("fail to get not read message count", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        DatabaseManager.getInstance().closeDatabase();

        return 0;
    }

    /**
     * Plain inserts on one open handle with no duplicate check, so saving a message twice stores
     * two rows. MemberDao.updateMessages runs afterwards even for an empty list.
     */
    public void saveMessages(ArrayList<MessageItem> list, int memberId) throws SQLException {
        if (!list.isEmpty()) {
            ContentValues values = new ContentValues();
            int size = list.size();

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            try {
                for (int i = 0; i < size; i++) {
                    MessageItem message = list.get(i);
                    values.clear();
                    values.put("member_id", message.memberId);
                    values.put("member_type", message.memberType);
                    values.put("message_read_status", message.readStatus);
                    values.put("message_content", message.content);
                    values.put("message_title", message.title);
                    values.put("message_id", message.id);
                    values.put("message_time", message.time);
                    values.put("accessory_type", message.accessoryType);
                    values.put("accessory_content", message.accessoryContent);
                    values.put("accessory_accessory", message.accessory);
                    db.insert("message", "member_id", values);
                }
            } catch (Exception e) {
                throw new SQLException("put msg list error", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        MemberDao.getInstance().updateMessages(list, memberId);
    }

    /**
     * Stored update_time of a book (type 1) or series (any other type). Returns 0 when no row
     * exists; with several rows the last one read wins.
     */
    private long loadUpdateTime(int type, int id) throws SQLException {
        long time = 0;

        String tableName;
        if (type == 1) {
            tableName = "book";
        } else {
            tableName = "series";
        }

        String[] columns = { "update_time" };

        String selection = type == 1 ? "book_id = ?" : "series_id = ?";
        String[] selectionArgs = {String.valueOf(id)};

        Cursor cursor = DatabaseManager.getInstance().query(tableName, columns, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                while(cursor.moveToNext()) {
                    time = cursor.getLong(cursor.getColumnIndex("update_time"));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get goods update time by id", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return time;
    }

    /**
     * Batch version of saveSeries with forced false. It loads stored ids and update times once,
     * runs checkSeriesAddCount for each stored series, and updates only rows that are not newer.
     * New ids are inserted.
     */
    public void saveSeriesList(ArrayList<Series> list) throws SQLException {
        if (!list.isEmpty()) {
            ContentValues contentValues = new ContentValues();
            int size = list.size();
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            ArrayList<Integer> storedIds = loadIntColumn(db, "series", "series_id");
            try {
                // Maps series_id to stored update_time.
                SparseArray<Long> updateTimes = loadUpdateTimes(db, 2);
                for (int i = 0; i < size; i++) {
                    Series series = list.get(i);
                    contentValues = seriesToValues(contentValues, series, false);

                    if (storedIds.contains(series.id)) {
                        // Uses DatabaseManager's own query and update calls while this handle is
                        // still open.
                        checkSeriesAddCount(series.id, series.bookIds);
                        String[] whereArgs = {String.valueOf(series.id)};

                        Long updateTime = updateTimes.get(series.id);
                        if (updateTime != null && updateTime <= series.updateTime) {
                            db.update("series", contentValues, "series_id = ?", whereArgs);
                        }
                    } else {
                        db.insert("series", "series_id", contentValues);
                    }
                }
            } catch (Exception e) {
                throw new SQLException("insert or update series list error", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Runs only for a signed-in member and only when the series is on that member's shelf: the
     * join yields rows only then. It reads the stored book list and identifier and hands them to
     * updateSeriesNewBooks. With no shelf row, identifier stays "" and nothing more happens.
     */
    private void checkSeriesAddCount(int seriesId, String bookIds) throws SQLException {
        if (MyApplication.instance.member != null) {
            String oldBookIds = "";
            String identifier = "";
            // The 2 bound here is the bookshelf type for series.
            String[] selectionArgs = {String.valueOf(MyApplication.instance.member.id), String.valueOf(2), String.valueOf(seriesId)};
            // stored book ids of a series that is on the member's bookshelf
            Cursor cursor = DatabaseManager.getInstance().rawQuery("SELECT bs.item_add_book_count, s.series_book_id, s.series_identifier FROM book_shelf AS bs  INNER JOIN series AS s  ON bs.id = s.series_id  WHERE bs.member_id = ? AND bs.type = ? AND bs.id = ? ",
                    selectionArgs);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        oldBookIds = cursor.getString(cursor.getColumnIndex("series_book_id"));
                        identifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
                    }
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to check bookshelf series add count", e);
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                DatabaseManager.getInstance().closeDatabase();
            }
            if (!TextUtils.isEmpty(identifier)) {
                updateSeriesNewBooks(seriesId, bookIds, oldBookIds, identifier);
            }
        }
    }

    /**
     * Counts incoming book ids that are missing from the stored list and records them as new. Both
     * sides are wrapped in commas so that "1" does not match inside "12". For example, stored
     * "3,12" and incoming "1,3,12,15" give addCount 2 with new ids [1, 15]. An empty stored list
     * makes every incoming id new.
     */
    private void updateSeriesNewBooks(int seriesId, String bookIds, String oldBookIds, String identifier) throws SQLException {
        int addCount = 0;
        ArrayList<Integer> newBookIds = new ArrayList<>();
        if (!TextUtils.isEmpty(bookIds)) {
            for (String bookId : bookIds.split(",")) {
                // ids missing from the stored list count as newly added books
                if (TextUtils.isEmpty(oldBookIds) || !("," + oldBookIds + ",").contains("," + bookId + ",")) {
                    addCount++;
                    // A non-numeric id throws NumberFormatException here, and it reaches the
                    // caller unwrapped.
                    newBookIds.add(Integer.parseInt(bookId));
                }
            }
        }
        // Writes the incoming list to series_book_id here, before the caller's own update_time
        // check, so the stored list changes even when that later row update is skipped.
        addToBookshelf(seriesId, identifier, null, bookIds, addCount, newBookIds);
    }

    /**
     * Reads one int column from every row through the caller's open handle and leaves closing the
     * database to the caller.
     */
    private ArrayList<Integer> loadIntColumn(SQLiteDatabase db, String tableName, String columnName) {
        ArrayList<Integer> ids = new ArrayList<>();

        Cursor cursor = db.query(tableName, new String[] { columnName }, null, null, null, null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex(columnName));
                ids.add(id);
            }

            cursor.close();
        }

        return ids;
    }

    /**
     * Maps each book (type 1) or series (other type) id to its update_time through the caller's
     * handle; if several rows share an id, the last one read wins.
     */
    private SparseArray<Long> loadUpdateTimes(SQLiteDatabase db, int type) {
        SparseArray<Long> updateTimes = new SparseArray<>();

        String table = type == 1 ? "book" : "series";
        String colDate = "update_time";
        String colId;

        if (type == 1) {
            colId = "book_id";
        } else {
            colId = "series_id";
        }

        String[] columns = { colDate, colId };

        Cursor cursor = db.query(table, columns, null, null, null, null, null);

        if (cursor != null) {

            while (cursor.moveToNext()) {
                long date = cursor.getLong(cursor.getColumnIndex(colDate));
                int id =  cursor.getInt(cursor.getColumnIndex(colId));
                updateTimes.put(id, date);
            }

            cursor.close();
        }

        return updateTimes;
    }

    /**
     * Cover URLs of one channel in ascending cover_order, the index order replaceChannelCovers
     * stored them in.
     */
    private ArrayList<String> loadChannelCovers(int channelId) throws SQLException {
        ArrayList<String> covers = new ArrayList<>();

        Cursor cursor = DatabaseManager.getInstance().query("channel_cover", new String[]{"series_channel_cover"},
                "channel_id = " + channelId,
                null, null, null, "cover_order");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    covers.add(cursor.getString(cursor.getColumnIndex("series_channel_cover")));
                }

                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get channel cover", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return covers;
    }

    /**
     * type arrives as a pay status. With needBook and type 1, it is replaced by the member's pay
     * status for this series (content type 2) when a member is signed in. isWebSeries decides
     * whether books or web urls are loaded.
     */
    Series seriesFromCursor(Cursor cursor, int type, boolean needBook, String pwd, boolean getSeriesCover, int bookCount) throws SQLException {
        // Reads the series columns from the current cursor row; the cursor is not moved.
        int id = cursor.getInt(cursor.getColumnIndex("series_id"));
        String identifier = cursor.getString(cursor.getColumnIndex("series_identifier"));
        int companyId = cursor.getInt(cursor.getColumnIndex("series_company_id"));
        String companyIdentifier = cursor.getString(cursor.getColumnIndex("series_company_identifier"));
        String name = cursor.getString(cursor.getColumnIndex("series_name"));
        int seriesType = cursor.getInt(cursor.getColumnIndex("series_type"));
        String cover = cursor.getString(cursor.getColumnIndex("series_cover"));
        String bookIds = cursor.getString(cursor.getColumnIndex("series_book_id"));
        int sellStatus = cursor.getInt(cursor.getColumnIndex("series_sell_status"));
        double currentPrice = cursor.getDouble(cursor.getColumnIndex("series_current_price"));
        double originalPrice = cursor.getDouble(cursor.getColumnIndex("series_original_price"));
        String url = cursor.getString(cursor.getColumnIndex("series_url"));
        String channelCover = cursor.getString(cursor.getColumnIndex("series_channel_cover"));
        String thumb = cursor.getString(cursor.getColumnIndex("series_thumb"));
        long updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));

        long validPeriod = cursor.getLong(cursor.getColumnIndex("series_valid_period"));
        String intro = cursor.getString(cursor.getColumnIndex("series_intro"));
        int pageId = cursor.getInt(cursor.getColumnIndex("series_page_id"));

        // Here type is replaced by the member's pay status for this series, looked up with content
        // type 2 and no pwd, and that value flows into book loading as their bookshelf type.
        if (needBook && type == 1 && MyApplication.instance.member != null) {
            type = MemberDao.getInstance().getPayStatus(MyApplication.instance.member.id, id, 2, null);
        }
        // Web series load urls and no books; other series load books and no urls, since each
        // loader returns empty for the other case.
        boolean isWebSeries = ContentTypeUtil.isWebSeries(seriesType);

        ArrayList<BookRecord> bookRecordList = loadBooks(bookIds, needBook, type, pwd, getSeriesCover, bookCount, isWebSeries);
        ArrayList<WebUrl> webUrls = loadWebUrls(isWebSeries, id);

        // The constant 0 and null arguments are fields this loader does not fill from the
        // database.
        return new Series(id, identifier, companyId, companyIdentifier, name,
                seriesType, cover, thumb, sellStatus, currentPrice, originalPrice, url, channelCover, bookIds, bookRecordList,
                0, null, type, 0,
                0, updateTime, validPeriod, intro, pageId, webUrls);
    }

    /**
     * Last page from the member's read record; 0 without a signed-in member or without a record,
     * and from the last row if several match.
     */
    private int loadLastPageNo(int contentId) throws SQLException {
        int lastPageNo = 0;

        if (MyApplication.instance.member != null) {
            String selection = "book_id = ? and member_id = ?";
            String[] selectionArgs = new String[] { String.valueOf(contentId), String.valueOf(MyApplication.instance.member.id) };
            Cursor cursor = DatabaseManager.getInstance().query("read_record", new String[]{"last_page_no"}, selection, selectionArgs, null, null, null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        lastPageNo = cursor.getInt(cursor.getColumnIndex("last_page_no"));
                    }
                    cursor.close();
                } catch (Exception e) {
                    throw new SQLException("fail to get last page no");
                } finally {
                    DatabaseManager.getInstance().closeDatabase();
                }
            } else {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return lastPageNo;
    }

    /**
     * Holder idiom: INSTANCE is built on first access to this class, which happens only through
     * getInstance.
     */
    private static class InstanceHolder {
        private static final ContentDao INSTANCE = new ContentDao();
    }
}
