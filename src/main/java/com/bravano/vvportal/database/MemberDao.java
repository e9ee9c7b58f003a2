package com.bravano.vvportal.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.database.helper.DatabaseManager;
import com.bravano.vvportal.entity.MessageItem;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The signed-in member's key, stored purchases and message copies.
 */
public final class MemberDao {

    private MemberDao() {
    }

    public static MemberDao getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The signed-in member's key, or null when nobody is signed in.
     */
    public String getMemberKey() {
        return MyApplication.instance.member != null ? MyApplication.instance.member.key : null;
    }

    /**
     * The stored pay status of the member's purchase of that content, or 1 (unpaid) when there is
     * no purchase row.
     */
    public int getPayStatus(int memberId, int contentId, int contentType, String pwd) throws SQLException {
        int payStatus = 1;
        String selection = "member_id = ? AND content_id = ? AND content_type = ?";
        String[] selectionArgs = {String.valueOf(memberId), String.valueOf(contentId), String.valueOf(contentType)};

        Cursor cursor = DatabaseManager.getInstance().query("purchase", new String[]{"pay_status"}, selection, selectionArgs, null, null, null);

        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    payStatus = cursor.getInt(cursor.getColumnIndex("pay_status"));
                }
                cursor.close();
            } catch (Exception e) {
                throw new SQLException("fail to get pay status", e);
            } finally {
                DatabaseManager.getInstance().closeDatabase();
            }
        } else {
            DatabaseManager.getInstance().closeDatabase();
        }

        return payStatus;
    }

    /**
     * Keeps only the newest row of each listed message for the member, so a message saved again
     * replaces its earlier copy.
     */
    public void updateMessages(ArrayList<MessageItem> list, int memberId) throws SQLException {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        try {
            for (MessageItem message : list) {
                String member = String.valueOf(memberId);
                String messageId = String.valueOf(message.id);
                db.delete("message", "member_id = ? AND message_id = ? AND rowid < "
                        + "(SELECT MAX(rowid) FROM message WHERE member_id = ? AND message_id = ?)",
                        new String[]{member, messageId, member, messageId});
            }
        } catch (Exception e) {
            throw new SQLException("fail to update messages", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static class InstanceHolder {
        private static final MemberDao INSTANCE = new MemberDao();
    }
}
