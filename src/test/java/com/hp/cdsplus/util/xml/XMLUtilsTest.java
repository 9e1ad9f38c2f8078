/*
 * Tests XMLUtils against a small catalog: namespace-aware parsing from a stream and from files,
 * XSLT 2.0 transforms to bytes and to a file, XPath compilation with its shared prefix map and
 * variable resolver, and DOM lookups. Several tests change static state in XMLUtils: the namespace
 * context, the variable resolver and a thread's variables. Each of them either sets what it needs
 * first or puts the state back afterwards.
 */
package com.hp.cdsplus.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.xml.transform.Templates;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathExpression;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLUtilsTest {

	/**
	 * The root is in urn:catalog while the items have no namespace; two items are children of the
	 * root and a third sits inside shelf, so child and descendant lookups give 2 and 3.
	 */
	private static final String CATALOG = "<c:catalog xmlns:c='urn:catalog' id='cat'>"
			+ "<item sku='1'><name>pen</name><cost>2</cost></item>"
			+ "<item sku='2'><name>ink</name><cost>5</cost></item>"
			+ "<shelf><item sku='3'><name>nib</name><cost>1</cost></item></shelf></c:catalog>";

	/** An XSLT 2.0 stylesheet: string-join and the 'separator' attribute are not in 1.0. */
	private static final String NAMES = "<xsl:stylesheet version='2.0'"
			+ " xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
			+ "<xsl:output method='text'/><xsl:template match='/'>"
			+ "<xsl:value-of select=\"string-join(//name, ',')\"/></xsl:template></xsl:stylesheet>";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String xml) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return file;
	}

	private static Document catalog() throws Exception {
		return XMLUtils.parse(new ByteArrayInputStream(CATALOG.getBytes("UTF-8")));
	}

	/**
	 * Stylesheets are compiled with XMLUtils' own factory, so the transforms run on whatever
	 * processor it sets up, and that processor must accept XSLT 2.0.
	 */
	private static Templates templates(String xsl) throws Exception {
		return XMLUtils.transformerFactory.newTemplates(new StreamSource(
				new ByteArrayInputStream(xsl.getBytes("UTF-8"))));
	}

	@Test
	public void parsingIsNamespaceAware() throws Exception {
		File file = write(CATALOG);
		for (Document doc : new Document[] { catalog(), XMLUtils.parse(file),
				XMLUtils.getDocumentFromFile(file) }) {
			// DOM gives a namespace URI and a local name only when parsing is namespace aware, so
			// all three entry points must parse that way.
			assertEquals("urn:catalog", doc.getDocumentElement().getNamespaceURI());
			assertEquals("catalog", doc.getDocumentElement().getLocalName());
		}
		Document doc = XMLUtils.newDocument();
		doc.appendChild(doc.createElement("x"));
		assertEquals("x", doc.getDocumentElement().getTagName());
	}

	@Test
	public void transformsWithXslt2() throws Exception {
		assertEquals("pen,ink,nib", new String(XMLUtils.transformDom(
				new DOMSource(catalog()), templates(NAMES)), "UTF-8"));
		File dest = tmp.newFile();
		XMLUtils.transformFile(write(CATALOG), templates(NAMES), dest);
		assertEquals("pen,ink,nib", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
	}

	@Test
	public void failedTransformDomGivesNull() throws Exception {
		// error() raises a dynamic error during the transform, which transformDom must report as
		// null rather than throw.
		assertNull(XMLUtils.transformDom(new DOMSource(catalog()), templates(NAMES.replace(
				"string-join(//name, ',')", "error()"))));
	}

	@Test
	public void compileXPathUsesDefinedPrefixesAndFallsBackToTheDefault() throws Exception {
		XMLUtils.defineNamespace("c", "urn:catalog");
		Document doc = catalog();
		// A valid expression is used over its default "1", while an empty one falls back to
		// count(//item) and gives 3. An empty or uncompilable expression with no usable default
		// gives null.
		assertEquals("cat", XMLUtils.compileXPath("id", "/c:catalog/@id", "1").evaluate(doc));
		assertEquals("3", XMLUtils.compileXPath("n", "", "count(//item)").evaluate(doc));
		assertNull(XMLUtils.compileXPath("n", null, ""));
		assertNull(XMLUtils.compileXPath("n", "//item[", null));
		// The evaluator from getXPathEvaluator resolves the c prefix as well.
		assertEquals("cat", XMLUtils.getXPathEvaluator().evaluate("/c:catalog/@id", doc));
	}

	@Test
	public void variablesAreSeenOnlyByTheThreadThatSetThem() throws Exception {
		final XPathExpression cheap = XMLUtils.compileXPath("count(//item[cost <= $limit])");
		final Document doc = catalog();
		XMLUtils.getVariableResolver().setVariable("limit", 2);
		// With limit 2, pen (cost 2) and nib (cost 1) pass, which gives 2.
		assertEquals("2", cheap.evaluate(doc));
		final Object[] other = new Object[1];
		Thread thread = new Thread(() -> {
			try {
				other[0] = cheap.evaluate(doc);
			} catch (Exception e) {
				other[0] = e;
			}
		});
		thread.start();
		thread.join();
		// The other thread never set limit and counts no items; an exception there would print as
		// its text and fail the comparison.
		assertEquals("0", String.valueOf(other[0]));
	}

	@Test
	public void setVariableResolverReachesCompiledXPath() throws Exception {
		PVariableResolver resolver = new PVariableResolver();
		resolver.setVariable("limit", 5);
		XMLUtils.setVariableResolver(resolver);
		assertSame(resolver, XMLUtils.getVariableResolver());
		// With limit 5, all three items pass.
		assertEquals("3", XMLUtils.compileXPath("count(//item[cost <= $limit])").evaluate(catalog()));
	}

	@Test
	public void setNameSpacecontextReplacesThePrefixMap() throws Exception {
		CadNameSpaceContext other = new CadNameSpaceContext();
		other.setContext("k", "urn:catalog");
		XMLUtils.setNameSpacecontext(other);
		try {
			assertEquals("cat", XMLUtils.compileXPath("/k:catalog/@id").evaluate(catalog()));
		} finally {
			// Restoring name_space puts back the prefix map that the compileXPath calls in other
			// tests rely on, whatever order the tests run in.
			XMLUtils.setNameSpacecontext(XMLUtils.name_space);
		}
	}

	@Test
	public void domLookUps() throws Exception {
		Document doc = catalog();
		Element root = doc.getDocumentElement();
		Element shelf = XMLUtils.getElement(doc, "shelf");
		// CATALOG has no whitespace between tags, so the root's first child is the pen item.
		Element pen = (Element) root.getFirstChild();
		assertEquals("cat", XMLUtils.getAttribute(doc, "id"));
		assertEquals("1", XMLUtils.getAttribute(pen, "sku"));
		assertNotNull(shelf);
		// shelf, which occurs once, is found, while item, which occurs three times, gives null.
		assertNull(XMLUtils.getElement(doc, "item"));
		assertEquals(2, XMLUtils.getChildElements(root, "item").getLength());
		assertEquals(3, XMLUtils.getElements(root, "item").getLength());
		assertEquals(1, XMLUtils.getElements(shelf, "item").getLength());
		assertEquals(1, XMLUtils.getElementsFromParent(shelf, "item").getLength());
		assertEquals("pen", XMLUtils.getElementValue(pen, "name"));
		// A missing child element gives an empty string, not null.
		assertEquals("", XMLUtils.getElementValue(pen, "colour"));
		assertEquals("1", XMLUtils.getAttributeValue(pen, "sku"));
	}
}
