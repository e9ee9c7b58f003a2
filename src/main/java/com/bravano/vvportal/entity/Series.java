/*
 * Value object for one series, a Goods subclass: id and payStatus go to super, and every other
 * value is stored positionally, including the books and webUrls lists as passed.
 */
package com.bravano.vvportal.entity;

import java.util.ArrayList;

public class Series extends Goods {
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public int seriesType;
    public String cover;
    public String thumb;
    public int sellStatus;
    public double currentPrice;
    public double originalPrice;
    public String url;
    public String channelCover;
    /**
     * Held as text, separate from books; nothing here keeps the two in step.
     */
    public String bookIds;
    public ArrayList<BookRecord> books;
    /**
     * Set independently of books, so it need not equal books.size(), and books may be null.
     */
    public int bookCount;
    // filled by loadSeriesById from SeriesExtraDao
    public String extra;
    public int payType;
    public int useRate;
    public long updateTime;
    public long validPeriod;
    public String intro;
    public int pageId;
    public ArrayList<WebUrl> webUrls;

    /**
     * Twenty-five positional arguments with long runs of int, long and String, so a swapped pair
     * compiles silently; payStatus sits between extra and payType.
     */
    public Series(int id, String identifier, int companyId, String companyIdentifier, String name,
            int seriesType, String cover, String thumb, int sellStatus, double currentPrice, double originalPrice,
            String url, String channelCover, String bookIds, ArrayList<BookRecord> books,
            int bookCount, String extra, int payStatus, int payType,
            int useRate, long updateTime, long validPeriod, String intro, int pageId, ArrayList<WebUrl> webUrls) {
        // Must come first; Goods stores id and payStatus.
        super(id, payStatus);
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.seriesType = seriesType;
        this.cover = cover;
        this.thumb = thumb;
        this.sellStatus = sellStatus;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.url = url;
        this.channelCover = channelCover;
        this.bookIds = bookIds;
        this.books = books;
        this.bookCount = bookCount;
        this.extra = extra;
        this.payType = payType;
        this.useRate = useRate;
        this.updateTime = updateTime;
        this.validPeriod = validPeriod;
        this.intro = intro;
        this.pageId = pageId;
        this.webUrls = webUrls;
    }
}
