/*
 * Runs HttpUtils against an in-process HttpServer on the loopback address, which the class setup
 * starts once and the teardown stops. The request path picks both the status and the body, so each
 * test asks for a success, an error or malformed XML by URL alone.
 */
package com.hp.cdsplus.util.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import javax.xml.xpath.XPathExpression;

import net.sf.saxon.om.DocumentInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.hp.cdsplus.util.xml.XMLUtils;
import com.sun.net.httpserver.HttpServer;

public class HttpUtilsTest {

	private static final String CATALOG = "<c:catalog xmlns:c='urn:catalog'>"
			+ "<c:item>a</c:item><c:item>b</c:item></c:catalog>";

	private static HttpServer server;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Serves /STATUS/name with that status, the path's name as body and, for .xml, CATALOG. */
	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port, which url() reads back from the server's
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A path such as /404/x splits into "", "404" and "x", so path[1] is the status and
			// path[2] the body, with the name catalog replaced by CATALOG.
			String[] path = exchange.getRequestURI().getPath().split("/");
			byte[] body = (path[2].equals("catalog") ? CATALOG : path[2]).getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=UTF-8");
			// The fixed body length goes out with the headers, and the headers must be sent before
			// anything is written to the response body.
			exchange.sendResponseHeaders(Integer.parseInt(path[1]), body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	private static URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	@Test
	public void getDocumentAndDownloadMetaAnswerCompiledXPath() throws Exception {
		// Defining prefix c here is what lets compileXPath resolve c:, and the one compiled
		// expression is then evaluated on both fetched documents.
		XMLUtils.defineNamespace("c", "urn:catalog");
		XPathExpression count = XMLUtils.compileXPath("count(/c:catalog/c:item)");
		for (DocumentInfo doc : new DocumentInfo[] { HttpUtils.getDocument(url("/200/catalog")),
				HttpUtils.downloadMeta(url("/200/catalog")) }) {
			assertEquals("2", count.evaluate(doc));
			assertEquals(url("/200/catalog").toString(), doc.getBaseURI());
		}
	}

	@Test
	public void downloadReturnsTheBody() throws Exception {
		assertArrayEquals("hello".getBytes("UTF-8"), HttpUtils.download(url("/200/hello")));
	}

	@Test
	public void downloadToFileReturnsTheContentTypeThatNamesTheFile() throws Exception {
		File file = tmp.newFile();
		String type = HttpUtils.download(url("/200/hello"), file);
		assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("text/xml; charset=UTF-8", type);
		// deriveName adds .xml for an XML content type with or without parameters, does not double
		// an existing .xml, and leaves the name alone for other types.
		assertEquals("hello.xml", HttpUtils.deriveName("http://h/a/hello", type));
		assertEquals("hello.xml", HttpUtils.deriveName("http://h/a/hello", "text/xml"));
		assertEquals("hello.xml", HttpUtils.deriveName("http://h/a/hello.xml", type));
		assertEquals("hello", HttpUtils.deriveName("http://h/a/hello", "application/pdf"));
	}

	@Test
	public void failuresAreClassedForRetry() throws Exception {
		URL refused;
		// Binding port 0 and then closing the socket leaves a port that normally has no listener,
		// so a connection to it is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			refused = new URL("http://127.0.0.1:" + socket.getLocalPort() + "/");
		}
		// A 404 is expected to be final, while a 503 or a refused connection is retryable; a body
		// that is not well-formed XML is final for both parsing methods.
		assertThrows(HttpNonRetryException.class, () -> HttpUtils.getDocument(url("/404/x")));
		assertThrows(HttpRetryException.class, () -> HttpUtils.getDocument(url("/503/x")));
		assertThrows(HttpRetryException.class, () -> HttpUtils.getDocument(refused));
		URL unclosed = url("/200/unclosed<a>");
		assertThrows(HttpNonRetryException.class, () -> HttpUtils.getDocument(unclosed));
		assertThrows(HttpNonRetryException.class, () -> HttpUtils.downloadMeta(unclosed));
	}

	@Test
	public void writeDevNullAndCloseReadsToTheEndAndCloses() throws Exception {
		// A one-element array lets the anonymous subclass record the close, since it cannot assign
		// to a plain local that it captures.
		final boolean[] closed = { false };
		ByteArrayInputStream in = new ByteArrayInputStream(new byte[10000]) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		HttpUtils.writeDevNullAndClose(in);
		// No bytes left available shows that all 10000 were read before the stream was closed.
		assertEquals(0, in.available());
		assertTrue(closed[0]);
	}
}
