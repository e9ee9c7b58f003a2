/*
 * Value object for one web link in a series: text, ordering and type values, an up count and a
 * praised flag, set positionally by the constructor in field order.
 */
package com.bravano.vvportal.entity;

public class WebUrl {
    public int id;
    public int seriesId;
    public String title;
    public String summary;
    public int webOrder;
    public int serviceType;
    public int serviceId;
    public int type;
    public int itemType;
    public int extend;
    public String url;
    public String imageUrl;
    /**
     * The only boolean here; the web_url table in DatabaseHelper has no matching column, so its
     * value comes from the caller alone.
     */
    public boolean isPraised;
    public String webFrom;
    public int upCount;

    public WebUrl(int id, int seriesId, String title, String summary, int webOrder, int serviceType, int serviceId,
            int type, int itemType, int extend, String url, String imageUrl, boolean isPraised, String webFrom,
            int upCount) {
        this.id = id;
        this.seriesId = seriesId;
        this.title = title;
        this.summary = summary;
        this.webOrder = webOrder;
        this.serviceType = serviceType;
        this.serviceId = serviceId;
        this.type = type;
        this.itemType = itemType;
        this.extend = extend;
        this.url = url;
        this.imageUrl = imageUrl;
        this.isPraised = isPraised;
        this.webFrom = webFrom;
        this.upCount = upCount;
    }
}
