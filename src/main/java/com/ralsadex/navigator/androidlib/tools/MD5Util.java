package com.ralsadex.navigator.androidlib.tools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	private MD5Util() {}

	/**
	 * Keyed MD5 signature: the lower-case hex MD5 of the data followed by the key's bytes. An empty
	 * key gives the plain MD5 of the data.
	 */
	public static String hash(byte[] data, String key) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(data);
			if (key != null) {
				md.update(key.getBytes("UTF-8"));
			}
			StringBuilder sb = new StringBuilder(32);
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
