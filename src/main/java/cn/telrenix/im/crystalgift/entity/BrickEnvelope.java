/*
 * Plain data holder for one envelope record: quantities, status and timestamps are strings, while
 * counts, envelope type and channel type are ints.
 */
package cn.telrenix.im.crystalgift.entity;

public class BrickEnvelope {
    public String id;
    public String business_no;
    public String sender_uid;
    public String recipient_uid;
    public String total_quantity;
    public String remaining_quantity;
    public int count;
    public int remaining_count;
    public int envelope_type;
    public String remark;
    public String status;
    public String expires_at;
    public String channel_id;
    public int channel_type;
    public String created_at;
}
