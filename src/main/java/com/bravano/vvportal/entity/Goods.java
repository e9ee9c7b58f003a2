/*
 * Base of BookRecord and Series, holding the id and pay status both share.
 */
package com.bravano.vvportal.entity;

public class Goods {
    public int id;
    public int payStatus;

    public Goods(int id, int payStatus) {
        this.id = id;
        this.payStatus = payStatus;
    }
}
