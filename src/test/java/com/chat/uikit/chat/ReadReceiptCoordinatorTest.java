/*
 * Plain JUnit tests of ReadReceiptCoordinator and ReadReceiptOutbox with no Android runtime. A
 * HashMap serves as the outbox Store. The Sender records each batch and parks its Completion, so
 * the test decides when each send ends and whether it succeeds. One test walks 450 ids through
 * batching, rejection and resend; the other checks how the outbox separates and de-duplicates ids.
 */
package com.chat.uikit.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadReceiptCoordinatorTest {
    /**
     * Stands in for persistent storage, and must be empty once every queued id is acknowledged.
     */
    private final Map<String, String> prefs = new HashMap<>();
    private final ReadReceiptOutbox outbox = new ReadReceiptOutbox(new ReadReceiptOutbox.Store() {
        @Override public String get(String key) { return prefs.get(key); }
        @Override public void put(String key, String encoded) { prefs.put(key, encoded); }
        @Override public void remove(String key) { prefs.remove(key); }
    });
    private final List<List<String>> sent = new ArrayList<>();
    private final List<ReadReceiptCoordinator.Completion> pending = new ArrayList<>();
    private final ReadReceiptCoordinator.Sender sender = (ids, completion) -> {
        // The batch is copied so the recorded list cannot change if the coordinator later alters
        // the one it passed.
        sent.add(new ArrayList<>(ids));
        pending.add(completion);
    };

    @Test
    public void receiptsGoOutInBatchesOfAtMost200OneAtATimeAndARejectedBatchStaysQueued() {
        ReadReceiptCoordinator coordinator = new ReadReceiptCoordinator(outbox, "g1", (byte) 2);
        // 450 ids split into batches of 200, 200 and 50.
        for (int i = 0; i < 450; i++) coordinator.enqueue("m" + i);

        coordinator.flush(sender);
        // A second flush while the first batch is unresolved sends nothing, because only one batch
        // is in flight at a time.
        coordinator.flush(sender);
        assertEquals(1, sent.size());
        assertEquals(200, sent.get(0).size());
        assertEquals("m0", sent.get(0).get(0));

        // A rejected batch stays in the outbox, so all 450 ids remain, and no resend starts on its
        // own.
        pending.get(0).complete(false);
        assertEquals(1, sent.size());
        assertEquals(450, outbox.snapshot("g1", (byte) 2).size());

        // The next flush resends the same 200 ids.
        coordinator.flush(sender);
        assertEquals(sent.get(0), sent.get(1));
        // A successful completion sends the next batch (m200 to m399) without another flush. That
        // success chains to the last batch of 50.
        pending.get(1).complete(true);
        assertEquals(3, sent.size());
        assertEquals("m200", sent.get(2).get(0));
        pending.get(2).complete(true);
        assertEquals(50, sent.get(3).size());
        pending.get(3).complete(true);
        assertTrue(outbox.snapshot("g1", (byte) 2).isEmpty());
        // Once a channel is drained its stored entry is removed, not left as an empty value.
        assertTrue(prefs.isEmpty());
    }

    @Test
    public void theOutboxKeepsIdsOfEachChannelApartWhateverCharactersTheyHold() {
        // "12:3" contains a colon and " " is blank. The id "x" is queued twice and channel type 2
        // is kept separate from type 1.
        outbox.enqueue("a", (byte) 1, "12:3");
        outbox.enqueue("a", (byte) 1, "x");
        outbox.enqueue("a", (byte) 1, "x");
        outbox.enqueue("a", (byte) 2, "y");
        outbox.enqueue("a", (byte) 1, " ");

        // The duplicate "x" appears once and the blank id does not appear at all.
        assertEquals(Arrays.asList("12:3", "x"), outbox.snapshot("a", (byte) 1));
        assertEquals(Arrays.asList("y"), outbox.snapshot("a", (byte) 2));
        // Acknowledging removes only the listed ids from that channel's queue.
        outbox.acknowledge("a", (byte) 1, Arrays.asList("12:3"));
        assertEquals(Arrays.asList("x"), outbox.snapshot("a", (byte) 1));
    }
}
