/*
 * Covers NativeProxy in both directions. It turns a Duml request into a bridge command line and
 * parses the bridge's text report into a Reply that can be matched against a request. The report
 * helper builds a two-byte prefix with byte 1 set to 1, followed by ASCII lines for the response,
 * the sent message and the failure count.
 */
package com.lanveza.protocol;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** NativeProxy komut satırını ve köprü raporunun çözümünü sınar. */
public class NativeProxyTest {
    /**
     * Every request comes from sender 2 with sequence 1 and flags 0x40; the target, set, id and
     * payload vary.
     */
    static Duml req(int t, int set, int id, byte[] p) { return Duml.create(2, t, 1, 0x40, set, id, p); }
    static byte[] report(String peer, int respLen, String req, String fail) {
        String s = "resp_msg: peer_host 0x" + peer + ", resp_len " + respLen + ", resp_data:\r\n01 02\r\n"
                + "msg_send end: msg_send to 0x301 use msg_id 0x300e0, length 2, data " + req + "\r\n"
                + "failed count: " + fail + "/1\r\n";
        byte[] t = s.getBytes(StandardCharsets.US_ASCII), b = new byte[t.length + 2];
        b[1] = 1; System.arraycopy(t, 0, b, 2, t.length); return b;
    }
    static void rejects(Runnable r) { DumlTest.rejects(r); }

    @Test public void command() {
        // Receiver 35 maps to host 0x301, receiver 3 prints as 300 and receiver 14 as e00. Data is
        // printed only for a non-empty payload, and id 0x43 or a 129-byte payload is refused.
        assertEquals(0x301, NativeProxy.host(35));
        assertEquals("msg_send host_id=300 cmd_set=3 cmd_id=e0 data=0x0102 count=1",
                NativeProxy.command(req(3, 3, 0xe0, new byte[] {1, 2})));
        assertEquals("msg_send host_id=e00 cmd_set=9 cmd_id=27 count=1", NativeProxy.command(req(14, 9, 0x27, new byte[0])));
        rejects(() -> NativeProxy.command(req(3, 3, 0x43, new byte[0])));
        rejects(() -> NativeProxy.command(req(3, 3, 0xe0, new byte[129])));
    }

    @Test public void parseReport() {
        NativeProxy.Reply r = NativeProxy.parse(report("301", 2, "0a0b", "0"));
        // A match needs receiver 35 (host 0x301), the same command 0x300e0 and an equal request
        // payload.
        assertEquals(0x301, r.target); assertEquals(0x300e0, r.command); assertEquals(0, r.failures);
        assertEquals("0102", Duml.hex(r.payload)); assertEquals("0a0b", Duml.hex(r.requestPayload));
        assertTrue(r.matches(Duml.create(2, 35, 1, 0, 3, 0xe0, new byte[] {10, 11})));
        assertFalse(r.matches(Duml.create(2, 35, 1, 0, 3, 0xe0, new byte[] {10})));
        assertFalse(r.matches(Duml.create(2, 3, 1, 0, 3, 0xe0, new byte[] {10, 11})));
    }

    @Test public void nullDataAndPeerRule() {
        String s = new String(report("301", 2, "(null)", "0"), StandardCharsets.US_ASCII).replace("length 2", "length 0");
        // "(null)" data with length 0 gives an empty request payload, and peer 0x300 is refused
        // with no failures but accepted when one is reported.
        assertEquals(0, NativeProxy.parse(s.getBytes(StandardCharsets.US_ASCII)).requestPayload.length);
        rejects(() -> NativeProxy.parse(report("300", 2, "0a0b", "0")));
        assertEquals(1, NativeProxy.parse(report("300", 2, "0a0b", "1")).failures);
    }

    @Test public void parseRejects() {
        // A prefix byte other than 1, peer 30A, a resp_len disagreeing with the data, or request
        // data shorter than its length are all refused.
        rejects(() -> { byte[] b = report("301", 2, "0a0b", "0"); b[1] = 2; NativeProxy.parse(b); });
        rejects(() -> NativeProxy.parse(report("30A", 2, "0a0b", "1")));
        rejects(() -> NativeProxy.parse(report("301", 3, "0a0b", "0")));
        rejects(() -> NativeProxy.parse(report("301", 2, "0a", "0")));
    }
}
