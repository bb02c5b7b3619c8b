/*
 * Plain data holder for one ledger transaction: available and frozen amounts before, after and by
 * delta, all as strings, plus operator and request identifiers.
 */
package cn.telrenix.im.crystalgift.entity;

public class BrickLedgerEntry {
    public String tx_id;
    public String business_no;
    public String scene;
    public String status;
    public String created_at;
    public String operator_uid;
    public String operator_name;
    public String reason;
    public String available_before;
    public String available_delta;
    public String available_after;
    public String frozen_before;
    public String frozen_delta;
    public String frozen_after;
    public String request_id;
    public String remark;
}
