// Small replacement for the repackaged commons-codec 1.9 (org.apache.commons.codec_1_9), with only the members this app calls; hands on to org.apache.commons.codec.
package org.apache.commons.codec_1_9.binary;

public class Hex {

    public static char[] encodeHex(final byte[] data, final boolean toLowerCase) {
        return org.apache.commons.codec.binary.Hex.encodeHex(data, toLowerCase);
    }
}
