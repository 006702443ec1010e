// Small replacement for the repackaged commons-codec 1.9 (org.apache.commons.codec_1_9), with only the members this app calls; hands on to org.apache.commons.codec.
package org.apache.commons.codec_1_9.binary;

public class Base64 {

    public static byte[] decodeBase64(final byte[] data) {
        return org.apache.commons.codec.binary.Base64.decodeBase64(data);
    }

    public static byte[] encodeBase64(final byte[] data) {
        return org.apache.commons.codec.binary.Base64.encodeBase64(data);
    }
}
