/*
 * Tests call CheckSumCaluculation.main with an assets folder, the key "key", an app name and an
 * output folder, then check the files it writes. The helper run builds the expected digest itself:
 * an HMAC-SHA256 keyed with "key" over the concatenated per-file HMACs of application.properties,
 * then certs a and b in that order, rendered as lowercase hex.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CheckSumCaluculationTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static byte[] hmac(byte[] data) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA256"));
		return mac.doFinal(data);
	}

	private void run(boolean withCert) throws Exception {
		File assets = temp.newFolder("assets");
		File base = temp.newFolder("base");
		Files.writeString(assets.toPath().resolve("application.properties"), "a=1");
		ByteArrayOutputStream hashes = new ByteArrayOutputStream();
		hashes.write(hmac("a=1".getBytes()));
		if (withCert) {
			File certs = new File(assets, "certs");
			certs.mkdir();
			for (String name : new String[] { "a", "b" }) {
				Files.writeString(certs.toPath().resolve(name), name);
				hashes.write(hmac(name.getBytes()));
			}
		}
		CheckSumCaluculation.main(new String[] { assets.getPath(), "key",
				"app", base.getPath() });
		// The checksum file is expected to hold the text 941, which is also the name of the assets
		// file that must contain the hex digest.
		assertEquals("941", Files.readString(base.toPath().resolve("build-checksum.txt")));
		StringBuilder hex = new StringBuilder();
		for (byte b : hmac(hashes.toByteArray())) {
			hex.append(String.format("%02x", b));
		}
		assertEquals(hex.toString(), Files.readString(assets.toPath().resolve("941")));
	}

	@Test
	public void writesChecksumOfPropertiesAndCerts() throws Exception {
		run(true);
	}

	@Test(expected = IOException.class)
	public void failsWhenChecksumFileCannotBeWritten() throws Exception {
		File assets = temp.newFolder("assets");
		Files.writeString(assets.toPath().resolve("application.properties"), "a=1");
		// This output folder is never created, so writing build-checksum.txt into it should throw
		// IOException.
		CheckSumCaluculation.main(new String[] { assets.getPath(), "key",
				"app", new File(temp.getRoot(), "missing").getPath() });
	}

	@Test
	public void withoutCertsHashesPropertiesAlone() throws Exception {
		run(false);
	}
}
