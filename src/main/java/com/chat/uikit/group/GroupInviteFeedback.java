/*
 * Returns the server message, or the given fallback when it is null or only whitespace.
 */
package com.chat.uikit.group;

public final class GroupInviteFeedback {
    private GroupInviteFeedback() {
    }

    public static String message(String message, String fallback) {
        return message == null || message.trim().isEmpty() ? fallback : message;
    }
}
