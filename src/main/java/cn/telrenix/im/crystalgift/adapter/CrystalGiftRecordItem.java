/*
 * Plain holder for one record row. The constructor takes uid second, before username, which
 * differs from the field order.
 */
package cn.telrenix.im.crystalgift.adapter;

public class CrystalGiftRecordItem {
    public String createTime;
    public String username;
    public String quantity;
    public String uid;

    public CrystalGiftRecordItem(String createTime, String uid, String username, String quantity) {
        this.createTime = createTime;
        this.username = username;
        this.quantity = quantity;
        this.uid = uid;
    }
}
