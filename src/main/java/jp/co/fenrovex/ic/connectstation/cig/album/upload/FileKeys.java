/*
 * Builds an upload key from a file's first 4096 bytes, a caller-given size and the extension of a
 * name. readHead opens the file, makes one read of up to 4096 bytes and returns null on I/O
 * failure, and fileKey hashes that head only when it is full.
 */
package jp.co.fenrovex.ic.connectstation.cig.album.upload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import jp.co.fenrovex.ic.connectstation.util.FileUtils;

public final class FileKeys {
    // Key made of the MD5 of the first 4096 bytes, the size in hex and the name's extension.
    public static String fileKey(File file, String name, long size) {
        String result = null;

        byte[] head = readHead(file);
        // A null or short head, as from any file under 4096 bytes, gives a null key.
        if (head != null && head.length == 0x1000) {
            String[] parts = FileUtils.splitExtension(name);
            Long fileSize = Long.valueOf(size);
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte[] digest = md.digest(head);
                // Signum 1 keeps the value positive; hex output drops leading zeros, so this part
                // may be under 32 characters.
                BigInteger digestBig = new BigInteger(1, digest);
                // Size 5000 is written as 1388; any digest failure leaves the result null.
                result = digestBig.toString(16) + "-" + Long.toHexString(fileSize.longValue()) + parts[1];
            }
            catch (Exception ignore) {
            }
        }
        return result;
    }

    private static byte[] readHead(File file) {
        FileInputStream fis = null;
        byte[] result = null;
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[0x1000];
            int size = fis.read(buf, 0, 0x1000);
            fis.close();
            // read returns -1 for an empty file
            result = Arrays.copyOf(buf, Math.max(size, 0));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e2) {
            e2.printStackTrace();
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (IOException e) {
                }
            }
        }
        return result;
    }
}
