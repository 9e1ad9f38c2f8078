package com.hp.cdsplus.util.xml;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathVariableResolver;

/**
 * <p>
 * Class that implements variableResolver and holds the variables that should
 * resolve during the xpath expression evaluation, uses a ConcurrentHashMap
 * <code>QName, Object</code> to keep all the variables
 * </p>
 * 
 * 
 */
public class PVariableResolver extends ConcurrentHashMap<QName, Object> implements
		XPathVariableResolver {

	/**
	 * Default serial version UID
	 */
      private static final long serialVersionUID = 1L;

	/**
	 * <p>
	 * Method to set the variable in the QName as concatenation of Current Thread
	 * Name and the variable name being passed in
	 * </p>
	 * 
	 * @param {@link String} Variable Name
	 * @param {@link Object} Variable Value
	 */
	public void setVariable(String name, Object value) {
		// The key is "<thread name>_<name>", so a value is seen only by threads with that name.
		// Threads sharing a name share values. Nothing here ever removes entries.
		super.put(new QName(Thread.currentThread().getName() + "_" + name), value);
	}

	/**
	 * <p>
	 * Method to Resolve the variable in the QName as concatenation of Current Thread
	 * Name and the variable name passed in
	 * </p>
	 * 
	 * @param {@link String} Variable Name
	 * @return {@link Object}
	 */
	public Object resolveVariable(QName var) {
		if (var != null) {
			// QName.toString gives "{uri}local" for a namespaced name. Only variables with no
			// namespace match the keys setVariable stores.
			return super.get(new QName(Thread.currentThread().getName() + "_"
					+ var.toString()));
		} else {
			throw new NullPointerException("The variable name cannot be null");
		}
	}
}
