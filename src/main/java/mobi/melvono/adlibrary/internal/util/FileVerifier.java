/*
 * Checks a file's MD5 against an expected hex string, reading the file in 8 KB chunks.
 */
package mobi.melvono.adlibrary.internal.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class FileVerifier {

    private FileVerifier() {
    }

    /** True when the file's MD5 is md5 (hex, any case); false for a missing file or md5. */
    public static boolean verify(String path, String md5) {
        if (md5 == null) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            // Sign 1 keeps the digest positive and %032x pads leading zeros, so a digest starting
            // with zero bytes still gives 32 hex digits.
            return md5.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())));
        } catch (IOException | NoSuchAlgorithmException e) {
            // Any read failure counts as a mismatch.
            return false;
        }
    }
}
