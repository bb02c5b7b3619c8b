package com.chat.uikit.group;

import android.text.TextUtils;

import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKReminder;

import java.util.List;

/**
 * The group invitation messages (type 1009) that reminders point at.
 */
public final class GroupInviteReview {
    public static final int INVITE_MESSAGE_TYPE = 1009;

    private GroupInviteReview() {
    }

    /**
     * The first invitation message of the reminder's channel whose message id and seq are those
     * the reminder names (each one it names; it must name at least one), else null.
     */
    public static WKMsg findReminderMessage(WKReminder reminder, List<WKMsg> messages) {
        if (reminder == null || messages == null) return null;
        // An empty id or a seq of 0 or less does not count as naming the message.
        boolean byId = !TextUtils.isEmpty(reminder.messageID);
        boolean bySeq = reminder.messageSeq > 0;
        if (!byId && !bySeq) return null;
        for (WKMsg msg : messages) {
            // Null entries and messages of another type or channel are passed over, and the search
            // goes on.
            if (msg == null || msg.type != INVITE_MESSAGE_TYPE || msg.channelType != reminder.channelType
                    || !TextUtils.equals(msg.channelID, reminder.channelID)) continue;
            if (byId && !reminder.messageID.equals(msg.messageID)) continue;
            // messageSeq is an int read as unsigned, so seqs past 2^31-1 still match. For example,
            // -1 widens to 4294967295.
            if (bySeq && Integer.toUnsignedLong(msg.messageSeq) != reminder.messageSeq) continue;
            return msg;
        }
        return null;
    }
}
