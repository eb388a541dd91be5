/*
 * Computes a keyed hash over an assets directory and records it for the build. main reads four
 * positional arguments: assets directory, key, app name and base directory. It hashes each entry
 * of the certs folder in name order, plus application.properties, with HmacUtils and the key. It
 * joins those digests, properties first, hashes the joined buffer again and writes its hex to a
 * file in the assets directory. The name of that file goes into build-checksum.txt in the base
 * directory.
 */
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Comparator;

@SuppressWarnings("boxing")
public class CheckSumCaluculation {

	public static void main(String[] args) throws Exception {
		long start = System.currentTimeMillis();
		String assetsDirectory = args[0];
		String hmacEncryptionKey = args[1];
		String appName = args[2];
		String baseDir = args[3];
		String pathToCheckSumFile = baseDir + File.separator
				+ "build-checksum.txt";
		String certsDirectoryPath = assetsDirectory + File.separator + "certs";

		String applicationPropertiesPath = assetsDirectory + File.separator
				+ "application.properties";

		byte[] applicationPropertiesHashBytes = new byte[0];
		byte[] certFolderHashBytes = new byte[0];

		HmacUtils hmacUtils = new HmacUtils();
		// name of the file holding the asset hash, derived from the app name
		String fileNameToWrite = ""
				+ getIntHash(appName + "echash");

		File certsFolder = new File(certsDirectoryPath);
		if (certsFolder.exists() && certsFolder.isDirectory()) {
			File[] files = certsFolder.listFiles();
			if (files != null && files.length > 0) {
				// Sorting by name keeps the join order, and so the total, independent of the order
				// listFiles returns; a missing or empty certs folder leaves the certs part empty.
				Arrays.sort(files, Comparator.comparing(File::getName));
				for (File file : files) {
					certFolderHashBytes = addByteArrays(certFolderHashBytes,
							hmacUtils.getHmacHashofBytes(file, hmacEncryptionKey));
				}
			}
		}

		applicationPropertiesHashBytes = hmacUtils.getHmacHashofBytes(
				new File(applicationPropertiesPath), hmacEncryptionKey);

		// The order of joining matters: swapping the properties and certs digests changes the
		// total hash.
		byte[] hashBytesOfAssets = addByteArrays(
				applicationPropertiesHashBytes, certFolderHashBytes);
		String secureHashesFilePath = assetsDirectory + File.separator
				+ fileNameToWrite;

		createFile(pathToCheckSumFile, fileNameToWrite);

		String totalHashOfAssets = HmacUtils
				.bytesToHex(HmacUtils.getHmacHashofBytes(hashBytesOfAssets,
						hmacEncryptionKey.getBytes()));

		createFile(secureHashesFilePath, totalHashOfAssets);
		System.out.print("\nTotal Time Taken: "+ (System.currentTimeMillis() - start));
	}

	/**
	 * An existing regular file is deleted first, then the content is written as UTF-8 with no
	 * trailing newline; on a write failure the message is printed and the exception rethrown.
	 */
	private static void createFile(String fileNameToCreate,
			String contentToWrite) throws IOException {
		File file = new File(fileNameToCreate);
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}

		try {
			PrintWriter writer = new PrintWriter(fileNameToCreate, "UTF-8");
			writer.print(contentToWrite);
			writer.close();
		} catch (IOException e) {
			System.out
					.println("Cannot write build-checksum file name to file.");
			throw e;
		}
	}

	private static byte[] addByteArrays(byte[] firstByteArray,
			byte[] secondByteArray) {
		// For example, arrays of 3 and 5 bytes give an 8-byte result, with the first array's bytes
		// before the second's.
		byte[] combined = new byte[firstByteArray.length
				+ secondByteArray.length];

		System.arraycopy(firstByteArray, 0, combined, 0, firstByteArray.length);
		System.arraycopy(secondByteArray, 0, combined, firstByteArray.length,
				secondByteArray.length);
		return combined;
	}

	/**
	 * Return a hash from a string. Can also be used to get an id from a string.
	 * 
	 * @param name the string to hash
	 * @return the sum of the string's character values
	 */
	public static int getIntHash(String name) {
		int val = 0;
		final int len = name.length();

		// For example, "ab" gives 97 + 98 = 195, and "ba" gives the same value, because order is
		// ignored.
		for (int i = 0; i < len; i++) {
			val += name.charAt(i);
		}

		return val;

	}
}
