package com.obnefen.util.dir;

import java.util.Properties;

/**
 * An extension of the <code>Properties</code> class that performs
 * property substitution on the fly (anywhere inside property values).
 * <p>
 * 
 * The way that this works is when performing a lookup the substitution
 * is made first. Substitution means that every occurence of
 * <code>${key}</code> is replaced with the value found for key.
 * <p>
 * The lookup is made first in this container. If the value is not found
 * this object will use the system properties (accessible via
 * <code>System.getProperty(String)</code>).
 * <p>
 * Here is some few example suppose there are defined the
 * following properties:
 * <code>
 * 		PROPERTY_1 = /properties1
 * 		PROPERTY_2 = /properties2${PROPERTY_1}
 * 		PROPERTY_3 = /properties3/${PROPERTY_2}
 * 		PROPERTIES = ${PROPERTY_3}
 * </code>
 * <p>
 * The <code>getProperty(String)</code> may return:
 * <ul>
 * <li><code>${PROPERTY_1}</code> => <code>/properties1</code>
 * <li><code>${PROPERTY_2}</code> => <code>/properties2/properties1</code>
 * <li><code>${PROPERTY_3}</code> => <code>/properties3//properties2/properties1</code>
 * <li><code>${PROPERTIES}</code> => <code>/properties3//properties2/properties1</code>
 * </ul>
 * <p>
 * Recursively defined properties are not supported.
 *  
 * 
 */
public class ExpandableProperties extends Properties {
	
	/***************************************************************************
	 *  
	 * Looks up the string value for an expression like
	 * <code>ANT_HOME</code>. Notice: the value can be expressed
	 * variables (anywhere inside the property value).
	 * <p>
	 * 
	 * Variables that have no value in this container are
	 * determined from the system properties
	 * (accessible via <code>System.getProperty(String)</code>).
	 * 
	 * @param key the key whose associated value is to be returned.
	 * @return the value to which the key is mapped in this property list, or null if not found
	 */
	public String getProperty(String key) {
		String value = super.getProperty(key);
		if (value == null)
			return null;
		return processString(value);
	}
	
	/***************************************************************************
	 *
	 * Gets a value (a string) associated with the specified <code>String key</code>.
	 * This method works identical to <code>getProperty(String)</code> except it
	 * will return the value <code>defaultValue</code> if <code>key</code>
	 * is not known.
	 *  
	 * @param key property name
	 * @param defaultValue or the value to use if the key is not known in this container
	 * @return property value (string)
	 */	
	public String getProperty(String key, String defaultValue) {
		String value = super.getProperty(key);
		if (value == null) 
			value = defaultValue;	
		else
			value = processString(value);
		return value;
	}	
	
	/**
	 * Each pass replaces the first "${" reference and loops until none is left; referenced values
	 * are expanded recursively as they are looked up.
	 */
	protected String processString(String base) {
		while (true) {
			int pos = base.indexOf("${");
			if (pos == -1) 
				break;
			// The closing brace is the first '}' in the whole string, so a '}' before the "${"
			// yields the wrong token.
			int end = base.indexOf("}");
			String startToken = base.substring(pos + 2, end);
			String value = lookupVariable(startToken);
			// An unresolved variable is left in place, so the next pass finds the same reference
			// again.
			if (value != null) {
				StringBuffer buffer = new StringBuffer();
				buffer.append(base.substring(0, pos));
				buffer.append(value);
				buffer.append(base.substring(end + 1));
				base = buffer.toString();
			}
		}
		return base;		
	}
		
	/**
	 * Values from this container take precedence over system properties, and both are expanded
	 * before use.
	 */
	protected String lookupVariable(String startToken) {
		String value = super.getProperty(startToken);
		if (value != null)
			return processString(value);
		return processString(System.getProperty(startToken));
	}	

	
}
