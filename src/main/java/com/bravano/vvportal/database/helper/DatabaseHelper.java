/*
 * Creates the SQLite file named by NAME at schema version 1, running one CREATE TABLE per TABLES
 * entry. SQLiteOpenHelper calls onCreate only when the file has no schema yet, so an edit to
 * TABLES reaches existing installs only through a higher VERSION and onUpgrade, which here does
 * nothing. The class is package-private; DatabaseManager builds it in its constructor and gets the
 * database through it.
 */
package com.bravano.vvportal.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's schema: the tables and columns that ContentDao, MemberDao, PageDao and SeriesExtraDao
 * read and write.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name inside the app's database directory.
     */
    private static final String NAME = "vvportal.db";
    /**
     * Raising this makes the helper call onUpgrade with the old and new numbers; with the empty
     * onUpgrade below, existing tables stay as they are.
     */
    private static final int VERSION = 1;

    /**
     * Each entry is the text after CREATE TABLE: the table name, then its column list. No table
     * declares a key or constraint, so duplicate rows can be stored; SQLite still gives each row
     * an implicit rowid, which MemberDao.updateMessages uses to keep only the newest message copy.
     * item_add_book_count in book_shelf is the only column with a default, 0.
     */
    private static final String[] TABLES = {
            "book (book_id INTEGER, book_identifier TEXT, book_company_id INTEGER, book_company_identifier TEXT,"
                    + " book_page INTEGER, book_name TEXT, book_author TEXT, book_copyright TEXT, book_charge INTEGER,"
                    + " book_current_price REAL, book_original_price REAL, book_cover TEXT, update_time INTEGER,"
                    + " book_view_type INTEGER, book_intro TEXT, discount_start INTEGER, discount_end INTEGER,"
                    + " discount_price REAL, book_trial_page INTEGER, book_type INTEGER, book_valid_period INTEGER)",
            "series (series_id INTEGER, series_identifier TEXT, series_company_id INTEGER, series_company_identifier TEXT,"
                    + " series_name TEXT, series_type INTEGER, series_sell_status INTEGER, series_current_price REAL,"
                    + " series_original_price REAL, series_valid_period INTEGER, series_page_id INTEGER, series_intro TEXT,"
                    + " series_book_id TEXT, series_url TEXT, series_thumb TEXT, series_cover TEXT,"
                    + " series_channel_cover TEXT, update_time INTEGER)",
            "series_extra (series_id INTEGER, extra TEXT)",
            "service (service_id INTEGER, service_member_id INTEGER, service_title TEXT, service_date INTEGER,"
                    + " service_content TEXT, service_url TEXT, service_read_type INTEGER, service_type INTEGER)",
            "web_url (id INTEGER, series_id INTEGER, title TEXT, summary TEXT, web_order INTEGER, service_type INTEGER,"
                    + " service_id INTEGER, type INTEGER, item_type INTEGER, extend INTEGER, web_from TEXT, url TEXT,"
                    + " image_url TEXT, up_count INTEGER)",
            "news_praise (service_id INTEGER, service_type INTEGER, user_id INTEGER)",
            "channel (channel_id INTEGER, channel_name TEXT, channel_show_type INTEGER, channel_show_in_client INTEGER,"
                    + " channel_type INTEGER, channel_order INTEGER, channel_series_id TEXT, channel_location INTEGER,"
                    + " channel_identifier TEXT, channel_page_line_count INTEGER, channel_top_split_phone INTEGER,"
                    + " channel_top_split_pad INTEGER, channel_top_split_pad_land INTEGER, channel_inside_split INTEGER,"
                    + " channel_second_name TEXT)",
            "channel_cover (channel_id INTEGER, series_channel_cover TEXT, cover_order INTEGER)",
            "book_shelf (member_id INTEGER, id INTEGER, type INTEGER, add_time INTEGER, order_no INTEGER,"
                    + " item_add_book_count INTEGER DEFAULT 0)",
            "read_record (member_id INTEGER, book_id INTEGER, last_page_no INTEGER, last_read_time INTEGER)",
            "category (category_id INTEGER, category_name TEXT, category_book_count INTEGER, category_order INTEGER,"
                    + " category_open_book_count INTEGER, category_cover_url TEXT)",
            "category_child (category_child_id INTEGER, category_parent_id INTEGER, category_name TEXT,"
                    + " category_book_count INTEGER, category_order INTEGER, category_open_book_count INTEGER)",
            "search_record (member_id INTEGER, search_word TEXT, search_time INTEGER)",
            "search (search_keyword TEXT)",
            "message (member_id INTEGER, member_type INTEGER, message_read_status INTEGER, message_content TEXT,"
                    + " message_title TEXT, message_id INTEGER, message_time INTEGER, accessory_type INTEGER,"
                    + " accessory_content TEXT, accessory_accessory TEXT)",
            "purchase (member_id INTEGER, content_id INTEGER, content_type INTEGER, pay_status INTEGER)",
            "user_data (book_id INTEGER, member_id INTEGER, type INTEGER, page_no INTEGER, content TEXT)",
            "page (book_id INTEGER, page_no INTEGER, creator_id INTEGER, level INTEGER, state INTEGER, lock_state INTEGER)"
    };

    /**
     * A null CursorFactory means default cursors.
     */
    DatabaseHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The helper runs onCreate inside its own transaction, so a failing statement leaves no
        // half-built schema; order does not matter, since no table refers to another.
        for (String table : TABLES) {
            db.execSQL("CREATE TABLE " + table);
        }
    }

    /**
     * Empty, so a version change alters no table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
