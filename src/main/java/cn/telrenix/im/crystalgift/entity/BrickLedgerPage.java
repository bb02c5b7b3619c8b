/*
 * One page of ledger entries together with a total field kept as a string.
 */
package cn.telrenix.im.crystalgift.entity;

import java.util.List;

public class BrickLedgerPage {
    public List<BrickLedgerEntry> list;
    public String total;
}
