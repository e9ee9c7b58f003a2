/*
 * Signed-in member; key is what MemberDao.getMemberKey returns.
 */
package com.bravano.vvportal.entity;

public class Member {
    public int id;
    public String key;

    public Member() {
    }

    public Member(int id, String key) {
        this.id = id;
        this.key = key;
    }
}
