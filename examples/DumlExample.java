/*
 * The one example: each argument, a raw DUML frame or a DUSS datagram in hex, is decoded and its
 * fields printed, with the bridge command line where NativeProxy permits the request. A rejected
 * argument prints the library's message and the next one is still decoded.
 */
import com.lanveza.protocol.Duml;
import com.lanveza.protocol.NativeProxy;

/** Hex olarak verilen DUML çerçevelerini ve DUSS datagramlarını çözüp yazar. */
public class DumlExample {
    public static void main(String[] args) {
        for (String a : args) {
            try {
                Duml f = Duml.parseDatagram(Duml.unhex(a));
                System.out.printf("%s sender=%d receiver=%d seq=%d payload=%s%n", f.command(), f.sender,
                        f.receiver, f.sequence, Duml.hex(f.payload));
                try { System.out.println(NativeProxy.command(f)); } catch (IllegalArgumentException e) { }
            } catch (IllegalArgumentException e) {
                System.out.println(a + ": " + e.getMessage());
            }
        }
    }
}
