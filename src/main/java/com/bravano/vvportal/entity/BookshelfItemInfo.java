/*
 * Has only a no-argument constructor, so callers set each field; unset ones stay 0 or null.
 */
package com.bravano.vvportal.entity;

public class BookshelfItemInfo {
    public int type;
    public int id;
    public String name;
    public String cover;
    public String author;
    public long validPeriod;
    public int companyId;
    public String companyIdentifier;
    public String identifier;

    public BookshelfItemInfo() {
    }
}
