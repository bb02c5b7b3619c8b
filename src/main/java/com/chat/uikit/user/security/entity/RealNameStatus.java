/*
 * Holds a real-name verification record: status code and text, masked identity details, submission
 * and review times, reject reason, and whether submitting is allowed.
 */
package com.chat.uikit.user.security.entity;

public class RealNameStatus {
    public long id;
    public int status;
    public String status_text;
    public String account_type;
    public String masked_real_name;
    public String masked_id_number;
    public String masked_mobile;
    public String submitted_at;
    public String reviewed_at;
    public String reject_reason;
    public boolean can_submit;
}
