/*
 * Makes javax.rmi.CORBA.Stub instances for a remote interface on an object reference. stubClass
 * first looks for a stub class beside the interface and otherwise builds one with BCEL. In a built
 * class, each remote method packs its arguments into an Object array and calls invoke, which hands
 * the call to a StubHandler over the stub itself. Classes are cached per interface under the class
 * lock. Built stubs serialize through writeReplace to a Ref holding the interface and stringified
 * reference, which readResolve turns back into a stub on the default ORB.
 */
package com.obnefen.rmi.impl;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.rmi.CORBA.Stub;

import org.apache.bcel.Const;
import org.apache.bcel.generic.ArrayType;
import org.apache.bcel.generic.BasicType;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.InstructionConst;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.Type;

import org.omg.CORBA.portable.ObjectImpl;

/**
 * Stubs that are CORBA objects: javax.rmi.CORBA.Stub subclasses implementing the remote
 * interface, as rmic makes them. A stub class found beside the interface (see b) is used;
 * otherwise one is generated in memory, whose methods send their calls through StubHandler. A
 * generated stub is serialized as its interface and stringified object reference.
 */
public class StubGenerator {

	/**
	 * Maps each interface to its stub class, found or built; it is read and written only inside
	 * synchronized stubClass, so each interface's class is made once.
	 */
	private static final Map stubClasses = new HashMap();

	private static final String STUB = "javax.rmi.CORBA.Stub";
	private static final ArrayType STRING_ARRAY = new ArrayType(Type.STRING, 1);
	private static final ArrayType METHOD_ARRAY = new ArrayType(new ObjectType("java.lang.reflect.Method"), 1);

	/**
	 * A stub of the interface on the object reference.
	 */
	public static Stub newStub(ObjectImpl ref, Class remoteInterface) {
		try {
			// The new stub takes over the reference's delegate, so its calls go through the same
			// delegate as ref.
			Stub stub = (Stub) stubClass(remoteInterface).newInstance();
			stub._set_delegate(ref._get_delegate());
			return stub;
		} catch (InstantiationException ex) {
			throw new IllegalStateException("cannot make stub of " + remoteInterface.getName() + ": " + ex);
		} catch (IllegalAccessException ex) {
			throw new IllegalStateException("cannot make stub of " + remoteInterface.getName() + ": " + ex);
		}
	}

	static synchronized Class stubClass(Class remoteInterface) {
		Class stubClass = (Class) stubClasses.get(remoteInterface);
		if (stubClass == null) {
			String name = b.stubClassName(remoteInterface);
			try {
				// The class is looked up without initializing it; a class of that name that is not
				// both a Stub and an implementation of the interface is ignored, and one is built
				// instead.
				stubClass = Class.forName(name, false, remoteInterface.getClassLoader());
				if (!Stub.class.isAssignableFrom(stubClass) || !remoteInterface.isAssignableFrom(stubClass))
					stubClass = null;
			} catch (ClassNotFoundException ex) {
			}
			if (stubClass == null)
				stubClass = generate(name, remoteInterface);
			stubClasses.put(remoteInterface, stubClass);
		}
		return stubClass;
	}

	/**
	 * Called by the methods of generated stubs.
	 */
	public static Object invoke(Stub self, Method method, Object[] args) throws Throwable {
		// A built class implements exactly one interface, the remote one, so index 0 is it; the
		// stub itself serves as the reference because Stub is an ObjectImpl.
		return new StubHandler(self, self.getClass().getInterfaces()[0]).invoke(self, method, args);
	}

	/**
	 * The serialized form of a generated stub.
	 */
	public static Object replace(Stub self) {
		return new Ref(self.getClass().getInterfaces()[0], self._orb().object_to_string(self));
	}

	static class Ref implements Serializable {
		final Class remoteInterface;
		final String ior;

		Ref(Class remoteInterface, String ior) {
			this.remoteInterface = remoteInterface;
			this.ior = ior;
		}

		/**
		 * Runs on deserialization in place of the Ref, so the reader gets a new stub bound to its
		 * own default ORB.
		 */
		Object readResolve() throws ObjectStreamException {
			return newStub((ObjectImpl) a.getDefault().getORB().string_to_object(ior), remoteInterface);
		}
	}

	private static Class generate(String name, Class remoteInterface) {
		List methods = new ArrayList();
		Set signatures = new HashSet();
		Method[] all = remoteInterface.getMethods();
		for (int i = 0; i < all.length; i++) {
			// Static interface methods are skipped, and a method reached through two
			// superinterfaces is kept once, keyed by name plus JVM descriptor.
			if (Modifier.isStatic(all[i].getModifiers()))
				continue;
			if (signatures.add(all[i].getName() + Type.getSignature(all[i])))
				methods.add(all[i]);
		}

		// The class is a public final subclass of javax.rmi.CORBA.Stub that implements only the
		// remote interface; its two public static fields stay empty until they are set
		// reflectively after the class is defined.
		ClassGen cg = new ClassGen(name, STUB, "<generated>", Const.ACC_PUBLIC | Const.ACC_FINAL | Const.ACC_SUPER,
				new String[] { remoteInterface.getName() });
		ConstantPoolGen cp = cg.getConstantPool();
		InstructionFactory f = new InstructionFactory(cg, cp);
		cg.addEmptyConstructor(Const.ACC_PUBLIC);
		cg.addField(new FieldGen(Const.ACC_PUBLIC | Const.ACC_STATIC, STRING_ARRAY, "_type_ids", cp).getField());
		cg.addField(new FieldGen(Const.ACC_PUBLIC | Const.ACC_STATIC, METHOD_ARRAY, "_methods", cp).getField());

		InstructionList il = new InstructionList();
		// _ids, which Stub requires, returns the repository IDs stored in _type_ids.
		il.append(f.createGetStatic(name, "_type_ids", STRING_ARRAY));
		il.append(InstructionConst.ARETURN);
		addMethod(cg, new MethodGen(Const.ACC_PUBLIC, STRING_ARRAY, Type.NO_ARGS, null, "_ids", name, il, cp));

		il = new InstructionList();
		// Java serialization picks up writeReplace, which returns replace(this), a Ref.
		il.append(InstructionConst.ALOAD_0);
		il.append(f.createInvoke(StubGenerator.class.getName(), "replace", Type.OBJECT,
				new Type[] { new ObjectType(STUB) }, Const.INVOKESTATIC));
		il.append(InstructionConst.ARETURN);
		addMethod(cg, new MethodGen(Const.ACC_PROTECTED, Type.OBJECT, Type.NO_ARGS, null, "writeReplace", name, il, cp));

		for (int i = 0; i < methods.size(); i++) {
			Method m = (Method) methods.get(i);
			Type[] params = Type.getTypes(m.getParameterTypes());
			Type ret = Type.getType(m.getReturnType());
			il = new InstructionList();
			// Builds the call invoke(this, _methods[i], new Object[] {arguments}); index i follows
			// the order of methods, which is also the order of the _methods array set further
			// down.
			il.append(InstructionConst.ALOAD_0);
			il.append(f.createGetStatic(name, "_methods", METHOD_ARRAY));
			il.append(new PUSH(cp, i));
			il.append(InstructionConst.AALOAD);
			il.append(new PUSH(cp, params.length));
			il.append(f.createNewArray(Type.OBJECT, (short) 1));
			// Local slot 0 holds this, and long and double parameters take two slots each: for
			// (int, long, String) the loads come from slots 1, 2 and 4.
			int slot = 1;
			for (int j = 0; j < params.length; j++) {
				il.append(InstructionConst.DUP);
				il.append(new PUSH(cp, j));
				il.append(InstructionFactory.createLoad(params[j], slot));
				// Primitive arguments are boxed with the wrapper's valueOf before they are stored
				// in the array.
				if (params[j] instanceof BasicType) {
					String wrapper = wrapper(m.getParameterTypes()[j]);
					il.append(f.createInvoke(wrapper, "valueOf", new ObjectType(wrapper), new Type[] { params[j] },
							Const.INVOKESTATIC));
				}
				il.append(InstructionConst.AASTORE);
				slot += params[j].getSize();
			}
			il.append(f.createInvoke(StubGenerator.class.getName(), "invoke", Type.OBJECT,
					new Type[] { new ObjectType(STUB), new ObjectType("java.lang.reflect.Method"), new ArrayType(Type.OBJECT, 1) },
					Const.INVOKESTATIC));
			// The Object returned by invoke is dropped for void and unboxed for primitives: an int
			// method casts to Integer and calls intValue. For other reference types it is cast,
			// and for Object it is returned as it is.
			if (ret == Type.VOID) {
				il.append(InstructionConst.POP);
			} else if (ret instanceof BasicType) {
				String wrapper = wrapper(m.getReturnType());
				il.append(f.createCheckCast(new ObjectType(wrapper)));
				il.append(f.createInvoke(wrapper, m.getReturnType().getName() + "Value", ret, Type.NO_ARGS,
						Const.INVOKEVIRTUAL));
			} else if (ret != Type.OBJECT) {
				il.append(f.createCheckCast((ReferenceType) ret));
			}
			il.append(InstructionFactory.createReturn(ret));
			MethodGen mg = new MethodGen(Const.ACC_PUBLIC, ret, params, null, m.getName(), name, il, cp);
			// The throws clause is copied so that each stub method declares what the interface
			// method declares.
			Class[] exceptions = m.getExceptionTypes();
			for (int j = 0; j < exceptions.length; j++)
				mg.addException(exceptions[j].getName());
			addMethod(cg, mg);
		}

		byte[] bytes = cg.getJavaClass().getBytes();
		// A fresh loader whose parent is the interface's loader defines the class, so it can see
		// the interface and its argument types.
		Class stubClass = new Loader(remoteInterface.getClassLoader()).define(name, bytes);
		try {
			// Stores the interface's repository IDs and the method list in the static fields; any
			// failure here is raised as IllegalStateException and no class is returned or cached.
			jb descriptor = (jb) a.getDefault().getTypeRepository().getDescriptor(remoteInterface);
			stubClass.getField("_type_ids").set(null, descriptor.getRepositoryIDs());
			stubClass.getField("_methods").set(null, methods.toArray(new Method[methods.size()]));
		} catch (Exception ex) {
			throw new IllegalStateException("cannot make stub of " + remoteInterface.getName() + ": " + ex);
		}
		return stubClass;
	}

	private static void addMethod(ClassGen cg, MethodGen mg) {
		// Max stack and locals must be set before getMethod builds the method; the instruction
		// list is disposed afterwards because each method gets a list of its own.
		mg.setMaxStack();
		mg.setMaxLocals();
		cg.addMethod(mg.getMethod());
		mg.getInstructionList().dispose();
	}

	/**
	 * Gives the wrapper class name of a primitive: Integer and Character are irregular, and the
	 * rest capitalize the first letter, so double gives java.lang.Double.
	 */
	private static String wrapper(Class primitive) {
		if (primitive == Integer.TYPE)
			return "java.lang.Integer";
		if (primitive == Character.TYPE)
			return "java.lang.Character";
		String name = primitive.getName();
		return "java.lang." + Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	/**
	 * Defines a stub beside the classes of its interface; this layer's own classes come from
	 * the loader of this class.
	 */
	static class Loader extends ClassLoader {
		Loader(ClassLoader parent) {
			super(parent);
		}

		protected Class findClass(String name) throws ClassNotFoundException {
			// Reached only after the parent fails to find a class; the built code refers to
			// StubGenerator and javax.rmi.CORBA.Stub, which the interface's loader may not see.
			return StubGenerator.class.getClassLoader().loadClass(name);
		}

		Class define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}
}
