/*
 * Generic wrapper pairing an integer status with a payload of any type.
 */
package cn.telrenix.im.crystalgift.entity;

public class BrickApiResponse<T> {
    public int status;
    public T data;
}
