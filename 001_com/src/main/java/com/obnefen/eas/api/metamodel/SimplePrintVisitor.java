package com.obnefen.eas.api.metamodel;

import java.io.PrintStream;

/**
 * Prints one line for every element visited: its depth in the tree, its
 * type and its qualified name.
 */
public class SimplePrintVisitor extends MetaModelUniVisitor {

	protected PrintStream out;

	public SimplePrintVisitor() {
		this(System.out);
	}

	public SimplePrintVisitor(PrintStream out) {
		this.out = out;
	}

	public void uniVisit(ModelElement modelElement) {
		StringBuffer line = new StringBuffer();
		for (Namespace owner = modelElement.getOwner(); owner != null; owner = owner.getOwner())
			line.append("  ");
		String type = modelElement.getClass().getName();
		line.append(type.substring(type.lastIndexOf('.') + 1))
			.append(": ")
			.append(modelElement.getQualifiedName());
		out.println(line.toString());
	}
}
