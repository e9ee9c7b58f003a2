/*
 * Value object for one category, including its child categories.
 */
package com.bravano.vvportal.entity;

import java.util.ArrayList;

public class Category {
    public int id;
    public String name;
    public int bookCount;
    /**
     * The constructor stores the caller's list itself, not a copy, so later changes to that list
     * show here.
     */
    public ArrayList<CategoryChild> children;
    public int order;
    public int openBookCount;
    public String coverUrl;

    public Category(int id, String name, int bookCount, ArrayList<CategoryChild> children, int order,
            int openBookCount, String coverUrl) {
        this.id = id;
        this.name = name;
        this.bookCount = bookCount;
        this.children = children;
        this.order = order;
        this.openBookCount = openBookCount;
        this.coverUrl = coverUrl;
    }
}
