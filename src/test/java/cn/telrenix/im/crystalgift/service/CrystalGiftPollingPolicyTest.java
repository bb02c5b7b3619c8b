/*
 * Unit tests fix CrystalGiftPollingPolicy's numbers: the delay for a round, the total time elapsed
 * after a round, and which rounds may still be scheduled.
 */
package cn.telrenix.im.crystalgift.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The schedule on which a pending crystal gift is polled until it settles. */
public class CrystalGiftPollingPolicyTest {

    @Test
    public void delaysGrowAndThenRepeatTheLastStep() {
        // A negative round is treated as the first and gets 1,000 ms; round 3 waits 10,000 ms, and
        // round 42 stays at 30,000 ms.
        assertEquals(1_000L, CrystalGiftPollingPolicy.delayMillis(-3));
        assertEquals(10_000L, CrystalGiftPollingPolicy.delayMillis(3));
        assertEquals(30_000L, CrystalGiftPollingPolicy.delayMillis(42));
        // Rounds 0 to 8 add up to 154,000 ms.
        assertEquals(154_000L, CrystalGiftPollingPolicy.elapsedAfterRound(8));
    }

    @Test
    public void onlyRoundsThatEndWithinTheThreeMinuteWindowAreScheduled() {
        assertFalse(CrystalGiftPollingPolicy.shouldSchedule(-1));
        assertTrue(CrystalGiftPollingPolicy.shouldSchedule(0));
        assertTrue(CrystalGiftPollingPolicy.shouldSchedule(8));
        // Round 9 falls outside the window, while round 8 is the last one scheduled.
        assertFalse(CrystalGiftPollingPolicy.shouldSchedule(9));
    }
}
