/*
 * Prefix-to-URI map for XPath: setContext stores pairs and getNamespaceURI looks them up, so a
 * prefix resolves to the URI registered last.
 */
package com.hp.cdsplus.util.xml;

import com.hp.cdsplus.util.logger.LoggerUtil;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.namespace.NamespaceContext;

public class CadNameSpaceContext extends HashMap<Object, Object> implements NamespaceContext {

	private static final long serialVersionUID = 1L;

	/*
	 * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
	 */
	public String getNamespaceURI(String prefix) {

		// A prefix that was never registered yields null.
		String uri = (String) super.get(prefix);
		LoggerUtil.debug(prefix+" "+uri);
		return uri;
	}

	/**
	 * Method to map a prefix to a namespace uri
	 * @param prefix
	 * @param uri
	 */
	public void setContext(String prefix,String uri) {
		super.put(prefix,uri);
	}

	/**
	 * Lookup from URI to prefix always returns null here.
	 */
	public String getPrefix(String namespaceURI) {
		return null;
	}

	public Iterator<?> getPrefixes(String namespaceURI) {
		return null;
	}
}
