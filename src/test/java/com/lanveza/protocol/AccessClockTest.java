/*
 * Pins down AccessClock's static rules as a table of literal cases. It covers grant checks by
 * state and timestamps, and access and feature checks from a count and a limit. It also covers
 * offline clock arithmetic that returns -1 when no time can be given, and remaining time clamped
 * at zero. The tests share only the constants below and call the static methods directly, so each
 * assertion stands alone.
 */
package com.lanveza.protocol;

import static com.lanveza.protocol.AccessClock.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** AccessClock erişim kurallarını ve çevrimdışı saatlerini sınar. */
public class AccessClockTest {
    /**
     * EXPIRE minus START is 86_401_000 - 1000 = DAY, so the trial window used below spans exactly
     * one day.
     */
    static final long DAY = 24L * 60L * 60L * 1000L, START = 1000, EXPIRE = 86_401_000;

    @Test public void grants() {
        // A trial grant passes only when the second argument lies strictly inside START to EXPIRE
        // (999 and EXPIRE both fail) and the last two arguments both equal EXPIRE; one off either
        // way fails.
        assertTrue(validGrant("trial", 2000, START, EXPIRE, EXPIRE));
        assertFalse(validGrant("trial", 2000, START, EXPIRE + 1, EXPIRE + 1));
        assertFalse(validGrant("trial", 999, START, EXPIRE, EXPIRE));
        assertFalse(validGrant("trial", EXPIRE, START, EXPIRE, EXPIRE));
        assertFalse(validGrant("trial", 2000, START, EXPIRE, EXPIRE - 1));
        // An expired grant needs the second argument to have reached EXPIRE, so one millisecond
        // earlier fails.
        assertTrue(validGrant("expired", EXPIRE, START, EXPIRE, EXPIRE));
        assertFalse(validGrant("expired", EXPIRE - 1, START, EXPIRE, EXPIRE));
        // A licensed last argument 30 days after the second passes and 31 days fails, and an
        // unknown state name fails.
        assertTrue(validGrant("licensed", 2000, START, EXPIRE, 2000 + 30 * DAY));
        assertFalse(validGrant("licensed", 2000, START, EXPIRE, 2000 + 31 * DAY));
        assertFalse(validGrant("other", 2000, START, EXPIRE, EXPIRE));
    }

    @Test public void access() {
        // A count of 1 against limit 2 passes for trial and licensed, while expired, a count at
        // the limit, or -1 fails.
        assertTrue(allowed("trial", 1, 2)); assertTrue(allowed("licensed", 1, 2));
        assertFalse(allowed("expired", 1, 2)); assertFalse(allowed("trial", 2, 2)); assertFalse(allowed("trial", -1, 2));
        // Licensed passes with the fourth flag true even at count -1 and limit 0; trial needs the
        // fifth flag true and the fourth false.
        assertTrue(featureAllowed("licensed", -1, 0, true, false));
        assertTrue(featureAllowed("licensed", 1, 2, false, false));
        assertFalse(featureAllowed("licensed", 2, 2, false, true));
        assertTrue(featureAllowed("trial", 1, 2, false, true));
        assertFalse(featureAllowed("trial", 1, 2, true, false));
        assertFalse(featureAllowed("trial", 2, 2, false, true));
        assertFalse(featureAllowed("expired", 1, 2, true, true));
    }

    @Test public void offlineClocks() {
        // 5000 + (400 - 100) = 5300, while a zero second argument, a third below the second, or an
        // overflowing sum gives -1.
        assertEquals(5300, paidOfflineNow(5000, 100, 400));
        assertEquals(-1, paidOfflineNow(5000, 0, 400));
        assertEquals(-1, paidOfflineNow(5000, 100, 99));
        assertEquals(-1, paidOfflineNow(Long.MAX_VALUE, 1, 3));
        // Here 5000 + (400 - 0) is returned only when the last two arguments match; a mismatch or
        // overflow gives -1.
        assertEquals(5400, now(5000, 0, 400, 1, 1));
        assertEquals(-1, now(5000, 0, 400, 1, 2));
        assertEquals(-1, now(Long.MAX_VALUE, 0, 2, 1, 1));
        assertEquals(5400, entitlementNow("trial", 5000, 0, 400, 1, 1, 100, 900));
        // Licensed with mismatched pair gives 5000 + (900 - 100) = 5800, the same as
        // paidOfflineNow(5000, 100, 900), where trial gives -1.
        assertEquals(5800, entitlementNow("licensed", 5000, 0, 400, 1, 2, 100, 900));
        assertEquals(-1, entitlementNow("trial", 5000, 0, 400, 1, 2, 100, 900));
    }

    @Test public void remainingTime() {
        // 250 - 100 = 150, and a first argument of -1 or past the second clamps to 0.
        assertEquals(150, remaining(100, 250));
        assertEquals(0, remaining(-1, 250)); assertEquals(0, remaining(300, 250));
    }
}
