/*
 * Wraps a java.lang.Class as a read-only ClassType used for parameter, return, field and exception
 * types. The package, methods, superclass and modifiers are read by reflection on each call. Only
 * the default value and the XML type can be set; the other setters throw.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaPackage;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.b.Modifier;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class ReflectedSuperclass extends ReflectedBase implements ClassType {
	private QName xmlType;
	private String defaultValue;

	public ReflectedSuperclass(Class class1) {
		super(class1);
	}

	public void setPackage(JavaPackage i) {
		throw new UnsupportedOperationException("");
	}

	public JavaPackage getPackage() {
		// Everything before the last dot of the class name, so java.lang.String gives java.lang.
		int index = _class.getName().lastIndexOf(".");
		return cFactory.createPackage(_class.getName().substring(0, index));
	}

	public void setExtends(List list) {
		throw new UnsupportedOperationException("");
	}

	public void addExtend(ClassType e) {
		throw new UnsupportedOperationException("");
	}

	public List getExtends() {
		// The list always holds exactly one element. For Object, an interface or a primitive,
		// getSuperclass returns null, so that element wraps null and its validate() returns false.
		Class _superclass = _class.getSuperclass();

		List results = new ArrayList();
		results.add(new ReflectedSuperclass(_superclass));

		return results;
	}

	public void setMethods(List list) {
		throw new UnsupportedOperationException("");
	}

	public void addMethod(JavaMethod l) {
		throw new UnsupportedOperationException("");
	}

	public List getMethods() {
		// Unlike ReflectedClass, methods are listed before constructors here.
		Method[] methods = _class.getMethods();
		Constructor[] constructors = _class.getConstructors();

		List results = new ArrayList();
		for (int i = 0; i < methods.length; i++) {
			results.add(new ReflectedMethod(methods[i]));
		}

		for (int i = 0; i < constructors.length; i++) {
			results.add(new ReflectedMethod(constructors[i]));
		}

		return results;
	}

	public void setModifier(Modifier m) {
		throw new UnsupportedOperationException("");
	}

	public Modifier getModifier() {
		return new ReflectedModifier(_class.getModifiers());
	}

	/**
	 * Uses Class.getName(), so a nested class appears as Outer$Inner and an array in its JVM form,
	 * such as [Ljava.lang.String;.
	 */
	public String asFullyQualifiedName() {
		return _class.getName();
	}

	public void setDefaultValue(String string) {
		defaultValue = string;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setXmlType(QName name) {
		xmlType = name;
	}

	public QName getXmlType() {
		return xmlType;
	}

	public Class getClassType() {
		return _class;
	}

	public String asFileSystemPath() {
		StringBuffer buf = new StringBuffer();
		buf.append(getPackage().asDirStructure());
		buf.append(File.separator);
		buf.append(getName());
		buf.append(".java");

		return buf.toString();
	}

}
