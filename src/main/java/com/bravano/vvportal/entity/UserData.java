/*
 * One bookmark or annotation row as PageDao.loadUserData builds it.
 */
package com.bravano.vvportal.entity;

public class UserData {
    public int pageNo;
    public String content;

    public UserData(int pageNo, String content) {
        this.pageNo = pageNo;
        this.content = content;
    }
}
