/*
 * Checks Duml end to end, covering frame creation, its exact hex layout, and parsing back. It also
 * checks rejection of corrupted frames and bad creation arguments, DUSS datagram wrapping, reply
 * matching and hex conversion. The reseal helper lets a case alter the length word yet keep both
 * checksums valid, so a rejection comes from the field under test and not from a CRC.
 */
package com.lanveza.protocol;

import static org.junit.Assert.*;

import org.junit.Test;

/** Duml çerçeve, datagram, yanıt eşleme ve hex işlerini sınar. */
public class DumlTest {
    /**
     * A shared request with sender 2, receiver 3, sequence 0x1234, flags 0x40, set 3, id 0xe0 and
     * payload 01 02 encodes to 15 bytes.
     */
    static Duml frame() { return Duml.create(2, 3, 0x1234, 0x40, 3, 0xe0, new byte[] {1, 2}); }
    /** Uzunluk sözcüğü değiştikten sonra iki CRC'yi yeniden yazar. */
    static byte[] reseal(byte[] f, int word) {
        // The header CRC at byte 3 covers bytes 0 to 2, and the trailing CRC covers byte 3 too, so
        // the header CRC must be rewritten first.
        Duml.put16(f, 1, word); f[3] = (byte) Duml.crc(f, 0, 3, 0x77, 0x8c);
        Duml.put16(f, f.length - 2, Duml.crc(f, 0, f.length - 2, 0x3692, 0x8408)); return f;
    }
    static void rejects(Runnable r) {
        // fail throws AssertionError, which this catch does not take, so an accepted call fails
        // the test.
        try { r.run(); fail("kabul edildi"); } catch (IllegalArgumentException expected) { }
    }

    @Test public void createAndParse() {
        byte[] b = frame().bytes;
        assertEquals("550f04a2020334124003e001024d31", Duml.hex(b));
        Duml p = Duml.parse(b);
        assertEquals(2, p.sender); assertEquals(3, p.receiver); assertEquals(0x1234, p.sequence);
        assertEquals(0x40, p.flags); assertEquals(0xe0, p.commandId); assertEquals("0102", Duml.hex(p.payload));
        // A 1010-byte payload gives a 1023-byte frame, 13 bytes of overhead, and one byte more is
        // refused below.
        assertEquals(1023, Duml.parse(Duml.create(0, 0, 0, 0, 0, 0, new byte[1010]).bytes).bytes.length);
    }

    @Test public void parseAndCreateReject() {
        // Flipping a bit in byte 11 without resealing breaks the trailing CRC.
        rejects(() -> { byte[] b = frame().bytes; b[11] ^= 1; Duml.parse(b); });
        // The original word is 0x040f, read little-endian from the hex, so changing only the
        // length to 16 or only the upper bits to 0x800 is refused despite valid CRCs.
        rejects(() -> Duml.parse(reseal(frame().bytes, 16 | 0x400)));
        rejects(() -> Duml.parse(reseal(frame().bytes, 15 | 0x800)));
        rejects(() -> Duml.parse(new byte[12]));
        rejects(() -> Duml.create(2, 3, 0, -1, 3, 0xe0, new byte[0]));
        rejects(() -> Duml.create(2, 3, 0, 0, 3, 0xe0, new byte[1011]));
    }

    @Test public void datagram() {
        Duml f = Duml.create(35, 3, 7, 0x40, 3, 0xe0, new byte[] {9});
        byte[] d = f.duss();
        // duss places 1 at byte 8 and the receiver at byte 9; parseDatagram recovers the same
        // frame and also accepts a bare frame.
        assertEquals(1, d[8]); assertEquals(3, d[9]);
        assertArrayEquals(f.bytes, Duml.parseDatagram(d).bytes);
        assertArrayEquals(f.bytes, Duml.parseDatagram(f.bytes).bytes);
        rejects(() -> { byte[] x = f.duss(); x[0] = 0x22; Duml.parseDatagram(x); });
        rejects(() -> { byte[] x = f.duss(); x[20] = 2; Duml.parseDatagram(x); });
        rejects(() -> { byte[] x = f.duss(); x[9] = 32; Duml.parseDatagram(x); });
    }

    @Test public void replyCommandAndHex() {
        Duml req = frame(), rep = Duml.create(3, 2, 0x1234, 0x80, 3, 0xe0, new byte[] {0});
        // The reply swaps the endpoints, keeps the sequence and uses flags 0x80, so the reverse
        // check and a sequence off by one both fail.
        assertTrue(rep.isReplyTo(req)); assertFalse(req.isReplyTo(rep));
        assertFalse(Duml.create(3, 2, 0x1235, 0x80, 3, 0xe0, new byte[0]).isReplyTo(req));
        assertEquals("03/E0", req.command());
        // unhex skips spaces and accepts either case, hex writes lowercase, and odd digit counts
        // or non-hex characters are refused.
        assertArrayEquals(new byte[] {0x0a, 0x1b}, Duml.unhex("0a 1B"));
        assertEquals("0a1b", Duml.hex(new byte[] {0x0a, 0x1b}));
        rejects(() -> Duml.unhex("0a1"));
        rejects(() -> Duml.unhex("0g"));
    }
}
