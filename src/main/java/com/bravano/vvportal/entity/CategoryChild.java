/*
 * Value object for one child category, set positionally by the constructor.
 */
package com.bravano.vvportal.entity;

public class CategoryChild {
    public int id;
    /**
     * Only an int id of the parent; no Category reference is kept.
     */
    public int parentId;
    public String name;
    public int bookCount;
    public int order;
    public int openBookCount;

    public CategoryChild(int id, int parentId, String name, int bookCount, int order, int openBookCount) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.bookCount = bookCount;
        this.order = order;
        this.openBookCount = openBookCount;
    }
}
