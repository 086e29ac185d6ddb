/*
 * Classifies gimbal status data by its second byte and remembers whether a running code was ever
 * seen, so that a later zero can report a stop.
 */
package com.lanveza.protocol;

/** Gimbal durum baytlarını sınıflandırır. */
public final class GimbalStatus {
    private boolean running;
    /** 1 çalışıyor, 2 çalıştıktan sonra durdu, -1 hata kodu, 0 değişmedi. */
    public int accept(byte[] d) {
        if (d.length < 2) return 0;
        int code = Duml.u(d[1]);
        if (code == 1 || code == 2 || code >= 0x81 && code <= 0x86) { running = true; return 1; }
        if (code == 0 && running) return 2;
        // Codes up to 23 whose bit is set in the mask are errors; all other codes return 0.
        return code <= 23 && ((1 << code) & 0xe20c10) != 0 ? -1 : 0;
    }
}
