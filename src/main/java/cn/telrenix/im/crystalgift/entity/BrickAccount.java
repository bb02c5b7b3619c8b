/*
 * Plain holder for one account record whose quantities, status and version are all kept as
 * strings.
 */
package cn.telrenix.im.crystalgift.entity;

public class BrickAccount {
    public String uid;
    public String available_quantity;
    public String frozen_quantity;
    public String status;
    public String version;
}
