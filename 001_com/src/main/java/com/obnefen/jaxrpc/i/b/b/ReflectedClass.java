/*
 * Adapts a java.lang.Class to the a_2 type so generators can read it. Fields, interfaces, public
 * methods and modifiers are computed by reflection on each call, and new wrapper objects are built
 * every time, so changes made to them do not persist. Only the default value and the XML type can
 * be set; the other setters throw UnsupportedOperationException.
 */
package com.obnefen.jaxrpc.i.b.b;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaPackage;
import com.obnefen.jaxrpc.i.b.JavaMethod;
import com.obnefen.jaxrpc.i.b.Modifier;
import com.obnefen.jaxrpc.i.b.JavaField;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class ReflectedClass extends ReflectedBase implements a_2 {
	private String defaultValue;
	private QName xmlType;

	public ReflectedClass(Class class1) {
		super(class1);
	}

	public void addField(JavaField p) {
		throw new UnsupportedOperationException("");
	}

	public List getFields() {
		// getDeclaredFields includes non-public fields but not inherited ones; each one is wrapped
		// in a ReflectedField.
		Field[] fields = _class.getDeclaredFields();

		List results = new ArrayList();
		for (int i = 0; i < fields.length; i++) {
			results.add(new ReflectedField(fields[i]));
		}

		return results;
	}

	public void setPackage(JavaPackage i) {
		throw new UnsupportedOperationException("");
	}

	public JavaPackage getPackage() {
		// The package is the class name up to its last dot, so com.x.Foo gives com.x.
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
		// For an interface, getInterfaces returns the interfaces it extends, so this list models
		// extension rather than a superclass.
		Class[] interfaces = _class.getInterfaces();

		List results = new ArrayList();
		for (int i = 0; i < interfaces.length; i++) {
			results.add(new ReflectedClass(interfaces[i]));
		}

		return results;
	}

	public void setMethods(List list) {
		throw new UnsupportedOperationException("");
	}

	public void addMethod(JavaMethod l) {
		throw new UnsupportedOperationException("");
	}

	public List getMethods() {
		// Constructors are listed before methods, the reverse of ReflectedSuperclass. getMethods
		// returns public members, inherited ones included. Each call builds new ReflectedMethod
		// objects, so a body set on one result is not seen on the next.
		Method[] methods = _class.getMethods();
		Constructor[] constructors = _class.getConstructors();

		List results = new ArrayList();
		for (int i = 0; i < constructors.length; i++) {
			results.add(new ReflectedMethod(constructors[i]));
		}

		for (int i = 0; i < methods.length; i++) {
			results.add(new ReflectedMethod(methods[i]));
		}

		return results;
	}

	public void setModifier(Modifier m) {
		throw new UnsupportedOperationException("");
	}

	public Modifier getModifier() {
		return new ReflectedModifier(_class.getModifiers());
	}

	public String asFullyQualifiedName() {
		// getPackage() is evaluated up to three times, creating a new package object each time.
		if (getPackage() != null && getPackage().validate()) {
			return getPackage().getName() + "." + getName();
		} else {
			return getName();
		}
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

	public void setName(String name) {
		throw new UnsupportedOperationException("");
	}

	public String asFileSystemPath() {
		// Joins the package's directory form, the platform separator and the simple name, so the
		// result ends in Foo.java under that directory.
		StringBuffer buf = new StringBuffer();
		buf.append(getPackage().asDirStructure());
		buf.append(File.separator);
		buf.append(getName());
		buf.append(".java");

		return buf.toString();
	}

}
