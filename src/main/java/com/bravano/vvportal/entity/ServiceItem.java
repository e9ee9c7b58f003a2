/*
 * Value object for one service entry; the constructor sets every field once, in declaration order.
 */
package com.bravano.vvportal.entity;

public class ServiceItem {
    public int id;
    public int memberId;
    public String title;
    /**
     * A long, not a Date; this code fixes no unit for it.
     */
    public long date;
    public String content;
    public String url;
    public int readType;
    public int type;

    public ServiceItem(int id, int memberId, String title, long date, String content, String url, int readType,
            int type) {
        this.id = id;
        this.memberId = memberId;
        this.title = title;
        this.date = date;
        this.content = content;
        this.url = url;
        this.readType = readType;
        this.type = type;
    }
}
