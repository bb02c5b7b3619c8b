/*
 * Declares an empty final class that has no fields or methods.
 */
package cn.telrenix.im.crystalgift.entity;

public final class BrickQuantity$$ExternalSyntheticBackportWithForwarding0 {
}
