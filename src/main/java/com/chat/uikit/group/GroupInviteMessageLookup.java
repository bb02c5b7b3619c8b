/*
 * Finds the group invitation message, type 1009, that a WKReminder points to, and reports one
 * Status with the message through Callback. A reminder that is not for a group or has a blank
 * channel id fails at once. A matching, non-revoked conversationMessage is used directly.
 * Otherwise the sequence number must fit unsigned 32 bits, the Fetcher is asked for that one
 * message, and the returned sync records are filtered and checked with the same matcher.
 * requestBody builds the parameters that a single-message fetch of this kind needs.
 */
package com.chat.uikit.group;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.net.IRequestResultListener;
import com.xinbida.wukongim.entity.WKChannelType;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.entity.WKReminder;
import com.xinbida.wukongim.entity.WKSyncChannelMsg;
import com.xinbida.wukongim.entity.WKSyncRecent;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GroupInviteMessageLookup {
    private GroupInviteMessageLookup() {
    }

    /**
     * FOUND carries the message; INVALID_REMINDER means a bad reminder or sequence; UNAVAILABLE
     * means the fetch succeeded but no record matched; FAILED means the fetch failed or returned
     * null.
     */
    public enum Status {
        FOUND, INVALID_REMINDER, UNAVAILABLE, FAILED
    }

    public interface Fetcher {
        void fetch(String channelId, long messageSeq, IRequestResultListener<WKSyncChannelMsg> listener);
    }

    public interface Callback {
        void onResult(Status status, WKMsg message);
    }

    public static void resolve(WKReminder reminder, WKMsg conversationMessage, Fetcher fetcher, Callback callback) {
        if (reminder == null || reminder.channelType != WKChannelType.GROUP ||
                reminder.channelID == null || reminder.channelID.trim().isEmpty()) {
            callback.onResult(Status.INVALID_REMINDER, null);
            return;
        }
        // The copy carries only channel id, channel type, message id and sequence into matching.
        WKReminder target = new WKReminder();
        target.channelID = reminder.channelID;
        target.channelType = reminder.channelType;
        target.messageID = reminder.messageID;
        target.messageSeq = reminder.messageSeq;
        WKMsg localMessage = GroupInviteReview.findReminderMessage(target, java.util.Collections.singletonList(conversationMessage));
        // A local message counts unless its remote extra marks it as revoked.
        if (localMessage != null && (localMessage.remoteExtra == null || localMessage.remoteExtra.revoke == 0)) {
            // A matching, non-revoked local message is used directly without fetching.
            callback.onResult(Status.FOUND, localMessage);
            return;
        }
        // Fetching needs a sequence from 1 to 4294967295, the largest unsigned 32-bit value, so 0
        // or anything negative stops here.
        if (target.messageSeq <= 0 || target.messageSeq > 4294967295L) {
            callback.onResult(Status.INVALID_REMINDER, null);
            return;
        }

        // Guarantees the callback runs once, even if the listener is called again or gets both
        // success and failure.
        AtomicBoolean completed = new AtomicBoolean();
        fetcher.fetch(target.channelID, target.messageSeq, new IRequestResultListener<WKSyncChannelMsg>() {
            @Override
            public void onSuccess(WKSyncChannelMsg result) {
                if (!completed.compareAndSet(false, true)) return;
                if (result == null) {
                    callback.onResult(Status.FAILED, null);
                    return;
                }
                WKMsg message = null;
                // Skip deleted, revoked or mismatched entries.
                if (result.messages != null) {
                    for (com.xinbida.wukongim.entity.WKSyncRecent recent : result.messages) {
                        if (recent == null || recent.is_deleted != 0 || recent.revoke != 0 ||
                                (recent.message_extra != null &&
                                        (recent.message_extra.is_mutual_deleted != 0 || recent.message_extra.revoke != 0)) ||
                                !target.channelID.equals(recent.channel_id) ||
                                recent.channel_type != target.channelType ||
                                Integer.toUnsignedLong(recent.message_seq) != target.messageSeq ||
                                recent.payload == null) continue;
                        // A candidate is built only from records that pass every filter above, and
                        // only a payload whose type is 1009 is checked further.
                        WKMsg candidate = new WKMsg();
                        candidate.channelID = recent.channel_id;
                        candidate.channelType = recent.channel_type;
                        candidate.messageID = recent.message_id;
                        candidate.messageSeq = recent.message_seq;
                        Object type = recent.payload.get("type");
                        // Comparing through doubleValue accepts 1009 whether the JSON parser
                        // produced an integer, a long or a decimal.
                        if (type instanceof Number && ((Number) type).doubleValue() == 1009) {
                            candidate.type = 1009;
                            // The payload is serialized back to JSON as the content, so the shared
                            // matcher sees the same shape as a stored message; the first match
                            // ends the loop.
                            candidate.content = com.alibaba.fastjson.JSON.toJSONString(recent.payload);
                            message = GroupInviteReview.findReminderMessage(target, java.util.Collections.singletonList(candidate));
                            if (message != null) break;
                        }
                    }
                }
                // A successful fetch with no matching record reports UNAVAILABLE rather than
                // FAILED.
                callback.onResult(message == null ? Status.UNAVAILABLE : Status.FOUND, message);
            }

            @Override
            public void onFail(int code, String message) {
                if (completed.compareAndSet(false, true)) callback.onResult(Status.FAILED, null);
            }
        });
    }

    /**
     * Throws IllegalArgumentException for a blank channel or an out-of-range sequence, the same
     * limits resolve() checks.
     */
    public static JSONObject requestBody(String channelId, long messageSeq) {
        if (channelId == null || channelId.trim().isEmpty() || messageSeq <= 0 || messageSeq > 4294967295L)
            throw new IllegalArgumentException("Invalid invitation message target");
        JSONObject params = new JSONObject();
        params.put("channel_id", channelId);
        params.put("channel_type", WKChannelType.GROUP);
        params.put("start_message_seq", messageSeq);
        // Asks for the range from seq to seq + 1 with limit 1, so 42 gives start 42 and end 43. At
        // 4294967295, seq + 1 would leave the 32-bit range, so 0 is sent as the end.
        params.put("end_message_seq", messageSeq == 4294967295L ? 0 : messageSeq + 1);
        params.put("limit", 1);
        params.put("pull_mode", 1);
        return params;
    }
}
