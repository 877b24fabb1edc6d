package com.dalvinex.ver_id.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * String utility methods
 */

public class StringUtil {

    /**
     * Create an MD5 hash string from a string
     * @param string String to hash
     * @return MD5 hash string
     */
    public static String md5(String string) {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
            // it.
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF removes sign extension, and bytes below 0x10 are padded, so
                // each byte gives two hex digits and the result has 32 characters.
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
                while (h.length() < 2)
                    h.insert(0, "0");
                hexString.append(h);
            }
            return hexString.toString();

        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Null is returned only when MD5 is unavailable.
        return null;
    }

}
