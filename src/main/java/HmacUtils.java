/*
 * Computes HMAC-SHA256 tags of a file's contents or of a byte array, and renders byte arrays as
 * lowercase hex.
 */
import java.io.File;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {

	public byte[] getHmacHashofBytes(File file, String key) throws Exception {
		// The key string is turned into bytes with the platform default charset.
		return getHmacHashofBytes(Files.readAllBytes(file.toPath()),
				key.getBytes());
	}

	public static byte[] getHmacHashofBytes(byte[] data, byte[] key)
			throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(key, "HmacSHA256"));
		return mac.doFinal(data);
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			// Negative bytes still print as exactly two digits, e.g. -1 becomes ff.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
