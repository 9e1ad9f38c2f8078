package com.hp.cdsplus.util.http;

import com.hp.cdsplus.util.Utils;
import com.hp.cdsplus.util.file.FileUtils;
import com.hp.cdsplus.util.logger.LoggerUtil;
import com.hp.cdsplus.util.xml.XMLUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import net.sf.saxon.dom.DocumentWrapper;
import net.sf.saxon.om.DocumentInfo;

import org.xml.sax.SAXException;

/**
 * <p>
 * This class provides utility methods for the HTTP operations
 * </p>
 * 
 *
 * 
 */
public class HttpUtils extends Utils {

	/**
	 * <p>
	 * This method is to derive the name of the file from the URL passed.
	 * </p>
	 * 
	 * @param url
	 *            to derive the name from
	 * @return name a String representing the name of the file without the path
	 */
	public static String deriveName(String url) {
		// lastIndexOf gives -1 when there is no slash, so nameStart becomes 0 and the whole
		// string is returned. "a/b/c.pdf" gives "c.pdf"; a trailing slash gives "".
		int nameStart = url.lastIndexOf("/") + 1;
		return url.substring(nameStart);
	}

	/**
	 * <p>
	 * This method is overriding the deriveName(String) method with an
	 * additional parameter for mime type as described below:
	 * </p>
	 * <ul>
	 * <li><b>1</b> : If the mime type of the url data is <b>text/xml</b> then
	 * <b>.xml</b> extension is added to the name</li>
	 * <li><b>2</b> : The name is left untouched</li>
	 * </ul>
	 * 
	 * @param url
	 *            to get the name from
	 * @param mimeType
	 *            to append .xml extension if this is an xml
	 * @return the name of the file
	 */
	public static String deriveName(String url, String mimeType) {
		String xmlExtension = ".xml";
		String name = deriveName(url);
		// Parameters such as "; charset=UTF-8" are ignored; the type itself is a case-sensitive
		// match.
		if ((mimeType != null) && mimeType.split(";")[0].trim().equals("text/xml")
				&& !name.endsWith(xmlExtension)) {
			name = name + xmlExtension;
		}
		return name;
	}

	/**
	 * <p>
	 * This method tries to open an url connection to the passed in URL
	 * </p>
	 * 
	 * @param url
	 * @return
	 * @throws HttpRetryException
	 * @throws HttpNonRetryException
	 * 
	 */
	public static HttpURLConnection getValidConnection(URL url)
			throws HttpRetryException, HttpNonRetryException {

		HttpURLConnection urlc = null;
		try {
			urlc = (HttpURLConnection) url.openConnection();
			// getResponseCode sends the request. Codes below 400 are treated as valid and the open
			// connection is returned.
			int responseCode = urlc.getResponseCode();

			// 400 to 499 is classed as not worth retrying; 500 and above as retryable.
			if (responseCode >= 400) {
				urlc.disconnect();
				if (responseCode < 500)
					throw new HttpNonRetryException("HTTP " + responseCode
							+ " Error");
				else
					throw new HttpRetryException("HTTP " + responseCode
							+ " Error");
			}
			return urlc;

		} catch (IOException io) {
			// Any I/O failure, including one raised by getResponseCode, is classed as retryable.
			// The original exception is not attached as the cause.
			throw new HttpRetryException("Cannot connect to - "
					+ url.toString());
		}
	}

	/*
	 * Write the stream to /dev/null then close
	 */
	public static void writeDevNullAndClose(InputStream is) throws IOException {
		BufferedInputStream bis = null;
		try {
			// Reads the stream to its end, then closes it, which also closes the caller's stream.
			bis = new BufferedInputStream(is);
			byte[] b = new byte[4096];
			while (bis.read(b) != -1);

		} finally {

			if (bis != null)
				bis.close();
		}
	}

	/**
	 * 
	 * @param url
	 * @return
	 * @throws HttpRetryException
	 * @throws HttpNonRetryException
	 */
	public static DocumentInfo getDocument(URL url) throws HttpRetryException,
			HttpNonRetryException {

		// Connection failures propagate with the classification getValidConnection gave them.
		HttpURLConnection urlc = getValidConnection(url);

		InputStream stream = null;
		try {
			stream = new BufferedInputStream(urlc.getInputStream());
			DocumentInfo doc = new DocumentWrapper(XMLUtils.parse(stream),
					url.toString(), XMLUtils.evaluator.getConfiguration());
			LoggerUtil.debug("Reference::getDocument:: complete ");
			return doc;

		} catch (IOException e) {
			// A read failure is retryable. Parse and parser setup failures below are not, since
			// fetching the same content again gives the same result.
			throw new HttpRetryException("Unable to get input stream from "
					+ urlc.getURL().toString());

		} catch (SAXException s) {
			throw new HttpNonRetryException(
					"Unable to parse the input stream ");
		} catch (ParserConfigurationException p) {
			throw new HttpNonRetryException("Unable to configure parser ");
		} finally {
			// Only the stream is closed here; close errors are ignored. The connection is not
			// disconnected.
			if (stream != null)
				try {
					stream.close();
				} catch (IOException io) {
				}
		}
	}

	/**
	 * Download metadata
	 * 
	 * @param url
	 * @return
	 * @throws HttpNonRetryException
	 * @throws HttpRetryException
	 */
	public static DocumentInfo downloadMeta(URL url)
			throws HttpRetryException, HttpNonRetryException {
		// Download first so that network errors keep their retry classification. Once the bytes
		// are in memory, every parse failure, including IOException, is non-retryable.
		byte[] metadata = download(url);
		try {
			return new DocumentWrapper(XMLUtils.parse(new ByteArrayInputStream(
					metadata)), url.toString(), XMLUtils.evaluator.getConfiguration());
		} catch (IOException io) {
			throw new HttpNonRetryException(
					"Unable to parse downloaded metadata xml - "
							+ url.toString());
		} catch (SAXException s) {
			throw new HttpNonRetryException(
					"Unable to parse downloaded metadata xml - "
							+ url.toString());
		} catch (ParserConfigurationException p) {
			throw new HttpNonRetryException(
					"Unable to parse downloaded metadata xml - "
							+ url.toString());
		}
	}

	/**
	 * download
	 * 
	 * @param url
	 * @return byte[]
	 * @throws HttpNonRetryException
	 * @throws HttpRetryException
	 */
	public static byte[] download(URL url) throws HttpRetryException,
			HttpNonRetryException {
		HttpURLConnection urlc = getValidConnection(url);
		if (urlc != null)
			try {
				// The whole body is buffered in memory. Like download(URL, File), this path
				// disconnects once it is done.
				return FileUtils.writeStream2ByteArray(urlc.getInputStream());
			} catch (IOException io) {
				throw new HttpRetryException(
						"Cannot read the input stream while trying to download - "
								+ url.toString());
			} finally {
				urlc.disconnect();
			}
		else
			throw new HttpRetryException("Cannot connect to the url - "
					+ url.toString());
	}

	/**
	 * <p>
	 * This method retrieves the data pointed by the url parameter and writes it
	 * to the input file
	 * </p>
	 * 
	 * @param url
	 * @param file
	 * @throws HttpNonRetryException
	 * @throws HttpRetryException
	 */
	public static String download(URL url, File file)
			throws HttpRetryException, HttpNonRetryException {

		HttpURLConnection urlc = null;
		try {
			urlc = getValidConnection(url);

			if (urlc != null) {
				// Overwrites the file. Returns the Content-Type header, which is null when the
				// server sends none.
				FileUtils.writeStreamToFile(urlc.getInputStream(), file);
				return urlc.getContentType();
			} else
				throw new HttpRetryException("Cannot connect to the url - "
						+ url.toString());
		} catch (IOException io) {
			throw new HttpRetryException(
					"Cannot redirect the input stream to a file from url - "
							+ url.toString());
		} finally {
			// Runs on success and on every failure once a connection exists.
			if (urlc != null)
				urlc.disconnect();
		}
	}
}
