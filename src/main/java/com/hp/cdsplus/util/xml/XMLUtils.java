package com.hp.cdsplus.util.xml;

import com.hp.cdsplus.util.Utils;
import com.hp.cdsplus.util.logger.LoggerUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Builder;
import net.sf.saxon.xpath.XPathEvaluator;
import net.sf.saxon.xpath.XPathFactoryImpl;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * <p>
 * This class is an utility class that has all the methods that are needed to
 * manipulate XML documents
 * </p>
 * 
 *
 */
public class XMLUtils extends Utils {

	/**
	 * Relative to the context, so with an element as context only its descendants are searched.
	 */
	public static final String ELEMENTS_SEARCH_PREFIX_EXPR = ".//";  //recursive search
        /**
         * Selects direct children only.
         */
        public static final String ELEMENTS_CHILD_SEARCH_PREFIX_EXPR = "child::"; 
	public static final String ATTRIBUTE_SEARCH_PREFIX_EXPR = "@";
	/**
	 * Appended to a path to select that element's text nodes.
	 */
	public static final String ELEMENT_TEXT_SEARCH_EXPR = "/text()";


	/**
	 * Field initializers run before the static block, so this factory exists before the system
	 * properties below are set. The static block then sets namespace awareness and disables
	 * external entities on it.
	 */
	private static final DocumentBuilderFactory dbFactory = DocumentBuilderFactory
			.newInstance();

	/**
	 * This one instance is shared. newDocument synchronizes on it; the parse methods build their
	 * own.
	 */
	public static DocumentBuilder builder = null;

	public static XPathEvaluator evaluator = null;

	protected static TransformerFactory transformerFactory;

	protected static Configuration configuration;

	public static CadNameSpaceContext name_space = null;

	private static XPathFactory xpathFactory = null;

	/**
	 * Replacing it through setVariableResolver also hands it to the shared evaluator.
	 */
	private static volatile PVariableResolver variableResolver = null;

	/*
	 * Static block containing the initialization steps
	 */
	static {

		// These properties are JVM-wide and affect every later JAXP newInstance lookup in the
		// process, not only those made by this class.
		System.setProperty("javax.xml.parsers.DocumentBuilder",
				"net.sf.saxon.dom.DocumentBuilderImpl");
		System.setProperty("javax.xml.transform.TransformerFactory",
				"net.sf.saxon.TransformerFactoryImpl");
		System.setProperty("javax.xml.xpath.XPathFactory",
				"net.sf.saxon.xpath.XPathFactoryImpl");
		// Keyed by the object model URI that the newInstance call below asks for.
		System
				.setProperty(
						"javax.xml.xpath.XPathFactory:http://saxon.sf.net/jaxp/xpath/om",
						"net.sf.saxon.xpath.XPathFactoryImpl");

		variableResolver = new PVariableResolver();
		name_space = new CadNameSpaceContext();
		try {
			dbFactory.setNamespaceAware(true);
			dbFactory.setValidating(false);
			// do not resolve external entities in parsed documents
			dbFactory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			dbFactory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			builder = dbFactory.newDocumentBuilder();
			xpathFactory = XPathFactoryImpl
					.newInstance("http://saxon.sf.net/jaxp/xpath/om");

			transformerFactory = TransformerFactory.newInstance();
			// This relies on the factory being Saxon. Only the two checked exceptions below are
			// caught, so any runtime failure here surfaces as ExceptionInInitializerError when
			// XMLUtils is first used.
			configuration = (Configuration) transformerFactory
					.getAttribute("http://saxon.sf.net/feature/configuration");

			configuration.setTreeModel(Builder.TINY_TREE);
			// The evaluator shares the transformer factory's Configuration. Its namespace map and
			// variable resolver are the shared instances created above.
			evaluator = new XPathEvaluator(configuration);
			evaluator.setNamespaceContext(name_space);
			evaluator.setXPathVariableResolver(variableResolver);
		} catch (XPathFactoryConfigurationException xpce) {
			// Without a parser or XPath setup the importer cannot run, so the JVM exits with
			// status 1.
			LoggerUtil.logStackTrace(xpce);
			System.exit(1);
		} catch (ParserConfigurationException pce) {
			LoggerUtil.logStackTrace(pce);
			System.exit(1);
		}
	}

	/**
	 * <p>
	 * Method to provide the namespacecontext
	 * </p>
	 * 
	 * @param context
	 *            {@link NamespaceContext} - the context to use
	 */
	public static void setNameSpacecontext(NamespaceContext context) {
		// Only the shared evaluator is changed. getXPathEvaluator still hands out evaluators bound
		// to name_space.
		evaluator.setNamespaceContext(context);
	}

	/**
	 * Get a new document from the static document builder
	 * 
	 * @return
	 */
	public static Document newDocument() {
		// DocumentBuilder is not guaranteed to be thread-safe, so access to the shared instance is
		// serialized.
		synchronized (builder) {
			return builder.newDocument();
		}
	}

	/**
	 * <p>
	 * This method returns the document Object of a file of an Xml file type
	 * </p>
	 * 
	 * @param f
	 *            The name of the XML file for which document has to be retrieved
	 * @return doc
	 * @throws SAXException
	 *             if any parse error occurs
	 * @throws IOException
	 *             in case of errors reading from the file or from invalid URL.
	 * @throws ParserConfigurationException
	 */
	public static Document parse(File f) throws SAXException, IOException,
			ParserConfigurationException {
		// A fresh builder per call, so concurrent parses do not share one. This local shadows the
		// static builder.
		DocumentBuilder builder = dbFactory.newDocumentBuilder();
		return builder.parse(f);
	}

	/**
	 * <p>
	 * This method returns the document Object from a file input stream
	 * </p>
	 * 
	 * @param stream
	 *            The input stream to be parsed
	 * @return doc
	 * @throws SAXException
	 *             if any parse error occurs
	 * @throws IOException
	 *             in case of errors reading from the file or from invalid URL.
	 * @throws ParserConfigurationException
	 * 
	 */
	public static Document parse(InputStream stream) throws SAXException,
			IOException, ParserConfigurationException {

		// A fresh builder per call. The stream is not closed here.
		DocumentBuilder builder = dbFactory.newDocumentBuilder();
		return builder.parse(stream);
	}

	/**
	 * Transform an XML document into a byte array using a template (stylesheet)
	 * 
	 * @param doc
	 *            the source document
	 * @param templates
	 *            the compiled xsl stylesheet
	 * @return a byte[]
	 */
	public static byte[] transformDom(Source doc, Templates templates)
			throws IOException {
		// A TransformerException yields null rather than an exception, so callers must check the
		// result for null.
		Transformer transformer = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try {
			transformer = templates.newTransformer();
			transformer.transform(doc, new StreamResult(bos));
			return bos.toByteArray();
		} catch (TransformerException e) {
			LoggerUtil.warn("Problem establishing transformer");
			LoggerUtil.logStackTrace(e);
			return null;
		} finally {
			if (bos != null) {
				// Closing a ByteArrayOutputStream has no effect. The bytes were already copied out
				// by toByteArray.
				bos.close();
			}
		}
	}

	/**
	 * Transform an XML doc to a file using a template (stylesheet)
	 * 
	 * @param source
	 *            the document
	 * @param templates
	 *            the compiled xsl stylesheet
	 */
	public static void transformFile(File source, Templates templates, File dest)
			throws IOException, TransformerException {

		LoggerUtil.debug("XMLUtils::transformFile():: called.");
		// Opening truncates dest before the transform runs. A failed transform leaves it empty or
		// partial.
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(dest));
		Transformer transformer = templates.newTransformer();

		try {
			LoggerUtil.debug("Trying to apply transformation on "
					+ source.getAbsolutePath());
			transformer.transform(new StreamSource(source), new StreamResult(
					bos));
		} finally {
			if (bos != null) {
				bos.close();
			}
		}
		LoggerUtil.debug("XMLUtils::transformFile():: complete.");
	}

	/**
	 * <p>This method is to compile an xpath String passed on to the method
	 * using the <b><code>defaultXPath</code></b> if there is none
	 * </p>
	 * @param attributeName {@link String} name of the attribute to compile
	 * @param configXPathExp {@link String} xPath expression to compile
	 * @param defaultXPathExp {@link String} xPath expression default to use
	 * @return A compiled {@link XPathExpression} object
	 */
	public static XPathExpression compileXPath(String attributeName,
			String configXPathExp, String defaultXPathExp) {

		LoggerUtil.debug("called.");

		XPathExpression xpathExpression = null;
		// An absent or empty configured expression falls back to the default. If both are absent,
		// null is returned and nothing is logged as an error.
		if ((configXPathExp == null) || configXPathExp.equals("")) {
			configXPathExp = defaultXPathExp;
		}
		if ((configXPathExp != null) && !configXPathExp.equals("")) {
			// Compile errors are logged inside compileXPath and come back as null, not as an
			// exception.
			xpathExpression = compileXPath(configXPathExp);
		}
		LoggerUtil.debug(attributeName + " = " + configXPathExp);
		LoggerUtil.debug("complete.");
		return xpathExpression;

	}

	/**
	 * <p> This method will return the attribute value of the root element
	 *
	 * @param document {@link Document} the xml document
	 * @param attributeName {@link String} attribute name
	 * @return value of the attribute
	 */
	public static String getAttribute(Document document, String attributeName) {
		String result = null;
		if ((document != null)
				&& (document.getDocumentElement() != null)) {
			// DOM getAttribute returns "" for a missing attribute. null means only that there is
			// no document or no root element.
			result = document.getDocumentElement().getAttribute(attributeName);
		}
		return result;
	}

	/**
	 * Get the value of an attribute from an XML element
	 * 
	 * @param Element
	 * @param attributeName
	 * @return String representing attribute value
	 */
	public static String getAttribute(Element element, String attributeName) {

		String result = null;
		if (element != null) {
			result = element.getAttribute(attributeName);
		}
		return result;

	}

	/**
	 * Method to get an instance of an element from a passed in XML document
	 * 
	 * @param document
	 * @param elementName
	 * @return Element from the document (assumes there's only ONE)
	 */
	public static Element getElement(Document document, String elementName) {
		NodeList nodes = null;
		Element result = null;

		nodes = document.getElementsByTagName(elementName);
		// The tag is matched across the whole document. Zero matches or more than one both give
		// null, never the first match.
		if ((nodes != null) && (nodes.getLength() == 1)) {
			result = (Element) nodes.item(0);
		}
		return result;
	}

	/**
	 * This method  obtains Child Elements from the Element passed in as parameter
	 * @param {@link Element}
	 * @param {@link String} Element Name
	 * @return {@link NodeList} 
	 */
	public static NodeList getChildElements(Element element,
			String elementName) {
		// A new factory and XPath each call, with no namespace context. If the element name
		// fails to compile, the error is logged and null is returned.
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xpath = xPathFactory.newXPath();
		NodeList result = null;
		try {
                        // elementName is joined into the expression as is, so it must be a valid
                        // XPath step.
                        XPathExpression xPathExpression = xpath.compile(ELEMENTS_CHILD_SEARCH_PREFIX_EXPR.concat(elementName));
			result = (NodeList) xPathExpression.evaluate(element,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			LoggerUtil.logStackTrace(e);
		}
		return result;
	}


	/**
	 * This method  obtains Elements(with in children) from the Element passed in as parameter
	 * @param {@link Element}
	 * @param {@link String} Element Name
	 * @return {@link NodeList} 
	 */
	public static NodeList getElements(Element element,
			String elementName) {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xpath = xPathFactory.newXPath();
		XPathExpression xPathExpression = null;
		NodeList result = null;
		try {
	                // The search covers this element's subtree only.
	                xPathExpression = xpath.compile(ELEMENTS_SEARCH_PREFIX_EXPR.concat(elementName));
			result = (NodeList) xPathExpression.evaluate(element,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			LoggerUtil.logStackTrace(e);
		}
		return result;
	}

	/**
	 * 
	 * @param {@link Element}
	 * @param {@link String} Element Name
	 * @return {@link NodeList} 
	 */
	public static NodeList getElementsFromParent(Element element,
			String elementName) {
		XPathFactory xPathFactory = XPathFactory.newInstance();
		XPath xpath = xPathFactory.newXPath();
		XPathExpression xPathExpression = null;
		NodeList result = null;
		try {
                        // Same ".//" search as getElements: only beneath the element.
                        xPathExpression = xpath.compile(ELEMENTS_SEARCH_PREFIX_EXPR.concat(elementName));
			result = (NodeList) xPathExpression.evaluate(element,
					XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			LoggerUtil.logStackTrace(e);
		}
		return result;
	}

	/**
	 * <p>
	 * This method will return the value of the element from the parent
	 * </p>
	 * 
	 * @param {@link Node}
	 * @param {@link String} Element Name
	 * @return {@link String}
	 */
	public static String getElementValue(Node parentNode, String elementName) {
		XPathFactory xPathFactory = null;
		XPath xpath = null;
		XPathExpression xPathExpression = null;
		String result = null;
		try {
			xPathFactory = XPathFactory.newInstance();
			xpath = xPathFactory.newXPath();

			// "title" becomes "title/text()". As a STRING this yields the first matching text
			// node, "" when there is none, and null (logged) if compiling fails.
			xPathExpression = xpath.compile(elementName.concat(ELEMENT_TEXT_SEARCH_EXPR));
			result = (String) xPathExpression.evaluate(parentNode,
					XPathConstants.STRING);
		} catch (XPathExpressionException e) {
			LoggerUtil.logStackTrace(e);
		}
		return result;

	}

	/**
	 * Method to get the attribute value from a node.
	 * 
	 * @param {@link Node}
	 * @param {@link String}
	 * @return {@link String}
	 */
	public static String getAttributeValue(Node node, String attributeName) {
		String result = null;
		// A node that is not an Element throws ClassCastException here. A null node passes the
		// cast and returns null.
		Element element = (Element) node;
		if (element != null) {
			result = element.getAttribute(attributeName);
		}
		return result;
	}

	/**
	 * <p>
	 * This method will return the document of the xml file provided with file
	 * path
	 * </p>
	 * 
	 * @param file {@link File} object to parse
	 * @return {@link Document} parsed out of the file
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 * 
	 */
	public static Document getDocumentFromFile(File file)
			throws ParserConfigurationException, SAXException, IOException {
		// A separate factory per call: namespace aware, with external entities off. Validation is
		// left at the factory default.
		DocumentBuilderFactory docBuilderFact = DocumentBuilderFactory
				.newInstance();
		docBuilderFact.setNamespaceAware(true);
		// do not resolve external entities in parsed documents
		docBuilderFact.setFeature(
				"http://xml.org/sax/features/external-general-entities",
				false);
		docBuilderFact.setFeature(
				"http://xml.org/sax/features/external-parameter-entities",
				false);
		DocumentBuilder documentBuilder = docBuilderFact.newDocumentBuilder();
		return documentBuilder.parse(file);
	}

	
	/**
	 * Place the String representing an XPath expression into an XPathExression
	 * object
	 * 
	 * @param expression
	 *            String representation of an XPath expression.
	 * @return an XPathExpression object (from expression)
	 */
	public static XPathExpression compileXPath(String expression) {
		XPathExpression xpe = null;
		if ((expression != null) && !expression.equals("")) {
			try {
				// Compiles against the shared evaluator, so the shared namespace map and variable
				// resolver apply. Failures are logged and return null.
				xpe = evaluator.compile(expression);
			} catch (XPathExpressionException e) {
				LoggerUtil.logStackTrace(e);
			}
		}
		return xpe;
	}

	/**
	 * Save a new variable namespace 
	 * 
	 * @param prefix
	 *            namespace prefix
	 * @param uri
	 *            namespace uri
	 */
	public static void defineNamespace(String prefix, String uri) {
		// The map is shared by reference, so a prefix added here is seen by the shared evaluator
		// and by evaluators built earlier.
		name_space.setContext(prefix, uri);
	}

	/**
	 * @return a new evaluator configured with the namespace from the namespace
	 *         map
	 */
	public static XPathEvaluator getXPathEvaluator() {
		// The new evaluator gets the namespace map but no variable resolver, so "$name" references
		// are not resolved through PVariableResolver.
		XPathEvaluator xpe = new XPathEvaluator(configuration);
		xpe.setNamespaceContext(name_space);
		return xpe;
	}

	public static PVariableResolver getVariableResolver() {
		return variableResolver;
	}

	/**
	 * The shared evaluator takes the new resolver for expressions compiled after this call.
	 */
	public static void setVariableResolver(
			PVariableResolver variableResolver) {
		XMLUtils.variableResolver = variableResolver;
		evaluator.setXPathVariableResolver(variableResolver);
	}
}
