/*
 * Pairs payType with useRate, the same two fields that BookRecord and Series carry.
 */
package com.bravano.vvportal.entity;

public class PayInfo {
    public int payType;
    public int useRate;

    public PayInfo(int payType, int useRate) {
        this.payType = payType;
        this.useRate = useRate;
    }
}
