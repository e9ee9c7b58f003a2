/*
 * Exercises the content DAO against a Robolectric-backed SQLite database: books, series, channels,
 * categories, bookshelf entries, read records, services, web urls, search words and messages are
 * saved through the DAO and read back through it or through raw SQL. Each test first signs in
 * member 7, because member-scoped rows are written and read for the signed-in member, and with no
 * member they are not written at all. Rows added for member 8 check that another member's data is
 * ignored. The builder helpers fix every field but id, time, name, order and id lists, and the
 * exec and number helpers pair each database open with a close.
 */
package com.bravano.vvportal.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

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
import com.bravano.vvportal.entity.Member;
import com.bravano.vvportal.entity.MessageItem;
import com.bravano.vvportal.entity.Series;
import com.bravano.vvportal.entity.ServiceItem;
import com.bravano.vvportal.entity.WebUrl;
import com.bravano.vvportal.util.ContentTypeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentDaoTest {
    private final ContentDao dao = ContentDao.getInstance();

    @Before
    public void signIn() {
        // Member 7 is the member that purchases, shelf entries, read records and search words are
        // matched against.
        MyApplication.instance.member = new Member(7, "key");
    }

    @Test
    public void booksAreSavedAndLoaded() throws Exception {
        dao.saveBook(book(1, 100));
        dao.saveBooks(list(book(2, 100), book(3, 100)));

        BookRecord loaded = dao.getBookById(2);
        assertEquals("Book 2", loaded.name);
        assertEquals("author", loaded.author);
        assertEquals(10, loaded.pageCount);
        assertEquals(100, loaded.updateTime);
        // Type 1 names a book (type 2 a series, as later tests show); book 4 was never saved, so
        // both the existence check and the load come back empty.
        assertTrue(dao.isContentExist(1, 1, false));
        assertTrue(dao.isContentExist(1, 3, false));
        assertFalse(dao.isContentExist(1, 4, false));
        assertNull(dao.getBookById(4));
    }

    @Test
    public void seriesIsSavedAndLoadedWithBooksInListedOrder() throws Exception {
        dao.saveBooks(list(book(1, 0), book(2, 0), book(3, 0)));
        // bookIds is a comma-separated list, and the loaded series keeps its books in that listed
        // order, 3, 1, 2, not in id order.
        dao.saveSeries(series(20, "3,1,2", 0, 100));
        // Web urls are stored for series 20, but type 0 isn't the web series type, so the load
        // leaves them out.
        dao.saveWebUrls(list(webUrl(1, 1, 30, 0)), 20);
        // series_extra has no DAO writer here, so raw SQL fills it and the test reads it back
        // through the series' extra field.
        exec("INSERT INTO series_extra VALUES (20, 'extra')");

        Series loaded = dao.loadSeriesById(20, 1, false, null, false, -1);
        assertEquals("Series 20", loaded.name);
        assertEquals(List.of(3, 1, 2), ids(loaded.books));
        assertEquals("extra", loaded.extra);
        // web urls belong to web series only
        assertTrue(loaded.webUrls.isEmpty());
        assertEquals("3,1,2", dao.getSeriesBookId(20));
        // Series 11 was never saved, so the load gives null.
        assertNull(dao.loadSeriesById(11, 1, false, null, false, -1));
    }

    @Test
    public void channelsAreSavedAndLoadedWithCovers() throws Exception {
        dao.saveBooks(list(book(1, 0), book(2, 0)));
        dao.saveSeriesList(list(series(10, "2,1", 0, 0), series(11, "", 0, 0)));
        dao.saveChannels(list(channel(9, 5, 0, "10")), 3);
        // Second save under the same channel key 3: the test expects only channel 1 afterwards, so
        // channel 9 from the first save is replaced.
        dao.saveChannels(list(channel(1, 5, 0, "11,10", "a", "b")), 3);
        // Marks series 10 as bought by member 7, which is what lifts the series and its books to
        // pay status 2 below.
        exec("INSERT INTO purchase VALUES (7, 10, 2, 2)");

        ArrayList<Channel> channels = dao.loadChannelsWithCovers(3);
        assertEquals(1, channels.size());
        Channel loaded = channels.get(0);
        assertEquals(List.of("a", "b"), loaded.covers);
        // The channel's series follow its "11,10" list, and its covers keep the order given.
        assertEquals(List.of(11, 10), ids(loaded.seriesList));
        Series paid = loaded.seriesList.get(1);
        assertEquals(List.of(2, 1), ids(paid.books));
        // a paid series makes its books paid
        assertEquals(2, paid.payStatus);
        assertEquals(2, paid.books.get(0).payStatus);
        // loadChannels skips pay status
        assertEquals(1, dao.loadChannels(3).get(0).seriesList.get(1).payStatus);
        // No channel was saved under key 4, so the result is empty, not null.
        assertTrue(dao.loadChannels(4).isEmpty());

        // signed out: both loads still give the channel and its books, unpaid
        MyApplication.instance.member = null;
        assertEquals(List.of(2, 1), ids(dao.loadChannels(3).get(0).seriesList.get(1).books));
        assertEquals(1, dao.loadChannelsWithCovers(3).get(0).seriesList.get(1).payStatus);
    }

    @Test
    public void bookshelfItemsAreAddedFoundUpdatedAndDeleted() throws Exception {
        // addBookToShelf returns -1 when nothing is inserted, so the second add of book 5 counts
        // as a duplicate.
        assertNotEquals(-1, dao.addBookToShelf(5));
        assertEquals(-1, dao.addBookToShelf(5));
        // isInBookshelf(id, type, member) gives 1 for member 7's entry and 0 for member 8, who has
        // none.
        assertEquals(1, dao.isInBookshelf(5, 1, 7));
        assertEquals(0, dao.isInBookshelf(5, 1, 8));
        // Adds series 5 for member 7, sharing its id with book 5 so the delete below has to tell
        // them apart by type.
        dao.insertBookShelfIfAbsent(7, 5, 2);

        // Goods(5, 1) names the book entry, so only that row goes.
        dao.deleteBookShelfItems(list(new BookshelfItem(new Goods(5, 1))));
        assertEquals(0, dao.isInBookshelf(5, 1, 7));
        // only the book entry goes; the series with the same id stays
        assertEquals(1, dao.isInBookshelf(5, 2, 7));

        dao.saveBook(book(5, 0));
        // Type 1 in the info routes the rename to stored book 5.
        dao.updateBooksAndSeries(list(info(1, 5, "renamed")));
        assertEquals("renamed", dao.getBookById(5).name);
    }

    @Test
    public void readRecordsAreKeptOnePerBookAndDeleted() throws Exception {
        // Member 8's record must survive both the single delete and the clear below.
        exec("INSERT INTO read_record (member_id, book_id, last_page_no) VALUES (8, 1, 4)");
        dao.updateReadRecord(1, 5);
        // A second update for book 1 overwrites the page rather than adding a row: one row, page
        // 8.
        dao.updateReadRecord(1, 8);
        dao.updateReadRecord(2, 3);
        assertEquals(1, number("SELECT COUNT(*) FROM read_record WHERE member_id = 7 AND book_id = 1"));
        assertEquals(8, number("SELECT last_page_no FROM read_record WHERE member_id = 7 AND book_id = 1"));

        // Deleting book 1 leaves only book 2's record for member 7.
        dao.deleteReadRecords(list(1));
        assertEquals(2, number("SELECT book_id FROM read_record WHERE member_id = 7"));
        // clearReadRecords removes member 7's records only; member 8's row still counts 1.
        dao.clearReadRecords();
        assertEquals(0, number("SELECT COUNT(*) FROM read_record WHERE member_id = 7"));
        assertEquals(1, number("SELECT COUNT(*) FROM read_record WHERE member_id = 8"));
    }

    @Test
    public void categoriesAreSavedAndLoadedWithChildren() throws Exception {
        dao.saveCategories(list(category(9, 1, 0), category(1, 3, 2)));
        // category(id, bookCount, order): after this save category 9 is gone, so a save replaces
        // the whole stored set.
        dao.saveCategories(list(category(1, 3, 2), category(2, 0, 1), category(3, 0, 0)));
        // Child 21 goes under category 2, which has no books of its own and so shows only because
        // of this child.
        dao.saveCategoryChildren(list(new CategoryChild(21, 0, "child", 4, 0, 0)), 2);
        // Category 1 now has an open book count of 6.
        dao.updateCategoryOpenBookCount(1, 6);

        // category_order; 9 is replaced and 3, with no books and no children, is left out
        ArrayList<Category> loaded = dao.loadCategories();
        assertEquals(2, loaded.size());
        // Ascending category_order puts category 2 (order 1) before category 1 (order 2).
        assertEquals(2, loaded.get(0).id);
        assertEquals(21, loaded.get(0).children.get(0).id);
        assertEquals(1, loaded.get(1).id);
        assertEquals(6, loaded.get(1).openBookCount);

        // a stored child moves to the category it is saved under
        dao.saveCategoryChildren(list(new CategoryChild(21, 0, "child", 4, 0, 0)), 1);
        loaded = dao.loadCategories();
        // With child 21 moved away, category 2 has neither books nor children and drops out,
        // leaving category 1 alone.
        assertEquals(1, loaded.size());
        assertEquals(1, loaded.get(0).children.size());
        // an id with no category row is a child's
        dao.updateCategoryOpenBookCount(21, 5);
        assertEquals(5, dao.loadCategories().get(0).children.get(0).openBookCount);
        // Removes the children saved under category 1, leaving the category itself.
        dao.deleteCategoryChildren(1);
        assertTrue(dao.loadCategories().get(0).children.isEmpty());
    }

    @Test
    public void servicesAndWebUrlsAreSavedAndLoaded() throws Exception {
        dao.saveBook(book(1, 0));
        dao.saveSeries(series(20, "1", ContentTypeUtil.SERIES_TYPE_WEB, 0));
        // webUrl(id, order, serviceId, upCount): url 1 has order 1 and service 30, url 2 order 2
        // and service 31.
        dao.saveWebUrls(list(webUrl(2, 2, 31, 0), webUrl(1, 1, 30, 0)), 20);
        // service(id, title, date, readType): 30 and 31 differ in readType, and 31 has an empty
        // title.
        dao.saveServices(list(service(30, "news", 200, -1), service(31, "", 100, 1),
                service(33, "other", 400, 0)), 7);
        ContentValues values = new ContentValues();
        // Builds service 32's row directly, at date 300 with readType -1, and saves it with the
        // single-row overload.
        dao.fillServiceValues(values, 32, 7, "t32", 300, "c", "u", -1, 5);
        dao.saveServices(values);

        // Services come grouped by readType: index 0 holds the -1 rows newest date first (32 at
        // 300, then 30 at 200), and index 1 starts with service 31; service 33, with readType 0,
        // is not in the first group.
        ArrayList<ArrayList<ServiceItem>> services = dao.loadServices(7);
        assertEquals(2, services.get(0).size());
        assertEquals(32, services.get(0).get(0).id);
        assertEquals(30, services.get(0).get(1).id);
        assertEquals(31, services.get(1).get(0).id);
        // readType is part of the match: service 30 was saved with -1, so asking with 1 finds
        // nothing.
        assertTrue(dao.isServiceExist(30, 7, -1, 5));
        assertFalse(dao.isServiceExist(30, 7, 1, 5));

        // a web series gets its web urls in web_order, with the service title copied, and no books
        Series web = dao.loadSeriesById(20, 1, false, null, false, -1);
        assertTrue(web.books.isEmpty());
        assertEquals(2, web.webUrls.size());
        // Url 1 takes service 30's title "news" and its content as summary; url 2's service 31 has
        // an empty title, so the test expects the url's own "w2".
        assertEquals("news", web.webUrls.get(0).title);
        assertEquals("content", web.webUrls.get(0).summary);
        assertEquals("w2", web.webUrls.get(1).title);
    }

    @Test
    public void searchWordsAndKeywordsAreSavedLoadedAndCleared() throws Exception {
        dao.saveSearchWord("a");
        // Saving the same word twice leaves a single entry.
        dao.saveSearchWord("a");
        assertEquals(List.of("a"), dao.loadSearchHistory());
        dao.clearSearchHistory();
        assertTrue(dao.loadSearchHistory().isEmpty());

        dao.saveSearchKeywords(list("x", "y"));
        assertEquals(List.of("x", "y"), dao.loadSearchKeywords());
        // Saving keywords replaces the whole previous list rather than adding to it.
        dao.saveSearchKeywords(list("z"));
        assertEquals(List.of("z"), dao.loadSearchKeywords());
    }

    @Test
    public void messagesAreSavedLoadedAndMarkedRead() throws Exception {
        dao.saveMessages(list(message(1, 100, 0, null), message(2, 200, 0, null)), 7);

        // Newest first: message 2 at time 200 comes before message 1 at time 100.
        ArrayList<MessageItem> loaded = dao.loadMessages(7, 1);
        assertEquals(2, loaded.size());
        assertEquals(2, loaded.get(0).id);
        assertEquals("text", loaded.get(0).content);
        assertEquals(1, loaded.get(1).id);
        // Both saved messages count as unread; marking message 1 read drops the count to 1.
        assertEquals(2, dao.getUnreadMessageCount(7));
        dao.markMessageRead(1, 7);
        assertEquals(1, dao.getUnreadMessageCount(7));
    }

    @Test
    public void storedNewerUpdateTimeKeepsTheRow() throws Exception {
        dao.saveBook(book(1, 120));
        // Stored time 120 is newer than 100, so neither the single save nor the list save of the
        // older copy changes the name.
        dao.saveBook(book(1, 100, "older"));
        dao.saveBooks(list(book(1, 100, "older")));
        assertEquals("Book 1", dao.getBookById(1).name);

        // equal time rewrites; an empty intro keeps the stored one
        BookRecord same = book(1, 120, "same");
        same.intro = "";
        dao.saveBook(same);
        assertEquals("same", dao.getBookById(1).name);
        assertEquals("intro", dao.getBookById(1).intro);
        // 130 is newer than the stored 120, so the list save overwrites.
        dao.saveBooks(list(book(1, 130, "newer")));
        assertEquals("newer", dao.getBookById(1).name);

        dao.saveSeries(series(10, "", 0, 120));
        Series older = series(10, "", 0, 100);
        older.name = "older";
        dao.saveSeries(older);
        // Series follow the same rule through both save paths: time 100 can't replace 120.
        dao.saveSeriesList(list(older));
        assertEquals("Series 10", dao.loadSeriesById(10, 1, false, null, false, -1).name);
    }

    @Test
    public void seriesWithAMissingBookCountsAsAbsent() throws Exception {
        dao.saveBook(book(1, 0));
        // Series 10 lists books 1 and 2, but only book 1 is stored.
        dao.saveSeries(series(10, "1,2", 0, 100));
        // With false the series row alone is enough; with true every listed book must be stored
        // too, and book 2 is missing.
        assertTrue(dao.isContentExist(2, 10, false));
        assertFalse(dao.isContentExist(2, 10, true));

        // handed to the download, not updated
        dao.updateBooksAndSeries(list(info(2, 10, "renamed")));
        assertEquals("Series 10", dao.loadSeriesById(10, 1, false, null, false, -1).name);
        // a forced save updates the stored row
        Series renamed = series(10, "1,2", 0, 100);
        renamed.name = "renamed";
        // The forced save updates in place, so series 10 still has a single row.
        dao.saveSeriesForced(renamed, true);
        assertEquals(1, number("SELECT COUNT(*) FROM series WHERE series_id = 10"));
        assertEquals("renamed", dao.loadSeriesById(10, 1, false, null, false, -1).name);

        // a complete series is updated, and a forced save keeps its stored book list
        dao.saveSeries(series(11, "1", 0, 100));
        dao.saveSeriesForced(series(11, "", 0, 100), true);
        assertEquals(1, number("SELECT COUNT(*) FROM series WHERE series_id = 11"));
        assertEquals("1", dao.getSeriesBookId(11));
    }

    @Test
    public void savingAShelvedSeriesCountsItsNewBooks() throws Exception {
        dao.saveSeries(series(10, "12,13", 0, 100));
        // Series 10 is now on member 7's shelf, so later saves count its new books into
        // item_add_book_count.
        dao.insertBookShelfIfAbsent(7, 10, 2);

        // "12,13" to "12,13,14" adds one id, so the count is 1.
        dao.saveSeries(series(10, "12,13,14", 0, 100));
        assertEquals(1, number("SELECT item_add_book_count FROM book_shelf WHERE id = 10"));
        assertEquals("12,13,14", dao.getSeriesBookId(10));

        dao.resetShelfItemCount(10);
        assertEquals(0, number("SELECT item_add_book_count FROM book_shelf WHERE id = 10"));
        // After the reset, the list save adds 15 and 16, so the count is 2.
        dao.saveSeriesList(list(series(10, "12,13,14,15,16", 0, 100)));
        assertEquals(2, number("SELECT item_add_book_count FROM book_shelf WHERE id = 10"));

        // whole ids: 1 and 3 are new, though "12,13" holds them as substrings
        dao.resetShelfItemCount(10);
        dao.saveSeries(series(10, "1,12,13,3", 0, 100));
        assertEquals(2, number("SELECT item_add_book_count FROM book_shelf WHERE id = 10"));
        // The sync worker logs the new ids under its own tag, and the last entry ends with the
        // list [1, 3].
        List<ShadowLog.LogItem> synced = ShadowLog.getLogsForTag("ContentSyncWorker");
        assertTrue(synced.get(synced.size() - 1).msg.endsWith("books=[1, 3]"));
    }

    @Test
    public void loadChannelsLimitsBooksByChannelType() throws Exception {
        ArrayList<BookRecord> books = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            books.add(book(i, 0));
        }
        dao.saveBooks(books);
        dao.saveSeries(series(10, "1,2,3,4,5,6,7,8,9,10", 0, 0));
        // channel(id, type, order, seriesIds): types 2, 4 and 5 at orders 3, 2 and 1, all showing
        // series 10, plus channel 4 with no series.
        dao.saveChannels(list(channel(1, 2, 3, "10"), channel(2, 4, 2, "10"), channel(3, 5, 1, "10"),
                channel(4, 5, 0, "")), 3);

        // channel_order descending; a channel without series is left out
        ArrayList<Channel> loaded = dao.loadChannels(3);
        assertEquals(3, loaded.size());
        // Channel 1 (type 2, order 3) comes first and carries no books.
        assertEquals(0, loaded.get(0).seriesList.get(0).books.size());
        // Channel 2 (type 4) keeps the first 8 of the series' 10 books, in list order.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8), ids(loaded.get(1).seriesList.get(0).books));
        // Channel 3 (type 5) keeps all 10 books.
        assertEquals(10, loaded.get(2).seriesList.get(0).books.size());
    }

    @Test
    public void insertBookShelfIfAbsentBroadcastsOnlyWhenItInserts() throws Exception {
        // insertBookShelfIfAbsent(member, id, type) returns something other than -1 when it
        // inserts.
        assertNotEquals(-1, dao.insertBookShelfIfAbsent(7, 5, 1));
        assertEquals(-1, dao.insertBookShelfIfAbsent(7, 5, 1));
        // Member -1 inserts nothing and returns -1.
        assertEquals(-1, dao.insertBookShelfIfAbsent(-1, 6, 1));
        assertNotEquals(-1, dao.insertBookShelfIfAbsent(7, 10, 2));

        List<Intent> sent = shadowOf(MyApplication.instance).getBroadcastIntents();
        // Two inserts give four broadcasts: each sends an added action carrying the id, then a
        // bookshelf-changed action, while the two -1 calls send none.
        assertEquals(4, sent.size());
        assertEquals(BookshelfBroadcast.ACTION_BOOK_ADDED, sent.get(0).getAction());
        assertEquals(5, sent.get(0).getIntExtra(BookshelfBroadcast.EXTRA_ID, 0));
        assertEquals(BookshelfBroadcast.ACTION_BOOKSHELF_CHANGED, sent.get(1).getAction());
        assertEquals(BookshelfBroadcast.ACTION_SERIES_ADDED, sent.get(2).getAction());
        assertEquals(10, sent.get(2).getIntExtra(BookshelfBroadcast.EXTRA_ID, 0));
        assertEquals(BookshelfBroadcast.ACTION_BOOKSHELF_CHANGED, sent.get(3).getAction());
    }

    @Test
    public void bookWithPaymentCarriesPayStatusAndProgress() throws Exception {
        BookRecord epub = book(2, 0);
        epub.bookType = ContentTypeUtil.BOOK_TYPE_EPUB;
        BookRecord other = book(3, 0);
        other.bookType = 3;
        dao.saveBooks(list(book(1, 0), epub, other));
        // A purchase by member 8 doesn't count for the signed-in member 7.
        exec("INSERT INTO purchase VALUES (8, 1, 1, 2)");

        BookRecord unpaid = dao.getBookWithPayment(1);
        assertEquals(1, unpaid.payStatus);
        // With no read record the book reports page 1.
        assertEquals(1, unpaid.lastPageNo);

        exec("INSERT INTO purchase VALUES (7, 1, 1, 2)");
        dao.updateReadRecord(1, 5);
        BookRecord paid = dao.getBookWithPayment(1);
        assertEquals(2, paid.payStatus);
        assertEquals(5, paid.lastPageNo);
        // Page 5 of the book helper's 10 pages gives a read rate of 0.5.
        assertEquals(0.5f, paid.readRate, 0f);

        // EPUB: page 0 without a record, and a read rate
        assertEquals(0, dao.getBookWithPayment(2).lastPageNo);
        dao.updateReadRecord(2, 5);
        assertEquals(0.5f, dao.getBookWithPayment(2).readRate, 0f);
        dao.updateReadRecord(3, 4);
        BookRecord plain = dao.getBookWithPayment(3);
        assertEquals(4, plain.lastPageNo);
        // Book type 3 keeps its page but gets a read rate of 0.
        assertEquals(0f, plain.readRate, 0f);
    }

    @Test
    public void savingAServiceAgainReplacesItsRow() throws Exception {
        dao.saveServices(list(service(30, "first", 100, -1)), 7);
        // Same id and readType: the row is replaced, so one row remains, titled "second".
        dao.saveServices(list(service(30, "second", 100, -1)), 7);
        assertEquals(1, dao.loadServices(7).get(0).size());
        assertEquals("second", dao.loadServices(7).get(0).get(0).title);

        // read now: the unread row gives way to a read one
        dao.saveServices(list(service(30, "third", 100, 1)), 7);
        ArrayList<ArrayList<ServiceItem>> loaded = dao.loadServices(7);
        // The readType -1 group is now empty, and service 30 shows in the readType 1 group.
        assertTrue(loaded.get(0).isEmpty());
        assertEquals("third", loaded.get(1).get(0).title);
    }

    @Test
    public void newsPraiseNeverLowersUpCount() throws Exception {
        dao.saveSeries(series(20, "", ContentTypeUtil.SERIES_TYPE_WEB, 0));
        dao.saveWebUrls(list(webUrl(1, 1, 30, 5)), 20);

        dao.updateNewsPraise(30, 5, 3);
        WebUrl web = dao.loadSeriesById(20, 1, false, null, false, -1).webUrls.get(0);
        // 3 is below the stored 5, so upCount stays 5 while the url is marked praised.
        assertEquals(5, web.upCount);
        assertTrue(web.isPraised);
        dao.updateNewsPraise(30, 5, 7);
        // 7 is above 5 and is taken as the new upCount.
        assertEquals(7, dao.loadSeriesById(20, 1, false, null, false, -1).webUrls.get(0).upCount);
        // Both praise calls share one news_praise row.
        assertEquals(1, number("SELECT COUNT(*) FROM news_praise"));
    }

    @Test
    public void searchHistoryHoldsTheTwentyNewestWords() throws Exception {
        for (int i = 0; i < 25; i++) {
            // Words w0 to w24 for member 7 at times 1000 to 1024.
            exec("INSERT INTO search_record VALUES (7, 'w" + i + "', " + (1000 + i) + ")");
        }
        // Member 8's word is the newest of all, but it must not appear in member 7's history.
        exec("INSERT INTO search_record VALUES (8, 'other', 5000)");
        // searching again moves a word to the top
        dao.saveSearchWord("w0");

        ArrayList<String> history = dao.loadSearchHistory();
        assertEquals(20, history.size());
        assertEquals("w0", history.get(0));
        assertEquals("w24", history.get(1));
        // Twenty newest: w0, saved again, is on top, then w24 down to w6, which is 24 - 6 + 1 = 19
        // words.
        assertEquals("w6", history.get(19));
    }

    @Test
    public void loadMessagesDropsMessagesWhoseContentIsMissing() throws Exception {
        dao.saveBook(book(5, 0));
        // Member 7 bought book 5, so message 1's goods carries pay status 2.
        exec("INSERT INTO purchase VALUES (7, 5, 1, 2)");
        // message(id, time, accessoryType, content): type 1 points at book 5 (stored) and book 6
        // (not), type 2 at series 10 (not stored), and type 3 carries content with nothing to look
        // up.
        dao.saveMessages(list(message(1, 100, 1, "5"), message(2, 200, 1, "6"), message(3, 300, 2, "10"),
                message(4, 50, 3, "x")), 7);
        // saved again, a message replaces its earlier copy
        dao.saveMessages(list(message(1, 500, 1, "5")), 7);

        ArrayList<MessageItem> loaded = dao.loadMessages(7, 1);
        // Messages 2 and 3 drop out; message 1, now at time 500, comes before message 4 at time
        // 50.
        assertEquals(2, loaded.size());
        assertEquals(1, loaded.get(0).id);
        assertEquals(500, loaded.get(0).time);
        assertEquals(5, loaded.get(0).goods.id);
        assertEquals(2, loaded.get(0).payStatus);
        assertEquals(4, loaded.get(1).id);
        // An accessory of type 3 loads without goods.
        assertNull(loaded.get(1).goods);
    }

    @Test
    public void signedOutMemberWritesNothing() throws Exception {
        MyApplication.instance.member = null;
        assertEquals(-1, dao.addBookToShelf(5));
        dao.updateReadRecord(1, 5);
        dao.saveSearchWord("a");
        // With no member the history loads as null, not as an empty list.
        assertNull(dao.loadSearchHistory());
        // Sums the row counts of the three tables the calls above would write to; all stay empty.
        assertEquals(0, number("SELECT (SELECT COUNT(*) FROM book_shelf) + (SELECT COUNT(*) FROM read_record)"
                + " + (SELECT COUNT(*) FROM search_record)"));
    }

    // Helpers

    private static BookRecord book(int id, long updateTime) {
        return book(id, updateTime, "Book " + id);
    }

    private static BookRecord book(int id, long updateTime, String name) {
        // Every book gets author "author", intro "intro" and the page count 10 that the tests read
        // back; only id, name and updateTime vary.
        return new BookRecord(id, "b" + id, 1, "co", name, "author", "cr", 0, "cover", 1.5, 2.5, "intro",
                10, 1, 1, 0, 0, updateTime, 0, 0, 0, 0, 1, 1f, 0, 0);
    }

    private static Series series(int id, String bookIds, int type, long updateTime) {
        // bookIds is the comma-separated book list, and type chooses between an ordinary and a web
        // series.
        return new Series(id, "s" + id, 1, "co", "Series " + id, type, "cover", "thumb", 0, 3, 4, "url", "cc",
                bookIds, null, 0, null, 1, 0, 0, updateTime, 0, "intro", 0, null);
    }

    private static Channel channel(int id, int type, int order, String seriesIds, String... covers) {
        // The covers varargs become the channel's cover list, and type and order drive the channel
        // tests' ordering and book limits.
        return new Channel(id, type, 0, "c" + id, 0, order, 1, "ci", seriesIds, 3, null, list(covers),
                0, 0, 0, 0, "second");
    }

    private static Category category(int id, int bookCount, int order) {
        return new Category(id, "c" + id, bookCount, null, order, 0, "u");
    }

    private static BookshelfItemInfo info(int type, int id, String name) {
        BookshelfItemInfo info = new BookshelfItemInfo();
        info.type = type;
        info.id = id;
        info.name = name;
        return info;
    }

    private static WebUrl webUrl(int id, int order, int serviceId, int upCount) {
        return new WebUrl(id, 20, "w" + id, "s", order, 5, serviceId, 0, 0, 0, "http://u", "img", false, "f", upCount);
    }

    private static ServiceItem service(int id, String title, long date, int readType) {
        return new ServiceItem(id, 7, title, date, "content", "u", readType, 5);
    }

    private static MessageItem message(int id, long time, int accessoryType, String accessoryContent) {
        return new MessageItem(id, "text", "title", time, accessoryType, accessoryContent, "acc", 1, null, 1, 7, 1);
    }

    @SafeVarargs
    private static <T> ArrayList<T> list(T... items) {
        // Copies into a growable ArrayList, because Arrays.asList is fixed-size and the DAO
        // methods take ArrayList.
        return new ArrayList<>(Arrays.asList(items));
    }

    private static List<Integer> ids(List<? extends Goods> goods) {
        List<Integer> ids = new ArrayList<>();
        for (Goods g : goods) {
            // Maps loaded books or series to their ids, so order checks compare plain id lists.
            ids.add(g.id);
        }
        return ids;
    }

    private static void exec(String sql) {
        try {
            // Opens and closes through the manager in a pair, so the open is released even if the
            // SQL throws.
            DatabaseManager.getInstance().openDatabase().execSQL(sql);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static long number(String sql) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            // Gives -1 when the query returns no row.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
