/*
 * Wraps a dotted package name and renders it as a package declaration, an import line or a
 * directory path.
 */
package com.obnefen.jaxrpc.i.b.c;

import java.io.File;

public class JavaPackage extends Entity implements com.obnefen.jaxrpc.i.b.JavaPackage {
	public JavaPackage(String name) {
		super(name);
	}

	public String asDeclaration() {
		return new StringBuffer("package ").append(getName()).append(";").toString();
	}

	public String asImport() {
		return new StringBuffer("import ").append(getName()).append(";").toString();
	}

	public String asDirStructure() {
		// Splits on literal dots; on Unix, com.acme gives com/acme/, with a separator after every
		// part, the last one included.
		String[] names = super.getName().split("\\.");
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < names.length; ++i) {
			sb.append(names[i]);
			sb.append(File.separator);
		}

		return sb.toString();
	}

	public String toString() {
		return super.getName();
	}
}
