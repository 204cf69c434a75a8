/*
 * Describes one remote interface for both ends of a call. The IDL operation names are built once,
 * lazily, into two maps: IDL name to Method for the servant's lookup, and Method to IDL name for
 * stub generation. The names follow getter and setter attribute rules, overload mangling and
 * keyword escaping. The static writeValue and readValue choose the encoding from the declared Java
 * type in a fixed order that the generated stubs repeat. readArguments, writeArguments,
 * writeException and readException apply them to whole argument lists and exception replies.
 */
package com.obnefen.rmi.impl;

import java.io.Externalizable;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Util;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Descriptor of a remote interface: its repository ids, the IDL names of its operations as the
 * Java-to-IDL mapping gives them (attributes _get_x/_set_x, overloaded names mangled with their
 * parameter types) and how arguments, results and exceptions travel.
 */
public class jb extends k {

	/**
	 * Compared against the lower-cased name, so Module and MODULE are escaped as well as module.
	 */
	private static final Set IDL_KEYWORDS = new HashSet(Arrays.asList(new String[] {
		"abstract", "any", "attribute", "boolean", "case", "char", "component", "const",
		"consumes", "context", "custom", "default", "double", "emits", "enum", "eventtype",
		"exception", "factory", "false", "finder", "fixed", "float", "getraises", "home",
		"import", "in", "inout", "interface", "local", "long", "manages", "module",
		"multiple", "native", "object", "octet", "oneway", "out", "primarykey", "private",
		"provides", "public", "publishes", "raises", "readonly", "sequence", "setraises",
		"short", "string", "struct", "supports", "switch", "true", "truncatable", "typedef",
		"typeid", "typeprefix", "union", "unsigned", "uses", "valuebase", "valuetype", "void",
		"wchar", "wstring" }));

	/** IDL name -> Method */
	private Map operations;
	/** Method -> IDL name */
	private Map names;
	/**
	 * Built on the first call of getRepositoryIDs and kept.
	 */
	private String[] repositoryIDs;

	jb(Class javaClass, TypeRepository repository) {
		super(javaClass, repository);
	}

	/**
	 * Operation names are computed here, once, after the base initialisation.
	 */
	public void init() {
		super.init();
		initOperations();
	}

	public String getRepositoryID() {
		return "RMI:" + getJavaClass().getName() + ":0000000000000000";
	}

	/**
	 * The ids of this interface and of all remote interfaces it extends, most derived first.
	 */
	public synchronized String[] getRepositoryIDs() {
		if (repositoryIDs == null) {
			List ids = new ArrayList();
			collectIds(getJavaClass(), ids);
			repositoryIDs = (String[]) ids.toArray(new String[ids.size()]);
		}
		return repositoryIDs;
	}

	private void collectIds(Class type, List ids) {
		// Recursion stops at Remote itself and at interfaces that do not extend it, and a diamond
		// adds each id once. For C extends A, B, with both extending Remote, the result is C, A, B
		// in depth-first order.
		if (type == Remote.class || !Remote.class.isAssignableFrom(type))
			return;
		String id = getTypeRepository().getDescriptor(type).getRepositoryID();
		if (!ids.contains(id))
			ids.add(id);
		Class[] supers = type.getInterfaces();
		for (int i = 0; i < supers.length; i++)
			collectIds(supers[i], ids);
	}

	// ------------------------------------------------------------------ operation names

	private synchronized void initOperations() {
		// operations doubles as the built flag; the method is synchronized so two first lookups do
		// not both fill the maps.
		if (operations != null)
			return;
		operations = new HashMap();
		names = new HashMap();
		Method[] methods = getJavaClass().getMethods();
		Map byName = new HashMap();
		// The first pass groups the methods by name, leaving out Object's and static ones, to
		// learn which names are overloaded.
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getDeclaringClass() == Object.class || Modifier.isStatic(methods[i].getModifiers()))
				continue;
			List same = (List) byName.get(methods[i].getName());
			if (same == null) {
				same = new ArrayList();
				byName.put(methods[i].getName(), same);
			}
			same.add(methods[i]);
		}
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			List same = (List) byName.get(m.getName());
			// Methods whose name was never grouped are skipped.
			if (same == null)
				continue;
			String name = attributeName(m, byName);
			if (name == null) {
				name = escape(m.getName());
				// An overloaded name gets its parameter types appended, so foo(int) and
				// foo(String) become foo__long and foo__CORBA_WStringValue.
				if (same.size() > 1)
					name = name + mangledParameters(m);
			}
			// Both maps are written together, so getMethod and getIDLName stay inverse to each
			// other.
			operations.put(name, m);
			names.put(m, name);
		}
	}

	/**
	 * _get_x for a getter (getX or isX for booleans) and _set_x for the setter that goes with
	 * it; null for other methods.
	 */
	private static String attributeName(Method m, Map byName) {
		String n = m.getName();
		Class[] params = m.getParameterTypes();
		String property = null;
		boolean getter = false;
		// A getter has no parameters and a result. isX counts only with a primitive boolean
		// result, so isOpen() returning Boolean is a plain operation.
		if (params.length == 0 && m.getReturnType() != Void.TYPE) {
			if (n.startsWith("get") && n.length() > 3)
				property = n.substring(3);
			else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == Boolean.TYPE)
				property = n.substring(2);
			getter = property != null;
		} else if (params.length == 1 && m.getReturnType() == Void.TYPE && n.startsWith("set") && n.length() > 3) {
			property = n.substring(3);
			// a setter is an attribute only with its getter
			List getters = (List) byName.get("get" + property);
			if (getters == null)
				getters = (List) byName.get("is" + property);
			boolean found = false;
			if (getters != null)
				for (Iterator it = getters.iterator(); it.hasNext();) {
					Method g = (Method) it.next();
					if (g.getParameterTypes().length == 0 && g.getReturnType() == params[0])
						found = true;
				}
			if (!found)
				property = null;
		}
		// An overloaded getter or setter name falls back to the plain or mangled operation name.
		if (property == null || ((List) byName.get(n)).size() > 1)
			return null;
		// keeps an all-capital start (URL stays URL), else lower-cases the first letter
		if (!(property.length() > 1 && Character.isUpperCase(property.charAt(0)) && Character.isUpperCase(property.charAt(1))))
			property = Character.toLowerCase(property.charAt(0)) + property.substring(1);
		// getName gives _get_name, and a one-letter property as in getX gives _get_x.
		return (getter ? "_get_" : "_set_") + escape(property);
	}

	private static String escape(String name) {
		// A leading underscore gets a J prefix, then a keyword gets an underscore prefix: _foo
		// becomes J_foo, module becomes _module and Object becomes _Object.
		if (name.startsWith("_"))
			name = "J" + name;
		if (IDL_KEYWORDS.contains(name.toLowerCase()))
			name = "_" + name;
		return name;
	}

	private static String mangledParameters(Method m) {
		Class[] params = m.getParameterTypes();
		// A parameterless overload gets a bare __, so foo() and foo(int) become foo__ and
		// foo__long.
		if (params.length == 0)
			return "__";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < params.length; i++)
			sb.append("__").append(idlTypeName(params[i]));
		return sb.toString();
	}

	static String idlTypeName(Class type) {
		if (type.isPrimitive()) {
			if (type == Boolean.TYPE) return "boolean";
			if (type == Character.TYPE) return "wchar";
			if (type == Byte.TYPE) return "octet";
			if (type == Short.TYPE) return "short";
			if (type == Integer.TYPE) return "long";
			if (type == Long.TYPE) return "long_long";
			if (type == Float.TYPE) return "float";
			if (type == Double.TYPE) return "double";
			// Among primitives only void reaches this case.
			return "void";
		}
		if (type.isArray()) {
			int dims = 0;
			Class elem = type;
			while (elem.isArray()) {
				dims++;
				elem = elem.getComponentType();
			}
			// The name is the element's package with dots as underscores, then the dimension
			// count, then the simple name. String[][] gives
			// org_omg_boxedRMI_java_lang_seq2_String, and int[] gives org_omg_boxedRMI_seq1_long.
			return "org_omg_boxedRMI_" + (elem.isPrimitive() ? "" : elem.getName().substring(0, Math.max(0, elem.getName().lastIndexOf('.'))).replace('.', '_') + "_")
				+ "seq" + dims + "_" + idlSimpleName(elem);
		}
		if (type == String.class)
			return "CORBA_WStringValue";
		if (type == Class.class)
			return "javax_rmi_CORBA_ClassDesc";
		if (type == org.omg.CORBA.Object.class)
			return "Object";
		// Any other class is its full name with dots and $ replaced by underscores, so a.B$C gives
		// a_B_C.
		return type.getName().replace('.', '_').replace('$', '_');
	}

	private static String idlSimpleName(Class elem) {
		if (elem.isPrimitive())
			return idlTypeName(elem);
		String n = elem.getName();
		return n.substring(n.lastIndexOf('.') + 1).replace('$', '_');
	}

	/**
	 * The method an IDL operation name stands for, or null.
	 */
	public Method getMethod(String operation) {
		initOperations();
		return (Method) operations.get(operation);
	}

	public String getIDLName(Method m) {
		initOperations();
		String name = (String) names.get(m);
		// A Method of another class, or one skipped while the maps were built, has no name here.
		if (name == null)
			throw new BAD_OPERATION("not a method of " + getJavaClass().getName() + ": " + m);
		return name;
	}

	// ------------------------------------------------------------------ marshalling

	/**
	 * Writes a value of the declared Java type as RMI-IIOP maps it.
	 */
	static void writeValue(OutputStream out, Class type, Object value) {
		// Primitive values must arrive boxed in their own wrapper class. Any other object fails
		// the cast, and null fails with NullPointerException.
		if (type.isPrimitive()) {
			if (type == Boolean.TYPE) out.write_boolean(((Boolean) value).booleanValue());
			else if (type == Character.TYPE) out.write_wchar(((Character) value).charValue());
			else if (type == Byte.TYPE) out.write_octet(((Byte) value).byteValue());
			else if (type == Short.TYPE) out.write_short(((Short) value).shortValue());
			else if (type == Integer.TYPE) out.write_long(((Integer) value).intValue());
			else if (type == Long.TYPE) out.write_longlong(((Long) value).longValue());
			else if (type == Float.TYPE) out.write_float(((Float) value).floatValue());
			else if (type == Double.TYPE) out.write_double(((Double) value).doubleValue());
			return;
		}
		// Uses the same order of tests as b.writeExpr: CORBA object types first, then Remote
		// interfaces, then the any types, then other interfaces as abstract interfaces. Concrete
		// classes are written as values of their declared class.
		if (org.omg.CORBA.Object.class.isAssignableFrom(type)) {
			out.write_Object((org.omg.CORBA.Object) value);
		} else if (Remote.class.isAssignableFrom(type) && type.isInterface()) {
			Util.writeRemoteObject(out, value);
		} else if (type == Object.class || type == Serializable.class || type == Externalizable.class) {
			Util.writeAny(out, value);
		} else if (type.isInterface()) {
			Util.writeAbstractObject(out, value);
		} else {
			((org.omg.CORBA_2_3.portable.OutputStream) out).write_value((Serializable) value, type);
		}
	}

	/**
	 * Reads a value of the declared Java type; primitives come back boxed.
	 */
	static Object readValue(InputStream in, Class type) {
		if (type.isPrimitive()) {
			if (type == Boolean.TYPE) return Boolean.valueOf(in.read_boolean());
			if (type == Character.TYPE) return new Character(in.read_wchar());
			if (type == Byte.TYPE) return new Byte(in.read_octet());
			if (type == Short.TYPE) return new Short(in.read_short());
			if (type == Integer.TYPE) return new Integer(in.read_long());
			if (type == Long.TYPE) return new Long(in.read_longlong());
			if (type == Float.TYPE) return new Float(in.read_float());
			if (type == Double.TYPE) return new Double(in.read_double());
			// Only void reaches this return.
			return null;
		}
		if (org.omg.CORBA.Object.class.isAssignableFrom(type)) {
			return in.read_Object();
		} else if (Remote.class.isAssignableFrom(type) && type.isInterface()) {
			org.omg.CORBA.Object ref = in.read_Object();
			// A null reference stays null; otherwise the stub is narrowed to the declared
			// interface.
			return ref == null ? null : PortableRemoteObject.narrow(ref, type);
		} else if (type == Object.class || type == Serializable.class || type == Externalizable.class) {
			return Util.readAny(in);
		} else if (type.isInterface()) {
			Object value = ((org.omg.CORBA_2_3.portable.InputStream) in).read_abstract_interface();
			// An abstract interface arrives either as an object reference, which is narrowed to
			// the type, or as a value, which is returned unchanged.
			if (value instanceof org.omg.CORBA.Object)
				return PortableRemoteObject.narrow(value, type);
			return value;
		} else {
			return ((org.omg.CORBA_2_3.portable.InputStream) in).read_value(type);
		}
	}

	Object[] readArguments(Method m, InputStream in) {
		Class[] types = m.getParameterTypes();
		Object[] args = new Object[types.length];
		// Arguments are read in declaration order, the order in which writeArguments and the
		// generated stubs write them.
		for (int i = 0; i < types.length; i++)
			args[i] = readValue(in, types[i]);
		return args;
	}

	void writeArguments(Method m, OutputStream out, Object[] args) {
		Class[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++)
			writeValue(out, types[i], args[i]);
	}

	/**
	 * The declared exception the thrown one is an instance of, or null; RemoteExceptions are
	 * never user exceptions.
	 */
	static Class declaredException(Method m, Throwable ex) {
		// These three kinds are excluded before the declared list is searched, so a method
		// declaring RemoteException or an unchecked exception never sends it as a user exception.
		if (ex instanceof RemoteException || ex instanceof RuntimeException || ex instanceof Error)
			return null;
		Class[] declared = m.getExceptionTypes();
		// The first declared type the exception is an instance of wins. With both IOException and
		// FileNotFoundException declared, a FileNotFoundException matches whichever is listed
		// first.
		for (int i = 0; i < declared.length; i++)
			if (declared[i].isInstance(ex))
				return declared[i];
		return null;
	}

	/**
	 * Writes a user exception reply body: the exception's repository id, then the exception as
	 * a value.
	 */
	void writeException(OutputStream out, Throwable ex) {
		// The descriptor of the exception's class must be an ExceptionMapping, or the cast throws
		// ClassCastException.
		ExceptionMapping mapping = (ExceptionMapping) getTypeRepository().getDescriptor(ex.getClass());
		out.write_string(mapping.getExceptionRepositoryID());
		((org.omg.CORBA_2_3.portable.OutputStream) out).write_value(ex);
	}

	/**
	 * Reads a user exception reply body written by writeException.
	 */
	static Throwable readException(InputStream in) {
		// The repository id is discarded; the exception's class comes from the value itself.
		in.read_string();
		return (Throwable) ((org.omg.CORBA_2_3.portable.InputStream) in).read_value();
	}
}
