/*
 * Data holder for a gift's details: totals, the caller's own status and quantity, and claim
 * records under two alternative list fields.
 */
package cn.telrenix.im.crystalgift.entity;

import java.util.List;

public class CrystalGiftDetail {
    public int schema_version;
    public String asset_type;
    public String gift_id;
    public int gift_type;
    public String describe;
    public String total_quantity;
    public String remaining_quantity;
    /**
     * Declared as Object, so its runtime type varies and callers must check it before use.
     */
    public Object status;
    public String title;
    public String end_desc;
    public int my_gift_status;
    public String my_gift_status_name;
    public String my_quantity;
    public String my_quantity_title;
    public String record_title;
    /**
     * The sanitizer reads record_list first and uses claims only when record_list is null.
     */
    public List<CrystalGiftRecord> record_list;
    public List<CrystalGiftRecord> claims;
    public String uid;
    public String request_id;
    public BrickEnvelope envelope;
    /**
     * Boxed so that absence stays null, which resolvePersonal treats as unusable.
     */
    public Integer my_claim_status;
}
