package com.hp.cdsplus.util.file;

import com.hp.cdsplus.util.Utils;
import com.hp.cdsplus.util.logger.LoggerUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * <p>
 * Contains various File and Stream manipulation utilities.
 * </p>
 * 
 *
 */
public class FileUtils extends Utils {

	/**
	 * Get a byte array out of an InputStream
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static byte[] writeStream2ByteArray(InputStream is)
			throws IOException {

		// Reads 4096-byte chunks until end of stream and holds the whole content in memory. The
		// input stream is left open for the caller.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int nRead = 0;
		byte[] b = new byte[4096];
		while ((nRead = is.read(b, 0, b.length)) != -1) {
			bos.write(b, 0, nRead);
		}
		bos.flush();
		return bos.toByteArray();
	}

	/**
	 * <p>
	 * This method does the below
	 * </p>
	 * <ul>
	 * <li><b>1</b> : Gets an input stream of data</li>
	 * <li><b>2</b] : Copies these streams to a file, that is pointed by the
	 * input File parameter, overwriting it</li>
	 * </ul>
	 * 
	 * <p>
	 * <b><i>Note</i> : The streams of data are not guaranteed to be closed
	 * here.</b>
	 * </p>
	 * 
	 * @param is
	 * @param file
	 * @throws IOException
	 */
	public static void writeStreamToFile(InputStream is, File file)
			throws IOException {

		// Only the output side is closed below. The BufferedInputStream wraps the caller's stream
		// and is left open, as the note above says.
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		int nRead = 0;
		byte[] b = new byte[4096];

		try {
			bis = new BufferedInputStream(is);
			// FileOutputStream truncates an existing file on open, so a failed copy leaves a
			// partial or empty file behind.
			bos = new BufferedOutputStream(new FileOutputStream(file));

			// A read may return fewer bytes than the buffer holds, so only nRead bytes are
			// written each time.
			while ((nRead = bis.read(b)) != -1) // this write it to file
				bos.write(b, 0, nRead);

		} finally {
			// Flush before close so buffered bytes reach the file. An error on flush or close
			// propagates too, since the file may then be incomplete.
			if (bos != null) {
				bos.flush();
				bos.close();
			}
		}
	}

	/**
	 * Deletes the specified file. If the file doesn't exist, this method does
	 * nothing.
	 * 
	 * @param file
	 *            the file to delete
	 */
	public static void deleteFile(File file) {
		LoggerUtil.debug("CDSPSelection::delete:: called.");
		// A null or missing file is a no-op. A failed delete is logged, not thrown.
		if ((file != null) && file.exists()) {
			if (!file.delete()) {
				LoggerUtil.error("CDSPSelection::delete:: couldn't delete "
						+ file.getAbsolutePath());
			}
		}
		LoggerUtil.debug("CDSPSelection::delete:: complete.");
	}

	/**
	 * Write the XML Doc to the passed in file
	 * 
	 * @param doc
	 * @param file
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public static void writeXML2File(Document doc, File file)
			throws TransformerFactoryConfigurationError, TransformerException {
		Source source = new DOMSource(doc);
		Result result = new StreamResult(file);

		// This is an identity transform with no stylesheet, so it only serializes the DOM to the
		// file. A new factory is created on every call.
		Transformer xformer = TransformerFactory.newInstance().newTransformer();
		xformer.transform(source, result);
	}
}
