/*
 * Exercises SecurityTools file encryption and the matching stream filters. Created with DEFAULT,
 * every call returns null; with a real key, the filters undo both the AES and the simple
 * encryption.
 */
package de.galrivio.deployment.license;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Test;

public class SecurityToolsTest {

	@Test
	public void withoutTheDefaultKeyEncryptedUnitsCanBeNeitherWrittenNorRead() throws Exception {
		File file = File.createTempFile("unit", ".bin");
		SecurityTools secure = SecurityTools.create(SecurityTools.DEFAULT);
		Assert.assertNull(secure.cryptAES(file, SecurityTools.DEFAULT));
		Assert.assertNull(secure.cryptSimple(file));
		Assert.assertNull(secure.decryptAESStreamFilter(new ByteArrayInputStream(new byte[16]), SecurityTools.DEFAULT));
		Assert.assertNull(secure.decryptSimpleStreamFilter(new ByteArrayInputStream(new byte[16])));
	}

	@Test
	public void filtersUndoTheFileEncryption() throws Exception {
		// A 16-byte key, the length that AES-128 takes.
		byte[] key = "0123456789abcdef".getBytes();
		byte[] data = new byte[3000];
		// The cast wraps i at 256, so the 3000 bytes cycle through every byte value several times.
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) i;
		File file = File.createTempFile("unit", ".bin");
		Files.write(file.toPath(), data);
		SecurityTools secure = SecurityTools.create(key);
		File aes = secure.cryptAES(file, key);
		// cryptAES writes a new file; reading that file back through the filter with the same key
		// must give the plain bytes.
		Assert.assertArrayEquals(data, secure.decryptAESStreamFilter(new FileInputStream(aes), key).readAllBytes());
		File simple = secure.cryptSimple(file);
		Assert.assertArrayEquals(data, secure.decryptSimpleStreamFilter(new FileInputStream(simple)).readAllBytes());
	}
}
