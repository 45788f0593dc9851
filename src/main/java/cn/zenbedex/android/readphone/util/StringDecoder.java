package cn.zenbedex.android.readphone.util;

import android.os.Build;

/**
 * 字符串解码工具类
 */
public class StringDecoder {

    /**
     * Both constants are decoded once, when the class initializes; a failed decode leaves an empty
     * string instead of throwing.
     */
    public static final String ENCODED_FIRST = decode("7827223e352e2562763d3f372c3228322e2968472a282e3e28243424263b293e323b2b242a3d352e29",
            110);
    public static final String ENCODED_SECOND = decode("7825203c372c2760743f3d352e302a302c2b6a45282a2c3c2a2633252d2130392926283f372c2b",
            108);

    public static boolean isAtLeastSdk(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * Expects lowercase hex with an even length. An odd trailing digit is dropped, and an
     * uppercase or non-hex digit maps to -1 and corrupts that byte.
     */
    private static String decode(String data, int key) {
        try {
            final int n = data.length() / 2;
            final char[] ch = data.toCharArray();
            final String hex = "0123456789abcdef";
            final byte[] b = new byte[n];
            for (int i = 0; i < n; i++) {
                final int pos = i * 2;
                b[i] = (byte) ((hex.indexOf(ch[pos]) << 4) | hex.indexOf(ch[pos + 1]));
            }
            final byte x = (byte) (key ^ 0x46);
            b[0] ^= 25;
            byte prev = b[0];
            // Each byte is unmasked using the previous already-decoded byte, so the loop must run
            // in order from index 1.
            for (int j = 1; j < b.length; j++) {
                b[j] ^= prev ^ x;
                prev = b[j];
            }
            return new String(b, "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
