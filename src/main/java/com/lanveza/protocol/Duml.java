/*
 * Parses, builds and re-encodes DUML frames. parse checks the header length, the version bits and
 * both CRCs before the private constructor copies out the fields. create lays out a frame,
 * computes both CRCs and reuses that constructor. parseDatagram turns a DUSS datagram into a frame
 * through create, and duss does the reverse mapping. The little-endian, CRC and hex helpers are
 * also used by the other protocol classes.
 */
package com.lanveza.protocol;

import java.util.Arrays;
import java.util.Locale;

/** DUML çerçevesini küçük bir veri nesnesi olarak çözer. */
public final class Duml {
    public final int sender, receiver, sequence, flags, commandSet, commandId;
    public final byte[] payload;
    /**
     * bytes is the whole frame including both CRCs; payload leaves out the 11-byte header and the
     * 2-byte trailing CRC.
     */
    public final byte[] bytes;

    private Duml(byte[] frame) {
        bytes = frame.clone(); sender = u(frame[4]); receiver = u(frame[5]); sequence = le16(frame, 6);
        flags = u(frame[8]); commandSet = u(frame[9]); commandId = u(frame[10]);
        payload = Arrays.copyOfRange(frame, 11, frame.length - 2);
    }
    public static int u(byte b) { return b & 0xff; }
    public static int le16(byte[] b, int o) { return u(b[o]) | u(b[o + 1]) << 8; }
    /**
     * The long casts keep bit 31 from making the value negative, so ff ff ff ff reads as
     * 4294967295.
     */
    public static long le32(byte[] b, int o) { return u(b[o]) | (long) u(b[o + 1]) << 8
            | (long) u(b[o + 2]) << 16 | (long) u(b[o + 3]) << 24; }
    public static void put16(byte[] b, int o, int v) { b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); }
    public static void put32(byte[] b, int o, long v) {
        for (int i = 0; i < 4; i++) b[o + i] = (byte) (v >> (i * 8));
    }
    /**
     * This is a bitwise, least-significant-bit-first CRC over len bytes from offset. The result
     * never grows wider than init and poly, so it is 8 bits for the header check and 16 bits for
     * the frame check.
     */
    public static int crc(byte[] data, int offset, int len, int init, int poly) {
        int crc = init;
        for (int i = offset; i < offset + len; i++) {
            crc ^= u(data[i]);
            for (int bit = 0; bit < 8; bit++) crc = (crc >> 1) ^ ((crc & 1) != 0 ? poly : 0);
        }
        return crc;
    }

    public static Duml parse(byte[] frame) {
        // Bytes 1-2 hold the total length in the low 10 bits and a version of 1 above them, byte 3
        // is a CRC over bytes 0-2, and the last two bytes are a CRC over everything before them; a
        // 13-byte frame has an empty payload.
        if (frame.length < 13 || frame.length > 1023 || frame[0] != 0x55
                || (le16(frame, 1) & 0x3ff) != frame.length || le16(frame, 1) >> 10 != 1
                || crc(frame, 0, 3, 0x77, 0x8c) != u(frame[3])
                || crc(frame, 0, frame.length - 2, 0x3692, 0x8408) != le16(frame, frame.length - 2)) {
            throw new IllegalArgumentException("Geçersiz DUML çerçevesi");
        }
        return new Duml(frame);
    }

    public static Duml create(int sender, int receiver, int sequence, int flags, int set, int id,
                              byte[] payload) {
        // The OR test catches any negative field at once, and the 1010-byte payload cap keeps the
        // frame within the 1023 bytes that parse accepts.
        if ((sender | receiver | flags | set | id) < 0 || sender > 255 || receiver > 255 || flags > 255
                || set > 255 || id > 255 || sequence < 0 || sequence > 0xffff || payload == null
                || payload.length > 1010) {
            throw new IllegalArgumentException("DUML alanı aralık dışında");
        }
        byte[] f = new byte[payload.length + 13];
        // The header CRC is computed only after the length is written, so a 2-byte payload writes
        // 0x040f first; the trailing CRC comes last, after every other byte.
        f[0] = 0x55; put16(f, 1, f.length | 0x400); f[3] = (byte) crc(f, 0, 3, 0x77, 0x8c);
        f[4] = (byte) sender; f[5] = (byte) receiver; put16(f, 6, sequence); f[8] = (byte) flags;
        f[9] = (byte) set; f[10] = (byte) id; System.arraycopy(payload, 0, f, 11, payload.length);
        put16(f, f.length - 2, crc(f, 0, f.length - 2, 0x3692, 0x8408));
        return new Duml(f);
    }

    /** Ham DUML çerçevesini ya da DUSS datagramı içindeki DUML'yi çözer. */
    public static Duml parseDatagram(byte[] data) {
        // A leading 0x55 marks a raw frame, which is parsed directly.
        if (data.length > 0 && data[0] == 0x55) return parse(data);
        // A datagram has a 24-byte header: the magic number at 0, the sequence at 12, the flags at
        // 14, the command id at 16, the set at 18 and the payload length at 20. The address halves
        // are limited to 3 and 5 bits so that each address fits in one byte.
        if (data.length < 24 || data.length > 1034 || le32(data, 0) != 0xdead1221L
                || le16(data, 20) != data.length - 24 || u(data[6]) > 7 || u(data[8]) > 7
                || u(data[7]) > 31 || u(data[9]) > 31 || le16(data, 16) > 255
                || le16(data, 18) > 255) {
            throw new IllegalArgumentException("Geçersiz DUSS datagramı");
        }
        // Each address is rebuilt from a 3-bit high part and a 5-bit low part, so bytes 8 and 9
        // holding 1 and 3 give sender 35.
        int from = u(data[8]) << 5 | u(data[9]);
        int to = u(data[6]) << 5 | u(data[7]);
        // Going through create recomputes both CRCs, which the datagram does not carry.
        return create(from, to, le16(data, 12), u(data[14]), le16(data, 18), le16(data, 16),
                Arrays.copyOfRange(data, 24, data.length));
    }

    /**
     * Bytes 4-5, 10-11 and 22-23 stay zero and parseDatagram ignores them, so duss output parses
     * back to the same frame.
     */
    public byte[] duss() {
        byte[] d = new byte[payload.length + 24];
        d[0] = 0x21; d[1] = 0x12; d[2] = (byte) 0xad; d[3] = (byte) 0xde;
        d[6] = (byte) (receiver >> 5); d[7] = (byte) (receiver & 31);
        d[8] = (byte) (sender >> 5); d[9] = (byte) (sender & 31); put16(d, 12, sequence);
        d[14] = (byte) flags; put16(d, 16, commandId); put16(d, 18, commandSet);
        put16(d, 20, payload.length); System.arraycopy(payload, 0, d, 24, payload.length);
        return d;
    }

    /**
     * A reply must have flag bit 0x80 set and mirror the request: the same sequence and command,
     * with sender and receiver swapped.
     */
    public boolean isReplyTo(Duml request) {
        return (flags & 0x80) != 0 && sequence == request.sequence && commandSet == request.commandSet
                && commandId == request.commandId && sender == request.receiver
                && receiver == request.sender;
    }

    public String command() {
        return String.format(Locale.ROOT, "%02X/%02X", commandSet, commandId);
    }
    public static String hex(byte[] b) {
        char[] out = new char[b.length * 2], h = "0123456789abcdef".toCharArray();
        for (int i = 0; i < b.length; i++) {
            out[i * 2] = h[u(b[i]) >> 4]; out[i * 2 + 1] = h[u(b[i]) & 15];
        }
        return new String(out);
    }
    public static byte[] unhex(String text) {
        // Spaces are removed first, so "0a 1b" gives 0x0a, 0x1b, and an empty string gives an
        // empty array.
        String s = text.replace(" ", "").trim();
        if ((s.length() & 1) != 0) throw new IllegalArgumentException("Tek sayıda hex basamağı");
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(i * 2), 16), lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) throw new IllegalArgumentException("Geçersiz hex");
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
