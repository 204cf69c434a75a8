/*
 * Models a primitive type by name and maps it to its primitive Class, its wrapper Class and its
 * default value through three static maps keyed by the exact lower-case name. The nilable flag
 * passed by callers such as Field selects the wrapper map. Names not in the maps give a null
 * Class, the qualified name void and the default text null.
 */
package com.obnefen.jaxrpc.i.b.c;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * Simple types
 *
 */

public class SimpleType extends Entity implements com.obnefen.jaxrpc.i.b.PrimitiveType {

	public boolean validate() {
		if (super.getName() == null)
			return false;

		// Only void and int pass, in any letter case, while the maps below are case-sensitive.
		if (!super.getName().equalsIgnoreCase("void")
				&& !super.getName().equalsIgnoreCase("int"))
			return false;
		else
			return true;
	}

	public SimpleType(String name, QName xmlType) {
		super(name);
		this.setXmlType(xmlType);
	}

	public SimpleType(String name, String defaultValue, QName xmlType) {
		this(name, xmlType);

		this.setDefaultValue(defaultValue);
	}

	public String toString() {
		return super.getName();
	}

	public String asFullyQualifiedName() {
		return super.getName();
	}

	public String getName() {
		return super.getName();
	}

	/**
	 * An explicit default wins; otherwise int gives 0, boolean gives false, and any unmapped name
	 * gives the text null.
	 */
	public String getDefaultValue() {
		if (defaultValue != null)
			return defaultValue;

		if (nonWrappedClassValueMap.containsKey(getName())) {
			return (String) nonWrappedClassValueMap.get(getName());
		} else {
			return "null";
		}
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public QName getXmlType() {
		return this.xmlType;
	}

	public void setXmlType(QName xmlType) {
		this.xmlType = xmlType;
	}

	protected String defaultValue;
	protected QName xmlType;

	protected static Map nonWrappedClassTypeMap = new HashMap();
	protected static Map wrappedClassTypeMap;

	protected static Map nonWrappedClassValueMap;


	public Class getClassType() {
		return getClassType(false);
	}

	/**
	 * Example: int gives the primitive int class, or java.lang.Integer when nilable; char and void
	 * are not mapped and give null.
	 */
	public Class getClassType(boolean _isNilable) {
		if (!_isNilable) {
			if (nonWrappedClassTypeMap.containsKey(getName())) {
				return (Class) nonWrappedClassTypeMap.get(getName());
			}
		} else {
			if (wrappedClassTypeMap.containsKey(getName())) {
				return (Class) wrappedClassTypeMap.get(getName());
			} 
		}

		return null;
	}

	public String asFullyQualifiedName(boolean _isNilable) {
		Class type = getClassType(_isNilable);

		// Unknown names fall back to void, so a char type is written as void.
		if (type == null) {
			return Void.TYPE.getName();
		} else {
			return type.getName();
		}
	}

	static {
		// Runs once at class load, after the initializer of nonWrappedClassTypeMap; the other two
		// maps are created inside this block.
		nonWrappedClassTypeMap.put("int", java.lang.Integer.TYPE);
		nonWrappedClassTypeMap.put("long", java.lang.Long.TYPE);
		nonWrappedClassTypeMap.put("short", java.lang.Short.TYPE);
		nonWrappedClassTypeMap.put("float", java.lang.Float.TYPE);
		nonWrappedClassTypeMap.put("double", java.lang.Double.TYPE);
		nonWrappedClassTypeMap.put("boolean", java.lang.Boolean.TYPE);
		nonWrappedClassTypeMap.put("byte", java.lang.Byte.TYPE);

		nonWrappedClassValueMap = new HashMap();
		nonWrappedClassValueMap.put("int", "0");
		nonWrappedClassValueMap.put("long", "0");
		nonWrappedClassValueMap.put("short", "0");
		nonWrappedClassValueMap.put("float", "0");
		nonWrappedClassValueMap.put("double", "0");
		nonWrappedClassValueMap.put("boolean", "false");
		nonWrappedClassValueMap.put("byte", "0");

		wrappedClassTypeMap = new HashMap();
		// Calling getClass on a boxed zero yields the wrapper class, such as java.lang.Integer.
		wrappedClassTypeMap.put("int", (new Integer(0)).getClass());
		wrappedClassTypeMap.put("long", (new Long(0)).getClass());
		wrappedClassTypeMap.put("short", (new Short((short) 0)).getClass());
		wrappedClassTypeMap.put("float", (new Float(0)).getClass());
		wrappedClassTypeMap.put("double", (new Double(0)).getClass());
		wrappedClassTypeMap.put("boolean", (new Boolean(false)).getClass());
		wrappedClassTypeMap.put("byte", (new Byte((byte) 0)).getClass());
	}
}
