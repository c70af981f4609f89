/*
 * Builds and reads the framing used on the socket. Each frame is 8 ASCII digits holding the
 * content length plus EXTRA_LENGTH, then a 4-byte app id, then UTF-8 content. createMessage
 * encodes a frame for sending, and the three read methods decode one part each from a blocking
 * channel.
 */
package com.ralsadex.navigator.connectionService.conn;

import com.ralsadex.navigator.androidlib.tools.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class TspMessageUtil {
	private static final String tag = "TspMessageUtil";
	private final static String CHARSET = "UTF-8";
	/**
	 * Adding this offset keeps the length field at exactly 8 digits; for example, 25 content bytes
	 * are encoded as "10000025".
	 */
	private final static int EXTRA_LENGTH = 10000000;
	/**
	 * The largest content length whose offset total still fits in 8 digits.
	 */
	private final static int MAX_LENGTH = 89999999;//(99999999 - EXTRA_LENGTH)
	public final static int LENGTH_OF_LENGTH_BYTES = 8;
	public final static int LENGTH_OF_APPID_BYTES = 4;

	private static final String NULL_ID = "none";

	/**
	 * A null or empty appid becomes "none". Longer than 4 characters throws, as does content above
	 * MAX_LENGTH.
	 */
	public static byte[] createMessage(String appid, String xmlBody) throws IllegalArgumentException {
		byte[] contents = parseStringToBytes(xmlBody);
		if (contents.length > MAX_LENGTH) {
			throw new IllegalArgumentException("content size is too large");
		}

		byte[] bytesOfLength = getLengthBytes(contents.length);

		if (appid == null || appid.isEmpty()) {
			appid = NULL_ID;
		} else if (appid.length() > LENGTH_OF_APPID_BYTES) {
			throw new IllegalArgumentException("length of appid should no more than " + LENGTH_OF_APPID_BYTES);
		}

		byte[] bytesOfId = getAppIdBytes(appid);

		return combine(bytesOfLength, bytesOfId, contents);
	}

	private static byte[] combine(byte[] bytesOfLength, byte[] bytesOfId, byte[] contents) {
		byte[] message = new byte[LENGTH_OF_LENGTH_BYTES + LENGTH_OF_APPID_BYTES + contents.length];
		System.arraycopy(bytesOfLength, 0, message, 0, LENGTH_OF_LENGTH_BYTES);
		System.arraycopy(bytesOfId, 0, message, LENGTH_OF_LENGTH_BYTES, LENGTH_OF_APPID_BYTES);
		System.arraycopy(contents, 0, message, LENGTH_OF_LENGTH_BYTES + LENGTH_OF_APPID_BYTES, contents.length);
		return message;
	}

	private static byte[] getLengthBytes(int lengthOfContent) {
		// Content lengths from 0 to MAX_LENGTH give totals from 10000000 to 99999999, so the
		// result is always 8 bytes.
		int total = EXTRA_LENGTH + lengthOfContent;
		String str = String.valueOf(total);
		return parseStringToBytes(str);
	}

	private static byte[] getAppIdBytes(String appid) {
		byte[] idInBytes = parseStringToBytes(appid);
		return fitBytesWithLength(idInBytes, LENGTH_OF_APPID_BYTES);
	}


	/**
	 * Right-aligns the bytes and fills the front with zero bytes; for example, "ab" becomes {0, 0,
	 * 'a', 'b'}.
	 */
	private static byte[] fitBytesWithLength(byte[] origin, int lengthToFit) {
		byte[] ret = origin;
		if (origin.length != lengthToFit) {
			ret = new byte[lengthToFit];
			int gap = lengthToFit - origin.length;
			for (int i = 0, len = origin.length; i < len; i++) {
				ret[gap + i] = origin[i];
			}
		}
		return ret;
	}


	public static byte[] parseStringToBytes(String str) {
		byte[] ret = null;
		try {
			ret = str.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static String parseBytesToString(byte[] bytes) {
		String ret = null;
		try {
			ret = new String(bytes, CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int readMessageLength(SocketChannel channel) throws Exception {
		byte[] bytes = read(channel, LENGTH_OF_LENGTH_BYTES);
		int len = parseBytesToInt(bytes);
		// A length field that cannot be parsed yields 0, which becomes -10000000 here and is then
		// clamped to 0, so an empty content is read.
		len -= EXTRA_LENGTH;
		if (len <= 0) {
			Logger.e( tag, "invalid bytes of message Length:" + len);
			len = 0;
		}
		return len;
	}

	public static String readAppID(SocketChannel channel) throws IOException {
		byte[] bytes = read(channel, LENGTH_OF_APPID_BYTES);
		// Zero padding bytes from fitBytesWithLength stay in the returned string as NUL
		// characters.
		return parseBytesToString(bytes);
	}

	public static byte[] readContent(SocketChannel channel, int len) throws IOException {
		return read(channel, len);
	}

	/**
	 * Loops until exactly len bytes have arrived; a read of 0 just tries again, and a len of 0
	 * returns an empty array.
	 */
	private static byte[] read(SocketChannel channel, int len) throws IOException {
		ByteBuffer bb = ByteBuffer.wrap(new byte[len]);
		int readBytes = 0;
		while (readBytes < len) {
			int r = channel.read(bb);
			if (r > 0) {
				readBytes += r;
			} else if (r < 0) {
				// the peer closed the stream; stop instead of spinning forever
				throw new IOException("end of stream reached");
			}
		}
		return bb.array();
	}

	/**
	 * A parse failure is logged and 0 is returned instead of throwing.
	 */
	private static int parseBytesToInt(byte[] bytes) throws Exception {
		int ret = 0;
		String str = parseBytesToString(bytes);
		try {
			ret = Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
