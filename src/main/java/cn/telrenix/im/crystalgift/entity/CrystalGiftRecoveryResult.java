/*
 * Plain holder for a recovery reply: request id, outcome, gift id, protocol number and a clear
 * flag.
 */
package cn.telrenix.im.crystalgift.entity;

public class CrystalGiftRecoveryResult {
    public String request_id;
    public String outcome;
    public String gift_id;
    public int protocol;
    public boolean clear;
}
