/*
 * Computes MD5 digests of files and strings, and converts between byte arrays and lowercase hex
 * text. getFileMd5 uses a memory-mapped read on API 11 and later, and a 1024-byte streamed read
 * below that. Both paths feed a MessageDigest and pass the 16-byte result through bytesToHex, so a
 * digest comes back as 32 lowercase hex characters. Each hashing method returns null instead of
 * throwing on missing input or on any failure.
 */
package com.dordenia.library.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * 文件说明：MD5计算工具类
 */
public class Md5Utils {

    /**
     * Indexed by a nibble value 0..15, so index 10 gives 'a' and all output is lowercase.
     */
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String getFileMd5(File file) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return computeFileMd5Mapped(file);
        }
        return computeFileMd5Stream(file);
    }

    public static String bytesToHex(byte[] array) {
        if(array == null || array.length <= 0) {
            return null;
        }

        StringBuilder sBuilder = new StringBuilder(array.length * 2);
        for(int i = 0; i < array.length; ++i) {
            // The mask undoes sign extension: byte -1 (0xFF) shifts to -1 and masks to 15, so this
            // pair writes "ff".
            sBuilder.append(HEX_DIGITS[(array[i] >> 4) & 0x0F]);
            sBuilder.append(HEX_DIGITS[array[i] & 0x0F]);
        }
        return sBuilder.toString();
    }

    public static byte[] hexToBytes(String array) {
        if(TextUtils.isEmpty(array)) {
            return null;
        }

        try {
            // Two characters make one byte, so "0aff" gives {10, -1}. An odd-length string drops
            // its final character, and a non-hex character makes parseInt throw, so the method
            // returns null.
            byte[] bytes = new byte[array.length() / 2];
            for(int n = 0; n < array.length() / 2; ++n) {
                bytes[n] = (byte) (Integer.parseInt(array.substring(n*2, n*2+1), 16)*16
                        + Integer.parseInt(array.substring(n*2+1, n*2+2), 16));
            }
            return bytes;
        }catch(Exception e) {
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static String computeFileMd5Mapped(File file) {
        if(file == null || !file.exists()) {
            return null;
        }

        FileInputStream in = null;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");

            // The whole file length is mapped in one region. Closing the stream closes its channel.
            in = new FileInputStream(file);
            ByteBuffer buffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            mDigest.update(buffer);

            byte[] digest = mDigest.digest();
            return bytesToHex(digest);
        } catch (Exception e) {
        } finally {
            SystemUtils.closeQuietly(in);
        }
        return null;
    }

    private static String computeFileMd5Stream(File file) {
        if(file == null || !file.exists()) {
            return null;
        }

        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // read returns -1 only at end of stream, and only the first len bytes are valid on
            // each pass, so a final short read of 300 bytes hashes just those 300.
            while((len = in.read(buffer, 0, buffer.length)) != -1) {
                mDigest.update(buffer, 0, len);
            }

            byte[] digest = mDigest.digest();
            return bytesToHex(digest);
        } catch (Exception e) {
            return null;
        } finally {
            SystemUtils.closeQuietly(in);
        }
    }

    public static String getStringMd5(String data) {
        if(TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so digests of non-ASCII text depend on
            // it. Null or empty input returns null, not the digest of zero bytes.
            md.update(data.getBytes());
            return bytesToHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }
}
