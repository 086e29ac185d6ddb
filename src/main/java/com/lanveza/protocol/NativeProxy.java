/*
 * Turns a permitted DUML request into a command line for a native message bridge and parses the
 * bridge's ASCII report into a Reply. command throws for any target, set and id outside a fixed
 * list, and host converts the 8-bit address into the bridge's host id. parse checks the report
 * against a strict pattern and its declared lengths. A caller sends command(f), then pairs the
 * answer with the request through Reply.matches(f).
 */
package com.lanveza.protocol;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Yerel mesaj köprüsü için komut satırı üretir ve gelen raporu çözer. */
public final class NativeProxy {
    /**
     * The whole text must match: a response line, a send summary, a failure count of 0 or 1 and at
     * most one error line. All hex in it must be lowercase.
     */
    private static final Pattern REPORT = Pattern.compile(
            "resp_msg: peer_host 0x([0-9a-f]+), resp_len ([0-9]+), resp_data:\\r\\n" +
            "([0-9a-f ]*)\\r\\nmsg_send end: msg_send to 0x([0-9a-f]+) use msg_id 0x([0-9a-f]+), " +
            "length ([0-9]+), data ([^\\r\\n]*)\\r\\nfailed count: ([01])/1\\r\\n" +
            "(?:\\[0\\]msg send error:[^\\r\\n]*\\r\\n)?");
    private NativeProxy() { }

    public static String command(Duml f) {
        int t = f.receiver, set = f.commandSet, cmd = f.commandId;
        // Only the listed receiver, set and id combinations pass, and anything else throws before
        // any text is built.
        boolean safe = (t == 3 && set == 3 && (cmd == 0xe0 || cmd == 0xe1 || cmd == 0xe2
                || cmd == 0xdf || cmd == 0xf7 || cmd == 0xf8 || cmd == 0xf9 || cmd == 0xaf))
                || ((t == 7 || t == 9 || t == 14) && set == 7 && (cmd == 0x18 || cmd == 0x19
                || cmd == 0x30)) || ((t == 9 || t == 14) && set == 9 && (cmd == 0x26 || cmd == 0x27))
                || (t == 9 && set == 0 && cmd == 1) || (t == 4 && set == 4 && (cmd == 8 || cmd == 0x30));
        if (!safe || f.payload.length > 128) throw new IllegalArgumentException("Desteklenmeyen cihaz isteği");
        return String.format(Locale.ROOT, "msg_send host_id=%x cmd_set=%x cmd_id=%x%s count=1",
                host(t), set, cmd, f.payload.length == 0 ? "" : " data=0x" + Duml.hex(f.payload));
    }

    /**
     * Address 35 splits into a high part of 1 and a low part of 3; the low part moves to bits
     * 8-12, which gives 0x301.
     */
    public static int host(int addr) { return (addr >>> 5) | ((addr & 31) << 8); }

    public static final class Reply {
        public final int target, command, failures;
        public final byte[] requestPayload, payload;
        private Reply(int target, int command, int failures, byte[] requestPayload, byte[] payload) {
            this.target = target; this.command = command; this.failures = failures;
            this.requestPayload = requestPayload; this.payload = payload;
        }
        /**
         * The bridge reports the command as set shifted left 16 OR id, so set 3 with id 0xe0
         * matches 0x300e0. The echoed request data must also equal the payload byte for byte.
         */
        public boolean matches(Duml request) {
            return target == host(request.receiver)
                    && command == (request.commandSet << 16 | request.commandId)
                    && Arrays.equals(requestPayload, request.payload);
        }
    }

    public static Reply parse(byte[] data) {
        // The data must start with bytes 0 and 1, and the rest is read as ASCII text.
        if (data.length < 3 || data.length > 1010 || data[0] != 0 || data[1] != 1) {
            throw new IllegalArgumentException("Geçersiz yerel yanıt");
        }
        String text = new String(data, 2, data.length - 2, StandardCharsets.US_ASCII);
        Matcher m = REPORT.matcher(text);
        if (!m.matches()) throw new IllegalArgumentException("Yerel yanıt biçimi uyuşmuyor");
        // A number too large for an int throws NumberFormatException, which is itself an
        // IllegalArgumentException.
        int peer = Integer.parseInt(m.group(1), 16), responseLen = Integer.parseInt(m.group(2));
        int target = Integer.parseInt(m.group(4), 16), command = Integer.parseInt(m.group(5), 16);
        int requestLen = Integer.parseInt(m.group(6)), failures = Integer.parseInt(m.group(8));
        if (responseLen < 0 || responseLen > 256 || requestLen < 0 || requestLen > 128) {
            throw new IllegalArgumentException("Yanıt boyutu geçersiz");
        }
        byte[] response = Duml.unhex(m.group(3));
        String requestHex = m.group(7);
        // The text (null) in the data field stands for an empty request payload.
        byte[] request = requestHex.equals("(null)") ? new byte[0] : Duml.unhex(requestHex);
        // The peer must equal the target only when no failure is reported; with one failure, a
        // different peer is accepted.
        if (response.length != responseLen || request.length != requestLen
                || (failures == 0 && peer != target)) {
            throw new IllegalArgumentException("Yanıt verisi eksik veya farklı cihaza ait");
        }
        return new Reply(target, command, failures, request, response);
    }
}
