/*
 * Request body for posting a comment; reply_comment_id names the comment being answered.
 */
package com.chat.uikit.moment;

public class MomentCommentRequest {
    public String content;
    public long reply_comment_id;
    public MomentCommentRequest(String content, long reply_comment_id) {
        this.content = content;
        this.reply_comment_id = reply_comment_id;
    }
}
