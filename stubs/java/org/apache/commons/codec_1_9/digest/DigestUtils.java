// Small replacement for the repackaged commons-codec 1.9 (org.apache.commons.codec_1_9), with only the members this app calls; hands on to org.apache.commons.codec.
package org.apache.commons.codec_1_9.digest;

import java.io.IOException;
import java.io.InputStream;

public class DigestUtils {

    public static byte[] md5(final String data) {
        return org.apache.commons.codec.digest.DigestUtils.md5(data);
    }

    public static byte[] md5(final InputStream data) throws IOException {
        return org.apache.commons.codec.digest.DigestUtils.md5(data);
    }

    public static byte[] sha1(final String data) {
        return org.apache.commons.codec.digest.DigestUtils.sha1(data);
    }

    public static byte[] sha1(final InputStream data) throws IOException {
        return org.apache.commons.codec.digest.DigestUtils.sha1(data);
    }
}
