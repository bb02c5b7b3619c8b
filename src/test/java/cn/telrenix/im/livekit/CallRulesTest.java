/*
 * Unit checks of PendingIncomingCallGuard and CallRecoveryBudget, run with plain values.
 */
package cn.telrenix.im.livekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The guards that keep incoming calls from opening twice and bound call recovery. */
public class CallRulesTest {

    @Test
    public void aRepeatIncomingCallForTheSameUserIsSuppressedForFiveSeconds() {
        // A blank user id never opens. The same user opens again only once 5,000 ms have passed:
        // 5,999 − 1,000 = 4,999 is refused and 6,000 − 1,000 = 5,000 opens. A different user opens
        // at once.
        assertFalse(PendingIncomingCallGuard.shouldOpen(" ", 10_000, null, 0));
        assertFalse(PendingIncomingCallGuard.shouldOpen("u1", 5_999, "u1", 1_000));
        assertTrue(PendingIncomingCallGuard.shouldOpen("u1", 6_000, "u1", 1_000));
        assertTrue(PendingIncomingCallGuard.shouldOpen("u2", 1_001, "u1", 1_000));
        assertFalse(PendingIncomingCallGuard.isCurrentGeneration(4, 5));
    }

    @Test
    public void recoveryAttemptsAreBoundedOverTheWholeLifetime() {
        // With a budget of 2, no attempt is granted outside begin/finish and only one begin may be
        // active at a time. finish does not give used attempts back, so the third attempt, after
        // two granted ones, is refused.
        CallRecoveryBudget budget = new CallRecoveryBudget(2);
        assertFalse(budget.nextAttempt());
        assertTrue(budget.begin());
        assertFalse(budget.begin());
        assertTrue(budget.nextAttempt());
        budget.finish();
        assertTrue(budget.begin());
        assertTrue(budget.nextAttempt());
        assertFalse(budget.nextAttempt());
        assertEquals(2, budget.getUsed());
    }
}
