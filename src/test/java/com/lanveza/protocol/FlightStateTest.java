/*
 * Drives FlightState with synthetic telemetry frames, parameter updates and radio readings. It
 * then checks the derived fields and the time-bounded onGround rule. Each case builds a fresh
 * instance, because accept, parameter and radio all write into the same fields.
 */
package com.lanveza.protocol;

import static org.junit.Assert.*;

import org.junit.Test;

/** FlightState telemetri, parametre ve tazelik kurallarını sınar. */
public class FlightStateTest {
    /**
     * Builds a set 3, id 0x43 frame to receiver 2, with the mode at payload offset 30 and a 32-bit
     * word at offset 32.
     */
    static Duml telemetry(int sender, int flags, int len, int mode, long word) {
        byte[] p = new byte[len]; p[30] = (byte) mode; Duml.put32(p, 32, word);
        return Duml.create(sender, 2, 1, flags, 3, 0x43, p);
    }

    @Test public void telemetryFrame() {
        FlightState s = new FlightState();
        s.accept(telemetry(3, 0, 50, 0x97, 0x8008), 1000);
        // Mode byte 0x97 reads as 23, its low seven bits, and word 0x8008 sets both gpsUsed and
        // motors.
        assertEquals(23, s.mode); assertTrue(s.gpsUsed); assertTrue(s.motors); assertEquals(1000, s.telemetryAt);
        assertTrue(s.isAtti()); assertFalse(s.onGround(2000));
        s.accept(telemetry(14, 0, 50, 6, 0), 2000);
        assertEquals(6, s.mode); assertFalse(s.gpsUsed); assertFalse(s.isAtti()); assertTrue(s.onGround(2000));
    }

    @Test public void ignoredFrames() {
        FlightState s = new FlightState();
        // Flags 0x80, sender 4 and a 49-byte payload are each dropped, leaving mode and
        // telemetryAt at -1.
        s.accept(telemetry(3, 0x80, 50, 1, 8), 1);
        s.accept(telemetry(4, 0, 50, 1, 8), 1);
        s.accept(telemetry(3, 0, 49, 1, 8), 1);
        assertEquals(-1, s.mode); assertEquals(-1, s.telemetryAt); assertFalse(s.onGround(1));
    }

    @Test public void parametersAndRadio() {
        FlightState s = new FlightState();
        s.parameter("gps_enable", 1, 5); s.parameter("fswitch_selection", 2, 6); s.parameter("other", 9, 7);
        // Only gps_enable and fswitch_selection are stored, each with its own timestamp.
        assertEquals(1, s.gps); assertEquals(5, s.gpsAt); assertEquals(2, s.atti); assertEquals(6, s.attiAt);
        s.radio(300, 8);
        assertEquals(300, s.radio); assertEquals(8, s.radioAt);
    }

    @Test public void freshnessEdge() {
        FlightState s = new FlightState();
        s.accept(telemetry(3, 0, 50, 6, 0), 1000);
        // Telemetry taken at 1000 keeps onGround true through 12_999 but not at 13_000 or before
        // the sample, and fresh rejects -1.
        assertTrue(s.onGround(12_999)); assertFalse(s.onGround(13_000)); assertFalse(s.onGround(999));
        assertFalse(FlightState.fresh(-1, 0));
    }
}
