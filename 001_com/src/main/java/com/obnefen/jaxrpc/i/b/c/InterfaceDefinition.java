/*
 * Models a generated interface with its package, modifier, extended types, fields and methods, and
 * renders it as source text in toString. The layout matches ClassDefinition's, except that it uses
 * the interface keyword, has no implements clause or final flag, and writes methods through
 * asAbstract.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InterfaceDefinition extends Classifier implements a_2 {

	public InterfaceDefinition(String name) {
		super(name, null);
	}

	public InterfaceDefinition(String name, com.obnefen.jaxrpc.i.b.JavaPackage _package) {
		this(name);

		setPackage(_package);
	}

	public boolean validate() {
		// Only fails when every single check fails
		if (!super.validate() && !getPackage().validate() && !getModifier().validate()
				&& !EntityValidator.validateEntityList(getExtends())
				&& !EntityValidator.validateEntityList(getMethods())) {
			return false;
		}

		return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (getPackage() != null) {
			sb.append(getPackage().asDeclaration());
			sb.append("\n\n");
		}

		// Modifier.toString ends in a space, so public gives public interface Name.
		sb.append(this.modifier.toString());
		sb.append("interface ");
		sb.append(getName());

		if (this._extends.size() != 0) {
			sb.append(" extends ");

			boolean first = true;
			for (Iterator it = this._extends.iterator(); it.hasNext();) {
				ClassType entity = (ClassType) it.next();


				if (!first) {
					sb.append(", ");
				}

				sb.append(entity.asFullyQualifiedName());
				first = false;
			}
		}

		sb.append(" {");
		sb.append("\n\n");

		// Fields keep insertion order, each indented two spaces on its own line.
		for (Iterator it = this.fields.iterator(); it.hasNext();) {
			com.obnefen.jaxrpc.i.b.JavaField field = (com.obnefen.jaxrpc.i.b.JavaField) it.next();

			sb.append("  ");
			sb.append(field.toString());
			sb.append("\n");
		}

		for (Iterator it = this.methods.iterator(); it.hasNext();) {
			com.obnefen.jaxrpc.i.b.JavaMethod method = (com.obnefen.jaxrpc.i.b.JavaMethod) it.next();

			sb.append("\n  ");
			// Methods render through asAbstract rather than asImplemented, each after a blank
			// line.
			sb.append(method.asAbstract());
			sb.append("\n");
		}

		sb.append("\n}");

		return sb.toString();
	}

	public void addField(com.obnefen.jaxrpc.i.b.JavaField field) {
		this.fields.add(field);
	}

	public List getFields() {
		return this.fields;
	}

	/**
	 * Declared here because Classifier has no field list; addField appends to the end.
	 */
	protected List fields = new ArrayList();
}
