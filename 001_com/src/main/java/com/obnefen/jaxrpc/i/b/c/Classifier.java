/*
 * Base for the class and interface models: keeps a package, superclass list, methods, modifier,
 * default value and XML type. It derives the qualified name, a loaded Class and a source file path
 * from the name and the package. asFullyQualifiedName feeds getClassType and also the extends and
 * implements lists that subclasses render.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.ClassType;
import com.obnefen.jaxrpc.i.b.cFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class Classifier extends Entity implements ClassType {

	public Classifier(String name, QName xmlType) {
		super(name);
		setXmlType(xmlType);
	}

	public Classifier(String name, com.obnefen.jaxrpc.i.b.JavaPackage _package, QName xmlType) {
		this(name, xmlType);
		setPackage(_package);
	}

	public Classifier(String name, com.obnefen.jaxrpc.i.b.JavaPackage _package, String defaultValue, QName xmlType) {
		this(name, xmlType);
		setPackage(_package);
		setDefaultValue(defaultValue);
	}

	public void setPackage(com.obnefen.jaxrpc.i.b.JavaPackage _package) {
		this._package = _package;
	}

	public com.obnefen.jaxrpc.i.b.JavaPackage getPackage() {
		return this._package;
	}

	public String asFullyQualifiedName() {
		// Without a package, or with one that fails validation, the bare name is returned; package
		// com.acme with name Foo gives com.acme.Foo.
		if (getPackage() == null || getPackage().validate() == false)
			return getName();

		return new StringBuffer(String.valueOf(getPackage().getName())).append(".")
				.append(getName()).toString();
	}

	public void setExtends(List _extends) {
		this._extends = _extends;
	}

	public void addExtend(ClassType _add) {
		this._extends.add(_add);
	}

	public List getExtends() {
		return _extends;
	}

	public void setMethods(List methods) {
		this.methods = methods;
	}

	public void addMethod(com.obnefen.jaxrpc.i.b.JavaMethod method) {
		methods.add(method);
	}

	public List getMethods() {
		return methods;
	}

	public void setModifier(com.obnefen.jaxrpc.i.b.Modifier modifier) {
		this.modifier = modifier;
	}

	public com.obnefen.jaxrpc.i.b.Modifier getModifier() {
		return modifier;
	}

	public String getName() {
		return super.getName();
	}

	protected com.obnefen.jaxrpc.i.b.JavaPackage _package;

	protected List _extends = new ArrayList();

	protected List methods = new ArrayList();

	/**
	 * Every classifier starts with a public modifier until setModifier replaces it.
	 */
	protected com.obnefen.jaxrpc.i.b.Modifier modifier = cFactory.createModifier("public");

	/**
	 * This is Java source text, the word null written as an initializer, not a Java null.
	 */
	protected String defaultValue = "null";

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	protected QName xmlType;

	public QName getXmlType() {
		return this.xmlType;
	}

	public void setXmlType(QName xmlType) {
		this.xmlType = xmlType;
	}
	
	private Class clazz = null;

	public Class getClassType() {
		if (clazz == null) {
			try {
				ClassLoader contextClassLoader = Thread.currentThread()
						.getContextClassLoader();
				// Loads the class with initialization through the thread's context class loader;
				// if the class is not found, clazz stays null and the next call tries again.
				clazz = Class.forName(asFullyQualifiedName(), true,
						contextClassLoader);
			} catch (ClassNotFoundException ex) {

			}
		}

		return clazz;
	}

	/**
	 * A package must be set first, because _package is read here without a null check.
	 */
	public String asFileSystemPath() {
		return new StringBuffer(String.valueOf(this._package.asDirStructure())).append(
				File.separator).append(getName()).append(".java").toString();
	}
}
