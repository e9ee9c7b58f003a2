/*
 * Value object for one message: text, time, accessory fields, read and member values, plus a Goods
 * reference and its pay status, all set positionally by the constructor.
 */
package com.bravano.vvportal.entity;

public class MessageItem {
    /**
     * MemberDao.updateMessages matches this id against message_id when deleting older copies.
     */
    public int id;
    public String content;
    public String title;
    public long time;
    public int accessoryType;
    public String accessoryContent;
    public String accessory;
    // pay status of the linked content, 1 when nothing is linked
    public int payStatus;
    /**
     * Typed as Goods, so it can hold a BookRecord or a Series.
     */
    public Goods goods;
    public int readStatus;
    public int memberId;
    public int memberType;

    public MessageItem(int id, String content, String title, long time, int accessoryType,
            String accessoryContent, String accessory, int payStatus, Goods goods, int readStatus,
            int memberId, int memberType) {
        this.id = id;
        this.content = content;
        this.title = title;
        this.time = time;
        this.accessoryType = accessoryType;
        this.accessoryContent = accessoryContent;
        this.accessory = accessory;
        this.payStatus = payStatus;
        this.goods = goods;
        this.readStatus = readStatus;
        this.memberId = memberId;
        this.memberType = memberType;
    }
}
