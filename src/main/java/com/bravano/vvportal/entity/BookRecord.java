/*
 * Value object for one book. The constructor stores every value positionally and passes id and
 * payStatus up to Goods, so a BookRecord can stand wherever a Goods is expected, as in
 * BookshelfItem. The fields stay public and mutable after construction.
 */
package com.bravano.vvportal.entity;

public class BookRecord extends Goods {
    public String identifier;
    public int companyId;
    public String companyIdentifier;
    public String name;
    public String author;
    public String copyright;
    public int charge;
    public String cover;
    public double currentPrice;
    public double originalPrice;
    public String intro;
    public int pageCount;
    public int lastPageNo;
    public int payType;
    public int useRate;
    public long updateTime;
    public long discountStart;
    public long discountEnd;
    public double discountPrice;
    public int trialPage;
    public int bookType;
    /**
     * A float, like the rate PageDao.loadProgress computes as last page over page count; for
     * example, 50 of 200 gives 0.25f.
     */
    public float readRate;
    public long validPeriod;
    public int viewType;

    /**
     * Order matters because many neighbours share a type: payStatus sits between pageCount and
     * lastPageNo, and swapping two int or long arguments compiles without error.
     */
    public BookRecord(int id, String identifier, int companyId, String companyIdentifier, String name, String author,
            String copyright, int charge, String cover, double currentPrice, double originalPrice, String intro,
            int pageCount, int payStatus, int lastPageNo, int payType, int useRate, long updateTime,
            long discountStart, long discountEnd, double discountPrice, int trialPage, int bookType,
            float readRate, long validPeriod, int viewType) {
        // Goods owns id and payStatus, so they are not repeated as BookRecord fields.
        super(id, payStatus);
        this.identifier = identifier;
        this.companyId = companyId;
        this.companyIdentifier = companyIdentifier;
        this.name = name;
        this.author = author;
        this.copyright = copyright;
        this.charge = charge;
        this.cover = cover;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.intro = intro;
        this.pageCount = pageCount;
        this.lastPageNo = lastPageNo;
        this.payType = payType;
        this.useRate = useRate;
        this.updateTime = updateTime;
        this.discountStart = discountStart;
        this.discountEnd = discountEnd;
        this.discountPrice = discountPrice;
        this.trialPage = trialPage;
        this.bookType = bookType;
        this.readRate = readRate;
        this.validPeriod = validPeriod;
        this.viewType = viewType;
    }
}
