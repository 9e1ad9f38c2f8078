/*
 * Exercises FileUtils' helpers for copying streams, deleting files and writing XML, with each test
 * working in a JUnit TemporaryFolder that is removed afterwards.
 */
package com.hp.cdsplus.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Fills byte i with i cast to byte, wrapping past 127 (200 becomes -56), so an array
	 * comparison catches lost, repeated or shuffled chunks.
	 */
	private static byte[] bytes(int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			b[i] = (byte) i;
		}
		return b;
	}

	@Test
	public void streamToByteArrayReadsPastOneBuffer() throws Exception {
		byte[] data = bytes(10000);
		assertArrayEquals(data, FileUtils.writeStream2ByteArray(new ByteArrayInputStream(data)));
	}

	@Test
	public void streamToFileOverwritesAnExistingFile() throws Exception {
		File file = tmp.newFile();
		// The file starts at 20000 bytes, so reading back exactly the 5 new bytes shows it was
		// truncated rather than appended to or partly overwritten.
		Files.write(file.toPath(), bytes(20000));
		byte[] data = "short".getBytes("UTF-8");
		FileUtils.writeStreamToFile(new ByteArrayInputStream(data), file);
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	@Test(expected = IOException.class)
	public void streamToFileReportsAFailedFlush() throws Exception {
		// On Linux /dev/full opens, but every write to it fails for lack of space, so the
		// IOException must come out of writeStreamToFile; where the device does not exist, Assume
		// skips the test.
		File full = new File("/dev/full");
		Assume.assumeTrue(full.exists());
		FileUtils.writeStreamToFile(new ByteArrayInputStream(bytes(10)), full);
	}

	@Test
	public void deleteFileRemovesAFileAndIgnoresMissingOrNull() throws Exception {
		File file = tmp.newFile();
		FileUtils.deleteFile(file);
		assertFalse(file.exists());
		// A second delete of the now missing file, and a delete of null, must both return without
		// throwing.
		FileUtils.deleteFile(file);
		FileUtils.deleteFile(null);
	}

	@Test
	public void writeXML2FileSerializesTheDocument() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild(doc.createElement("catalog")).appendChild(doc.createTextNode("a&b"));
		File file = new File(tmp.getRoot(), "out.xml");
		FileUtils.writeXML2File(doc, file);
		String xml = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// Cutting at <catalog skips any XML declaration written ahead of it, and the & must come
		// out escaped.
		assertEquals("<catalog>a&amp;b</catalog>", xml.substring(xml.indexOf("<catalog")));
	}
}
