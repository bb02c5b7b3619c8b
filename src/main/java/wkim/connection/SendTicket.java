/*
 * Marks one in-flight write with its queue, the issuing epoch and the head item.
 */
package wkim.connection;

public final class SendTicket {
    public final SerialSendQueue queue;
    public final long epoch;
    public final Object item;

    public SendTicket(SerialSendQueue queue, long epoch, Object item) {
        this.queue = queue;
        this.epoch = epoch;
        this.item = item;
    }
}
