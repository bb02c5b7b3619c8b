/*
 * Links a message id and a gift id to a numeric status and its label.
 */
package cn.telrenix.im.crystalgift.entity;

public class CrystalGiftState {
    public String messageId;
    public String giftId;
    public int status;
    public String statusName;
}
