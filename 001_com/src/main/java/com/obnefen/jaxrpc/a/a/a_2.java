/*
 * Describes an array type by three values, its base XML type name, its base Java class and its
 * number of dimensions, and derives array and element names and classes from them. The string
 * constructors parse a type text, either a Java-style name with trailing brackets such as
 * "int[][]" or a descriptor such as "[[I". On the way they register each intermediate array type
 * in the context's type repository. The QName constructor instead reads an array type already in
 * the repository and fixes the dimension at one. After construction the getters only read
 * arrayBaseQName, arrayBaseJavaType and dimension.
 */
package com.obnefen.jaxrpc.a.a;

import com.obnefen.jaxrpc.i.b.c.ArrayType;
import com.obnefen.jaxrpc.i.b.JavaType;
import com.obnefen.jaxrpc.util.JAXRPCQName;

import java.lang.reflect.Array;

import javax.xml.namespace.QName;

public class a_2 {
	protected QName arrayQName;

	protected QName arrayBaseQName;

	protected Class arrayBaseJavaType;

	/**
	 * Starts at zero and is raised once per "[" by updateTypeRepository, or set to one by the
	 * QName constructor; getArrayQName still wraps the base name once when it is zero.
	 */
	protected int dimension;

	private com.obnefen.jaxrpc.a.TypeContext context;

	/**
	 * Working values of the recursion in updateTypeRepository: after each level they hold the
	 * name, repository type and class of the array built so far.
	 */
	private QName nextQName = null;

	private Class nextJavaClass = null;

	private JavaType nextType = null;

	public a_2(String stringRepresentation, com.obnefen.jaxrpc.a.TypeContext context) {
		this.context = context;
		updateTypeRepository(stringRepresentation);
	}

	public a_2(QName arrayQName, com.obnefen.jaxrpc.a.TypeContext ctx) {
		this.arrayQName = arrayQName;
		// The repository entry for this name must be an array type, since it is cast without a
		// check.
		com.obnefen.jaxrpc.i.b.ArrayType type = (com.obnefen.jaxrpc.i.b.ArrayType) ctx.getTypeRepository().getType(arrayQName);
		arrayBaseQName = type.getBaseType().getXmlType();
		arrayBaseJavaType = type.getBaseType().getClassType();
		dimension = 1;
	}

	public a_2(com.obnefen.jaxrpc.a.TypeContext context, String type) {
		this.context = context;
		// The descriptor is turned into bracket form first, which also sets arrayBaseQName, so
		// updateTypeRepository reuses that name instead of resolving the base itself.
		type = setupBaseQName(type);
		updateTypeRepository(type);
	}

	/**
	 * This method extracts the element type from the "type" of the encompassing
	 * element. The arrayBaseQName variable is set from the "type".
	 *
	 * @param type
	 *            the type information for the array element
	 * @return the local name of the javaType
	 */
	private String setupBaseQName(String type) {
		// Each leading "[" adds one "[]" suffix: "[[I" becomes setupBaseQName("I") + "[]" + "[]",
		// that is "int[][]".
		if (type.charAt(0) == '[') {
			return setupBaseQName(type.substring(1)) + "[]";
		}
		switch (type.charAt(0)) {
		case 'I':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Integer.TYPE);
			return "int";
		case 'B':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Byte.TYPE);
			return "byte";
		case 'Z':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Boolean.TYPE);
			return "boolean";
		case 'D':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Double.TYPE);
			return "double";
		case 'F':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Float.TYPE);
			return "float";
		case 'J':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Long.TYPE);
			return "long";
		case 'S':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Short.TYPE);
			return "short";
		case 'C':
			arrayBaseQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					Character.TYPE);
			return "char";
		// For an object descriptor such as "Ljava.lang.String;" the leading L and any trailing
		// semicolon are removed and the name is resolved by loading the class; arrayBaseQName is
		// null if that fails.
		case 'L':
			String typestr = null;
			if (type.charAt(type.length() - 1) == ';') {
				typestr = type.substring(1, type.length() - 1);
			} else {
				typestr = type.substring(1);
			}
			nextQName = getQNameFromString(typestr);
			arrayBaseQName = nextQName;
			return typestr;
		// Any other first character yields the text "unknown" and leaves arrayBaseQName unset.
		default:
			return "unknown";
		}
	}

	private void updateTypeRepository(String stringRepresentation) {

		// Brackets are peeled from the right by recursion: for "int[][]" the outer call cuts at
		// index 5 and the inner at 3, the innermost call sees "int" and resolves the base, and the
		// two returning calls wrap the name twice, leaving dimension at 2.
		int dim = stringRepresentation.lastIndexOf("[");
		if (dim != -1) {
			dimension++;
			updateTypeRepository(stringRepresentation.substring(0, dim));
			nextQName = com.obnefen.jaxrpc.util.b_2.asArray(nextQName);
			nextType = new ArrayType(nextType, nextQName);
			nextJavaClass = nextType.getClassType();
			// Each array level is added only when the repository lacks it, so building the same
			// type again adds no duplicate.
			if (context.getTypeRepository().getType(nextQName) == null) {
				context.getTypeRepository().addComplexType(
						new JAXRPCQName(nextQName, false), nextType, true);
			}
		} else {
			// The base name is tried first as a prefixed name such as "xsd:int" through the
			// context's namespace mappings, then as a Java class name.
			if (arrayBaseQName == null) {
				QName qname = context.getQNameFromType(stringRepresentation);
				if (qname == null) {
					qname = getQNameFromString(stringRepresentation);
				}
				if (qname == null) {
					context.getTypeRepository().getType(stringRepresentation);
				}

				nextQName = qname;
				arrayBaseQName = qname;
			} else {
				nextQName = arrayBaseQName;
			}
			nextType = context.getTypeRepository().getType(nextQName);
			nextJavaClass = nextType.getClassType();
			arrayBaseJavaType = nextJavaClass;
		}
	}

	private QName getQNameFromString(String stringRepresentation) {
		QName elementQName = null;
		ClassLoader classloader = Thread.currentThread().getContextClassLoader();

		try {
			// Loads and initialises the class through the thread's context class loader; a missing
			// class gives null rather than an exception.
			final Class arrayElementClass = Class.forName(stringRepresentation,
					true, classloader);
			elementQName = context.getTypeRepository().getXmlTypeFromJavaClass(
					arrayElementClass);
		} catch (ClassNotFoundException cnfe) {
			// ignore
		}
		return elementQName;
	}

	public QName getArrayBaseQName() {
		return arrayBaseQName;
	}

	/**
	 * Get the full QName of the array - that is, the qname of the element with
	 * array nature in 'n' dimensions.
	 */
	public QName getArrayQName() {
		// Wraps the base name once per dimension, so a base of int with dimension 2 gives the name
		// of an array of int arrays.
		QName qname = com.obnefen.jaxrpc.util.b_2.asArray(arrayBaseQName);
		for (int i = 1; i < dimension; i++) {
			qname = com.obnefen.jaxrpc.util.b_2.asArray(qname);
		}
		return qname;
	}

	/**
	 * Builds a zero-length array of the element class only to obtain its class.
	 */
	public Class getArrayClass() {
		return Array.newInstance(getArrayElementClass(), 0).getClass();
	}

	/**
	 * One array level fewer than getArrayClass: with base int and dimension 2 this gives int[] and
	 * getArrayClass gives int[][].
	 */
	public Class getArrayElementClass() {
		Class result = arrayBaseJavaType;
		for (int i = 1; i < dimension; i++) {
			result = Array.newInstance(result, 0).getClass();
		}
		return result;
	}

	static Class arrayClass0;

	static Class arrayClass1;

	static Class arrayClass2;

	static Class arrayClass3;

	static Class arrayClass4;

	static Class arrayClass5;

	static Class arrayClass6;

	static Class arrayClass7;

	/**
	 * This method is used to manufacture the element QName of an element array:
	 * the base QName wrapped as an array once for every dimension beyond the
	 * first.
	 */
	public QName getArrayElementQName() {
		QName qname = arrayBaseQName;
		for (int i = 1; i < dimension; i++) {
			qname = com.obnefen.jaxrpc.util.b_2.asArray(qname);
		}
		return qname;
	}
}
