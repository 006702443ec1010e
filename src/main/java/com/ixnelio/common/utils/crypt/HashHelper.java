/*
 * Wraps Apache Commons Codec for Base64 and for MD5 and SHA-1 digests returned as lower-case hex.
 * Base64 String inputs become bytes through getBytes() in the platform default charset, so results
 * for non-ASCII text may differ between platforms. Stream digests read the stream and close it in
 * a finally block whether or not hashing succeeds.
 */
package com.ixnelio.common.utils.crypt;

import com.ixnelio.common.utils.Log;
import com.ixnelio.common.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * A helper class for Base64, Hex, MD5 hashing and SHA1 hashing.
 * <br>
 * <br>NOTE: For MD5 and SHA1 hashing, it uses Apache's {@link DigestUtils}.
 */
public class HashHelper {

    public static byte[] base64Decode(final byte[] base64) {
        return Base64.decodeBase64(base64);
    }

    public static byte[] base64Decode(final String base64) {
        return base64Decode(base64.getBytes());
    }

    public static String base64Encode(final byte[] data) {
        return new String(Base64.encodeBase64(data));
    }

    public static String base64Encode(final String data) {
        return base64Encode(data.getBytes());
    }

    /**
     * A null digest gives an empty string. Otherwise each byte becomes two hex digits, so MD5
     * gives 32 characters and SHA-1 gives 40.
     */
    private static String blankIfNull(final byte[] data) {
        return data == null ? "" : new String(Hex.encodeHex(data, true));	//	lower-case hex
    }

    /**
     * WARNING:	<br>- Closes {@code is}.
     */
    public static String md5(final InputStream is) {
        try {
            // The digest is computed before the finally block closes the stream.
            return blankIfNull(DigestUtils.md5(is));
        } catch (final IOException e) {
            Log.err("^ HASHHELPER: Unable to process stream for MD5 hashing.");
            e.printStackTrace();
        } finally {
        	StreamUtils.close(is);
        }
        // Reached only after an IOException. It returns the same empty string that blankIfNull
        // gives for null.
        return "";
    }

    public static String md5(final String str) {
        return blankIfNull(DigestUtils.md5(str));
    }

    /**
     * WARNING:	<br>- Closes {@code is}.
     */
    public static String sha1(final InputStream is) {
        try {
            return blankIfNull(DigestUtils.sha1(is));
        } catch (final IOException e) {
            Log.err("^ HASHHELPER: Unable to process stream for SHA1 hashing.");
            e.printStackTrace();
        } finally {
        	StreamUtils.close(is);
        }
        return "";
    }

    public static String sha1(final String str) {
        return blankIfNull(DigestUtils.sha1(str));
    }

}
