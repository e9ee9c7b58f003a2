/*
 * Wraps one Goods, so a shelf entry can hold a BookRecord or a Series.
 */
package com.bravano.vvportal.entity;

public class BookshelfItem {
    public Goods goods;

    public BookshelfItem(Goods goods) {
        this.goods = goods;
    }
}
