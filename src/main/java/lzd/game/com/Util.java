package lzd.game.com;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes, as the server expects passwords.
	 */
	public static String md5(String text) throws NoSuchAlgorithmException {
		byte[] dig = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : dig) {
			// & 0xff stops negative bytes from sign-extending, and %02x pads, so the result is
			// always 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
