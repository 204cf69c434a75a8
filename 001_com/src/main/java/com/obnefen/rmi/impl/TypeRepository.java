/*
 * Caches one descriptor per Java type, choosing its kind from the type and initializing it once,
 * all under the repository's lock.
 */
package com.obnefen.rmi.impl;

import java.rmi.Remote;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the descriptor of each Java type, building it on first use.
 */
public class TypeRepository {

	final Map descriptors = new HashMap();

	public TypeRepository() {
	}

	public synchronized k getDescriptor(Class type) {
		k desc = (k) descriptors.get(type);
		if (desc == null) {
			desc = createDescriptor(type);
			// The descriptor is stored before init runs, so a getDescriptor call for the same type
			// made during init returns this entry instead of building another.
			descriptors.put(type, desc);
			desc.init();
		}
		return desc;
	}

	k createDescriptor(Class type) {
		// Checks run in order: short and void first, then arrays by component type, with arrays of
		// objects and of arrays going to ObjectArrayHandler. Next come enum subclasses when
		// _class_enum is set, then throwables and remote interfaces. Everything else, other
		// primitives included, gets an AbstractMapping.
		if (type == Short.TYPE)
			return new ShortType(this);
		if (type == Void.TYPE)
			return new VoidType(this);
		if (type.isArray()) {
			Class elem = type.getComponentType();
			if (elem == Boolean.TYPE)
				return new BooleanArrayType(type, elem, this);
			if (elem == Byte.TYPE)
				return new ByteArrayType(type, elem, this);
			if (elem == Character.TYPE)
				return new CharArrayType(type, elem, this);
			if (elem == Short.TYPE)
				return new ShortArrayType(type, elem, this);
			if (elem == Integer.TYPE)
				return new IntArrayType(type, elem, this);
			if (elem == Long.TYPE)
				return new LongArrayHandler(type, elem, this);
			if (elem == Float.TYPE)
				return new FloatArrayHandler(type, elem, this);
			if (elem == Double.TYPE)
				return new DoubleArrayHandler(type, elem, this);
			return new ObjectArrayHandler(type, elem, this);
		}
		if (AbstractMapping._class_enum != null && AbstractMapping._class_enum.isAssignableFrom(type)
				&& type != AbstractMapping._class_enum)
			return (k) EnumMapping.get(type, this);
		if (Throwable.class.isAssignableFrom(type))
			return new ExceptionMapping(type, this);
		if (type.isInterface() && Remote.class.isAssignableFrom(type))
			return new RMIClassInfo(type, this);
		return new AbstractMapping(type, this);
	}
}
