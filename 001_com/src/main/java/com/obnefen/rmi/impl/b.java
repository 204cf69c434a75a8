/*
 * Generates a Java source file for each remote interface handed in, holding a stub class that
 * extends javax.rmi.CORBA.Stub. generateStubs filters and deduplicates the input and opens one
 * file per stub. writeStub emits the class header, _type_ids, _ids and one method per non-static
 * interface method. writeMethod emits the request and reply loop, using writeExpr and readExpr for
 * each argument and result. Operation names and repository ids come from a jb descriptor, and the
 * encodings follow the same type order as jb.writeValue and jb.readValue, so generated stubs match
 * the servant side.
 */
package com.obnefen.rmi.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.Externalizable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Writes the Java sources of RMI-over-IIOP stubs (_Name_Stub classes extending
 * javax.rmi.CORBA.Stub) for remote interfaces, with the operation names and marshalling of
 * this layer.
 */
public class b {

	/**
	 * Writes a stub source for each remote interface into dir and returns their paths
	 * relative to dir.
	 */
	public static Collection generateStubs(File dir, Collection interfaces) throws IOException {
		// Descriptors here come from a repository made for this call only.
		TypeRepository repository = new TypeRepository();
		Collection files = new ArrayList();
		for (Iterator it = interfaces.iterator(); it.hasNext();) {
			Class iface = (Class) it.next();
			// Null entries, classes, and interfaces that do not extend Remote are skipped silently
			// and add no path to the result.
			if (iface == null || !iface.isInterface() || !Remote.class.isAssignableFrom(iface))
				continue;
			String path = stubClassName(iface).replace('.', File.separatorChar) + ".java";
			// Two interfaces can map to one stub path: a.B$C and a.B_C both give a/_B_C_Stub.java.
			// Only the first one seen is written.
			if (files.contains(path))
				continue;
			File file = new File(dir, path);
			// Creates the package directories; a file already at the path is overwritten by
			// FileWriter.
			file.getParentFile().mkdirs();
			PrintWriter out = new PrintWriter(new FileWriter(file));
			// The writer is closed even when writing fails. The path is recorded only after a
			// successful write, because an exception from writeStub skips files.add.
			try {
				// The cast requires the repository to hand out a jb for a remote interface; any
				// other descriptor fails here with ClassCastException.
				writeStub(out, iface, (jb) repository.getDescriptor(iface));
			} finally {
				out.close();
			}
			files.add(path);
		}
		return files;
	}

	/** The stub of a.b.C is a.b._C_Stub. */
	static String stubClassName(Class iface) {
		// Only the simple name changes: com.x.Foo$Bar becomes com.x._Foo_Bar_Stub, and Foo in the
		// default package becomes _Foo_Stub.
		String name = iface.getName();
		int dot = name.lastIndexOf('.');
		String pkg = dot < 0 ? "" : name.substring(0, dot + 1);
		return pkg + "_" + name.substring(dot + 1).replace('$', '_') + "_Stub";
	}

	private static String typeName(Class type) {
		// Gives the name as Java source spells it: int[][] for a two-dimensional int array, and
		// a.B.C for the nested class a.B$C.
		if (type.isArray())
			return typeName(type.getComponentType()) + "[]";
		return type.getName().replace('$', '.');
	}

	private static void writeStub(PrintWriter out, Class iface, jb descriptor) {
		String full = stubClassName(iface);
		int dot = full.lastIndexOf('.');
		// A stub in the default package, where dot is -1, gets no package line.
		if (dot > 0)
			out.println("package " + full.substring(0, dot) + ";");
		out.println();
		out.println("/** RMI-over-IIOP stub of " + iface.getName() + ". */");
		out.println("public class " + full.substring(dot + 1) + " extends javax.rmi.CORBA.Stub implements " + typeName(iface) + " {");
		String[] ids = descriptor.getRepositoryIDs();
		out.print("    private static final String[] _type_ids = {");
		for (int i = 0; i < ids.length; i++)
			out.print((i == 0 ? " \"" : ", \"") + ids[i] + "\"");
		out.println(" };");
		out.println();
		out.println("    public String[] _ids() {");
		// The clone keeps callers from changing the shared static array.
		out.println("        return (String[]) _type_ids.clone();");
		out.println("    }");

		Method[] methods = iface.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			// Static interface methods get no stub method. Every other method, inherited ones
			// included, must have an IDL name in the descriptor, or getIDLName throws
			// BAD_OPERATION.
			if (Modifier.isStatic(m.getModifiers()))
				continue;
			writeMethod(out, m, descriptor.getIDLName(m));
		}
		out.println("}");
	}

	private static void writeMethod(PrintWriter out, Method m, String operation) {
		Class[] params = m.getParameterTypes();
		Class[] exceptions = m.getExceptionTypes();
		Class ret = m.getReturnType();
		out.println();
		out.print("    public " + typeName(ret) + " " + m.getName() + "(");
		for (int i = 0; i < params.length; i++)
			out.print((i == 0 ? "" : ", ") + typeName(params[i]) + " arg" + i);
		out.print(")");
		for (int i = 0; i < exceptions.length; i++)
			out.print((i == 0 ? " throws " : ", ") + typeName(exceptions[i]));
		out.println(" {");
		// The loop exists for RemarshalException: the generated code then continues and sends the
		// whole request again.
		out.println("        while (true) {");
		// in is declared outside the try so the finally can release the reply; it is still null
		// when _request or _invoke throws.
		out.println("            org.omg.CORBA_2_3.portable.InputStream in = null;");
		out.println("            try {");
		out.println("                org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) _request(\"" + operation + "\", true);");
		for (int i = 0; i < params.length; i++)
			out.println("                " + writeExpr(params[i], "arg" + i) + ";");
		out.println("                in = (org.omg.CORBA_2_3.portable.InputStream) _invoke(out);");
		if (ret != Void.TYPE)
			out.println("                return " + readExpr(ret) + ";");
		else
			out.println("                return;");
		out.println("            } catch (org.omg.CORBA.portable.ApplicationException ex) {");
		out.println("                org.omg.CORBA_2_3.portable.InputStream ein = (org.omg.CORBA_2_3.portable.InputStream) ex.getInputStream();");
		// The reply body is the exception's repository id, which is skipped, then the exception as
		// a value; this is the layout jb.writeException produces.
		out.println("                ein.read_string();");
		out.println("                Throwable thrown = (Throwable) ein.read_value();");
		// Declared exceptions are tested in declaration order, then unchecked ones. Anything else
		// becomes an UnexpectedException carrying the reply's id.
		for (int i = 0; i < exceptions.length; i++)
			out.println("                if (thrown instanceof " + typeName(exceptions[i]) + ") throw (" + typeName(exceptions[i]) + ") thrown;");
		out.println("                if (thrown instanceof RuntimeException) throw (RuntimeException) thrown;");
		out.println("                if (thrown instanceof Error) throw (Error) thrown;");
		out.println("                throw new java.rmi.UnexpectedException(ex.getId());");
		out.println("            } catch (org.omg.CORBA.portable.RemarshalException ex) {");
		out.println("                continue;");
		out.println("            } catch (org.omg.CORBA.SystemException ex) {");
		// Other CORBA system exceptions are turned into their RMI counterparts by
		// Util.mapSystemException.
		out.println("                throw javax.rmi.CORBA.Util.mapSystemException(ex);");
		out.println("            } finally {");
		out.println("                _releaseReply(in);");
		out.println("            }");
		out.println("        }");
		out.println("    }");
	}

	/** The statement writing value of the declared type to the stream "out". */
	private static String writeExpr(Class type, String value) {
		// Primitives follow the IDL mapping: char as wchar, int as long, long as longlong. The
		// last case covers double.
		if (type.isPrimitive()) {
			if (type == Boolean.TYPE) return "out.write_boolean(" + value + ")";
			if (type == Character.TYPE) return "out.write_wchar(" + value + ")";
			if (type == Byte.TYPE) return "out.write_octet(" + value + ")";
			if (type == Short.TYPE) return "out.write_short(" + value + ")";
			if (type == Integer.TYPE) return "out.write_long(" + value + ")";
			if (type == Long.TYPE) return "out.write_longlong(" + value + ")";
			if (type == Float.TYPE) return "out.write_float(" + value + ")";
			return "out.write_double(" + value + ")";
		}
		// The order of tests matters. A CORBA object type that is also Remote is written as a
		// plain object reference, and a Remote interface is caught before the general interface
		// case. Only concrete classes reach write_value, together with their declared class.
		if (org.omg.CORBA.Object.class.isAssignableFrom(type))
			return "out.write_Object(" + value + ")";
		if (Remote.class.isAssignableFrom(type) && type.isInterface())
			return "javax.rmi.CORBA.Util.writeRemoteObject(out, " + value + ")";
		if (type == Object.class || type == Serializable.class || type == Externalizable.class)
			return "javax.rmi.CORBA.Util.writeAny(out, " + value + ")";
		if (type.isInterface())
			return "javax.rmi.CORBA.Util.writeAbstractObject(out, " + value + ")";
		return "out.write_value((java.io.Serializable) " + value + ", " + typeName(type) + ".class)";
	}

	/** The expression reading a value of the declared type from the stream "in". */
	private static String readExpr(Class type) {
		// Uses the same order of tests as writeExpr, so what one writes the other reads. Each
		// non-primitive result is cast to the declared type in the generated source.
		if (type.isPrimitive()) {
			if (type == Boolean.TYPE) return "in.read_boolean()";
			if (type == Character.TYPE) return "in.read_wchar()";
			if (type == Byte.TYPE) return "in.read_octet()";
			if (type == Short.TYPE) return "in.read_short()";
			if (type == Integer.TYPE) return "in.read_long()";
			if (type == Long.TYPE) return "in.read_longlong()";
			if (type == Float.TYPE) return "in.read_float()";
			return "in.read_double()";
		}
		String t = typeName(type);
		if (org.omg.CORBA.Object.class.isAssignableFrom(type))
			return "(" + t + ") in.read_Object()";
		if (Remote.class.isAssignableFrom(type) && type.isInterface())
			return "(" + t + ") javax.rmi.PortableRemoteObject.narrow(in.read_Object(), " + t + ".class)";
		if (type == Object.class || type == Serializable.class || type == Externalizable.class)
			return "(" + t + ") javax.rmi.CORBA.Util.readAny(in)";
		if (type.isInterface())
			return "(" + t + ") in.read_abstract_interface()";
		return "(" + t + ") in.read_value(" + t + ".class)";
	}
}
