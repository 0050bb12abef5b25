package app.csvimport;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Contains useful helpers for working with MD5 checksums
 */
abstract class HashUtil {
    /**
     * Reads the file in 1 KB chunks so large files need not fit in memory. Only the bytes actually
     * read go into the digest.
     */
    private static byte[] fileDigest(final String filename)
            throws IOException, NoSuchAlgorithmException {

        try (InputStream inputStream = new FileInputStream(filename)) {
            final byte[] buffer = new byte[1024];
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead;
            do {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    digest.update(buffer, 0, numRead);
                }
            } while (numRead != -1);
            return digest.digest();
        }
    }

    /**
     * Computes the MD5 hash for the contents of a file.
     * @param filename The filename to read
     * @return a string representation of the resulting hash
     */
    public static String fileMd5Hex(final String filename) {
        // Any failure, including a missing file, returns an empty string instead of throwing.
        try {
            byte[] digest = fileDigest(filename);
            String result = "";
            for (byte value : digest) {
                // Adding 0x100 forces three hex digits, and dropping the leading "1" leaves two
                // per byte: 0x0a becomes "10a", then "0a". A 16-byte digest gives 32 characters.
                result += Integer.toString((value & 0xff) + 0x100, 16).substring(1);
            }
            return result;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Computes the MD5 checksum for a byte array
     * @param bytes The array to convert
     * @return the MD5 checksum as a string
     */
    public static String bytesMd5Hex(final byte[] bytes) {
        // Any failure returns an empty string instead of throwing.
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            final byte[] digest = md5.digest();

            StringBuilder digestString = new StringBuilder();
            for (byte value : digest) {
                digestString.append(Integer.toString((value & 0xff) + 0x100, 16).substring(1));
            }
            return digestString.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
