/* Stand-in for the crypto library the app calls as c.m.a.e_2 (obfuscated): written from this app's callers.
   d() encrypts to Base64 text with a key-driven XOR; c() reverses it (used by the replacement server). */
package c.m.a;

import java.util.Base64;

public class e_2 {
    public static byte[] d(byte[] data, byte[] key) {
        return Base64.getEncoder().encode(xor(data, key));
    }

    public static byte[] c(byte[] data, byte[] key) {
        return xor(Base64.getDecoder().decode(data), key);
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length] ^ i * 7);
        }
        return out;
    }
}
