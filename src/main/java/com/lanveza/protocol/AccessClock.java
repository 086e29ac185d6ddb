/*
 * Keeps the trial and paid-lease access rules and turns a base time plus elapsed time since an
 * anchor into an offline clock reading. entitlementNow tries the sequence-checked clock first and
 * falls back to the paid offline clock only in the licensed state. allowed, featureAllowed and
 * remaining then judge access against that reading, and a reading of -1 always denies.
 */
package com.lanveza.protocol;

/** Bağlı tampon ve çevrimdışı erişim saati kurallarını tek yerde tutar. */
public final class AccessClock {
    public static final long TRIAL_MS = 24L * 60L * 60L * 1000L;
    public static final long PAID_LEASE_MS = 30L * 24L * 60L * 60L * 1000L;

    public static boolean validGrant(String state, long now, long start, long expire,
                                     long lease) {
        // A grant is rejected unless its window is exactly TRIAL_MS long and has already started,
        // so start 1000 needs expire 86,401,000.
        if (start <= 0 || now < start || expire < start || expire - start != TRIAL_MS
                || lease <= 0) return false;
        if ("trial".equals(state)) return now < expire && lease == expire;
        if ("expired".equals(state)) return now >= expire && lease == expire;
        // A licensed lease must lie in the future and at most 30 days ahead, so a lease 31 days
        // out fails.
        if ("licensed".equals(state)) return lease > now && lease - now <= PAID_LEASE_MS;
        return false;
    }

    public static boolean allowed(String state, long now, long expire) {
        return ("trial".equals(state) || "licensed".equals(state)) && now > 0 && expire > now;
    }

    public static boolean featureAllowed(String state, long now, long expire, boolean mac,
                                         boolean trial) {
        // Licensed use passes on the mac flag alone without checking the clock, while trial use
        // needs both the trial flag and an unexpired clock.
        if ("licensed".equals(state)) return mac || allowed(state, now, expire);
        return "trial".equals(state) && trial && allowed(state, now, expire);
    }

    /** Ücretli kullanımda taban zamana çapadan bu yana geçen süreyi ekler; taşmada -1 döner. */
    public static long paidOfflineNow(long base, long anchor, long elapsed) {
        // Base 5000, anchor 100 and elapsed 400 give 5300; the subtraction test stops base plus
        // the delta from overflowing.
        return base > 0 && anchor > 0 && elapsed >= anchor && elapsed - anchor <= Long.MAX_VALUE - base
                ? base + elapsed - anchor : -1;
    }

    /** Sıra numarası beklenenle eşleşmedikçe erişim saati erişilemez olur. */
    public static long now(long base, long anchor, long elapsed, int eseq, int expect) {
        // Unlike the paid clock, an anchor of zero is accepted here, and a sequence mismatch
        // returns -1 just like a bad clock.
        if (base <= 0 || anchor < 0 || elapsed < anchor
                || eseq < 0 || eseq != expect) return -1;
        long delta = elapsed - anchor;
        return delta > Long.MAX_VALUE - base ? -1 : base + delta;
    }

    public static long entitlementNow(String state, long base, long anchor, long elapsed,
                                      int eseq, int expect, long paidAnchor,
                                      long elapsedNow) {
        long bound = now(base, anchor, elapsed, eseq, expect);
        // A -1 is replaced by the paid clock only in the licensed state; other states keep -1,
        // which allowed and remaining treat as no access.
        return bound >= 0 || !"licensed".equals(state) ? bound
                : paidOfflineNow(base, paidAnchor, elapsedNow);
    }

    /**
     * Now 100 and expire 250 give 150, and an unset or past clock gives 0.
     */
    public static long remaining(long now, long expire) { return now <= 0 || expire <= now ? 0 : expire - now; }
}
