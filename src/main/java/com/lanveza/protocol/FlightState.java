/*
 * Records the latest GPS and ATTI parameter values, the radio value and flight telemetry, each
 * with the time it arrived. The fields are volatile, so other threads see the newest values, but a
 * value and its time are written separately.
 */
package com.lanveza.protocol;

/** Son GPS, ATTI, radyo ve uçuş telemetrisi değerlerini izler. */
public final class FlightState {
    public volatile int gps = -1, atti = -1, mode = -1;
    public volatile boolean gpsUsed, motors;
    /**
     * -1 means nothing has been received yet, and fresh rejects negative times.
     */
    public volatile long gpsAt = -1, attiAt = -1, radioAt = -1, telemetryAt = -1, radio = -1;

    public void parameter(String name, int value, long at) {
        if (name.equals("gps_enable")) { gps = value; gpsAt = at; }
        if (name.equals("fswitch_selection")) { atti = value; attiAt = at; }
    }
    public void radio(long value, long at) { radio = value; radioAt = at; }

    public void accept(Duml f, long at) {
        // Only non-reply 03/43 frames from address 3 or 14 with at least 50 payload bytes are
        // used. Mode is byte 30 without its top bit, and bits 0x8000 and 0x8 of the word at offset
        // 32 give gpsUsed and motors.
        if ((f.sender == 3 || f.sender == 14) && f.commandSet == 3 && f.commandId == 0x43
                && f.payload.length >= 50 && (f.flags & 0x80) == 0) {
            mode = Duml.u(f.payload[30]) & 0x7f;
            long status = Duml.le32(f.payload, 32);
            gpsUsed = (status & 0x8000) != 0; motors = (status & 8) != 0; telemetryAt = at;
        }
    }

    public boolean isAtti() { return mode == 1 || mode == 2 || mode == 3 || mode == 13 || mode == 23; }
    public boolean onGround(long now) { return fresh(telemetryAt, now) && !motors; }
    /**
     * Fresh means under 12,000 ms old and not in the future, so a value stored at 1000 is stale by
     * 13,000.
     */
    public static boolean fresh(long at, long now) { return at >= 0 && now >= at && now - at < 12_000; }
}
