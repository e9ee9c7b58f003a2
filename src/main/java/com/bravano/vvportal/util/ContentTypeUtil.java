package com.bravano.vvportal.util;

public final class ContentTypeUtil {
    /** book_type of an EPUB book. */
    public static final int BOOK_TYPE_EPUB = 2;
    /** series_type of a web series, whose items are web urls instead of books. */
    public static final int SERIES_TYPE_WEB = 2;

    private ContentTypeUtil() {
    }

    /**
     * EPUB books keep their progress as a read rate.
     */
    public static boolean needReadRate(int bookType) {
        return bookType == BOOK_TYPE_EPUB;
    }

    public static boolean isWebSeries(int seriesType) {
        return seriesType == SERIES_TYPE_WEB;
    }
}
