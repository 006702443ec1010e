package com.ixnelio.common.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class StreamUtils {
	
	//	ATTRIBUTES
	//	--------------------------------------------------------------------------------------------------------------------

	private static final byte[] GZIP_MAGIC_NUMBER = new byte[]{
					(byte) GZIPInputStream.GZIP_MAGIC, //	31
					(byte) (GZIPInputStream.GZIP_MAGIC >>> 8)			//	139/0x8b/-117
	};

	/**
	 * Atomic so that a change made through setDebugEnabled on one thread is seen by streams opened
	 * on other threads.
	 */
	private static final AtomicBoolean sDebug = new AtomicBoolean(false);

	//	IMPLEMENTATION
	//	--------------------------------------------------------------------------------------------------------------------

	/**
	 * Helper method to convert a byte into an 8-bit binary String. 
	 * 
	 * NOTE: The '8' in the %8s part left-pads the string with spaces as needed.
	 * NOTE: The replace call replaces the spaces created by the %8s formatter with 0s.
	 */
	private static String byteToBinary(final byte b) {
		// Masking with 0xFF stops a negative byte from sign-extending to 32 bits. For example,
		// (byte) 0x8b becomes "10001011", and 31 becomes "11111", which is then padded to
		// "00011111".
		return String.format("%8s", Integer.toBinaryString(b & 0xFF)).replace(' ', '0');
	}
	
	/**
	 * A null argument is ignored and a failing close is logged, not thrown, so this can be called
	 * from finally blocks.
	 */
	public static void close(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final Exception e) {
				Log.err("^ NET: Error while closing closable.", e);
			}
		}
	}
	
	/**
	 * Returns an empty String if the stream cannot be read.
	 */
	public static String convertStreamToString(final InputStream in, final String charset) {
		String resultString = "";
		try{
			resultString = IOUtils.toString(in, charset);
		} catch(final IOException e){
			
		}
		return resultString;
	}
	
	/** 
	 * Helper method to return the first 2 bytes as binary - for debug 
	 */
	private static String debugBinary(final byte[] in, final byte[] expected) {
		// Both arrays must hold at least two bytes.
		final StringBuilder sb = new StringBuilder();
		sb.append("Got");
		sb.append(" '");

		sb.append(byteToBinary(in[0]));	//	Big Endian
		
		sb.append(" ");
		
		sb.append(byteToBinary(in[1]));		//	Big Endian

		sb.append("'");
		
		sb.append(" ");
		
		sb.append("Expected");
		
		sb.append(" '");

		sb.append(byteToBinary(expected[0]));	//	Big Endian
		
		sb.append(" ");
		
		sb.append(byteToBinary(expected[1]));	//	Big Endian
		
		sb.append("'");
		
		return sb.toString();
	}

	/**
	 * Will check the stream for its first 2 bytes to detect GZIP compression. 
	 * <br>If identified, the stream will be decompressed automatically and returned as a regular {@link InputStream}.
	 * <br>If not, the stream will be returned with those bytes pushed back.
	 * 
	 * @param sourceInput	{@link InputStream}.
	 * @return {@link InputStream}
	 */
	public static InputStream getDecompressedStream(final InputStream sourceInput) throws IOException {
		
		InputStream inputStream;
		
		final int sourceInputBuffer = 2;	//	2-byte buffer.
		
		// The pushback buffer must be at least as large as the number of bytes unread below, which
		// is 2.
		final PushbackInputStream pb = new PushbackInputStream(sourceInput, sourceInputBuffer); 			// the purpose of this is to push back the 16 bit header back to the stream
        
		final byte[] header = new byte[2];	//	Reading those 2 header bytes
        
        // read may return fewer than 2 bytes, or -1 at end of stream, so only the bytes actually
        // read are pushed back. Unfilled header slots stay 0 and cannot match the second magic
        // byte, so such streams take the uncompressed path.
        final int count = pb.read(header);	//	Reading from the pushback stream (NOT the original input)
        if (count > 0) {
        	pb.unread(header, 0, count); 	//	"Once bytes are read and examined, they should be placed via unread so that they can be read again."
        }
        
        if (header[0] == GZIP_MAGIC_NUMBER[0] && header[1] == GZIP_MAGIC_NUMBER[1]) {
        	
        	if(sDebug.get()){
        		Log.info("^ NET: Stream is GZIPPED! - " + debugBinary(header, GZIP_MAGIC_NUMBER));
        	}
        	
			// GZIPInputStream reads the header from pb, which still holds the two peeked bytes. A
			// truncated or corrupt header makes this constructor throw IOException.
			inputStream = new GZIPInputStream(pb);
			
        } else {
        	
        	if(sDebug.get()){
        		Log.info("^ NET: Stream is NOT GZIPPED! - " + debugBinary(header, GZIP_MAGIC_NUMBER));
        	}
        	
        	// Returning pb rather than sourceInput keeps the two peeked bytes in the stream.
        	inputStream = pb;
        	
        }
		return inputStream;
	}
	
	/**
	 * FOR DEBUGGING: Returns current value of global stream debug flag.
	 * 
	 * @return the debug flag
	 */
	public static boolean isDebugEnabled() {
		
		return sDebug.get();
		
	}
	
	/**
	 * FOR DEBUGGING: Sets global stream debug flag
	 * 
	 * @param debug
	 */
	public static void setDebugEnabled(final boolean debug) {
		
		sDebug.set(debug);
		
	}
}
