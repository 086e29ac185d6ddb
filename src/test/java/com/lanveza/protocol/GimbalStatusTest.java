/*
 * Feeds GimbalStatus short byte arrays on one instance and checks each classification it returns.
 */
package com.lanveza.protocol;

import static org.junit.Assert.*;

import org.junit.Test;

/** GimbalStatus sınıflandırmasını sınar. */
public class GimbalStatusTest {
    static int at(GimbalStatus g, int... d) {
        byte[] b = new byte[d.length];
        for (int i = 0; i < d.length; i++) b[i] = (byte) d[i];
        return g.accept(b);
    }

    @Test public void classify() {
        GimbalStatus g = new GimbalStatus();
        assertEquals(0, at(g, 0, 0));
        assertEquals(-1, at(g, 0, 4)); assertEquals(0, at(g, 0, 5));
        assertEquals(0, at(g, 0));
        // State carries over, so after 0x86 gives 1 the all-zero input gives 2 where it first gave
        // 0.
        assertEquals(1, at(g, 0, 0x86));
        assertEquals(2, at(g, 0, 0));
        assertEquals(0, at(g, 0, 0x87));
    }
}
