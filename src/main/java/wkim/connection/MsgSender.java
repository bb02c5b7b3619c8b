package wkim.connection;

/**
 * Writes one queued item; the ticket must come back to the queue through complete or abort.
 */
public interface MsgSender {
    // Returns false when the item could not be handed off for writing
    boolean deliver(Object msg, SendTicket ticket);
}
