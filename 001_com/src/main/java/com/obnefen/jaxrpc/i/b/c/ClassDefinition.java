/*
 * Holds a generated Java class (package, modifier, final flag, superclasses, implemented
 * interfaces, fields and methods) and renders it as Java source text in toString. Callers build it
 * up with addField, addImplement and addMethod, or with implementEmpty, which copies an
 * interface's package and methods, and then call toString.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.a_2;
import com.obnefen.jaxrpc.i.b.ClassType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ClassDefinition extends Classifier implements com.obnefen.jaxrpc.i.b.JavaClass {
    /**
     * Kept as a LinkedList because addField casts to it to append at the end; the output keeps
     * insertion order.
     */
    protected List fields = new LinkedList();
	/**
	 * Each element must be a ClassType, or toString fails with a cast error.
	 */
	protected List _implements = new ArrayList();
	private boolean isFinal = false;

	public ClassDefinition(String name) {
	    super(name, null);
	}

	public ClassDefinition(String name, com.obnefen.jaxrpc.i.b.JavaPackage _package) {
		this(name);

		setPackage(_package);
	}

	public boolean validate() {
		// Only fails when every single check fails
		if (!super.validate() && !getPackage().validate() && !getModifier().validate()
				&& !EntityValidator.validateEntityList(getExtends())
				&& !EntityValidator.validateEntityList(getMethods()))
			return false;

	    return true;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();

		if (getPackage() != null) {
			sb.append(getPackage().asDeclaration());
			sb.append("\n\n");
		}

		// The final keyword is written before the modifier text, as in final public class
		// FooHolder; Modifier.toString already ends in a space, so class follows directly.
		if (isFinal) {
			sb.append("final ");
		}
		sb.append(modifier.toString());
		sb.append("class ");
		sb.append(getName());

		if (_extends.size() != 0) {
			sb.append(" extends ");

			// first suppresses the comma before the first name, so A and B give extends A, B.
			boolean first = true;
			for (Iterator it = _extends.iterator(); it.hasNext();) {
				ClassType entity = (ClassType) it.next();


				if (first == false) {
					sb.append(", ");
				}

				sb.append(entity.asFullyQualifiedName());
				first = false;
			}
		}

		if (_implements.size() != 0) {
			sb.append(" implements ");

			boolean first = true;
			for (Iterator it = _implements.iterator(); it.hasNext();) {
				ClassType entity = (ClassType) it.next();

				if (first == false) {
					sb.append(", ");
				}

				sb.append(entity.asFullyQualifiedName());
				first = false;
			}
		}

		sb.append(" {");
		sb.append("\n\n");

		/* Append the fields */
		for(Iterator it = fields.iterator(); it.hasNext();) {
			com.obnefen.jaxrpc.i.b.JavaField field = (com.obnefen.jaxrpc.i.b.JavaField) it.next();

			sb.append("  ");
			sb.append(field.toString());
			sb.append("\n");
		}

		/* Append the methods */
		for (Iterator it = methods.iterator(); it.hasNext();) {
			com.obnefen.jaxrpc.i.b.JavaMethod method = (com.obnefen.jaxrpc.i.b.JavaMethod) it.next();

			sb.append("\n  ");
			sb.append(method.asImplemented());
			sb.append("\n");
		}

		sb.append("\n}");

		return sb.toString();
	}

    public void addField(com.obnefen.jaxrpc.i.b.JavaField field) {
    	((LinkedList)fields).addLast(field);
    }

    public List getFields() {
        return fields;
    }

    /**
     * The given list is stored, not copied, so later changes by the caller show in the output.
     */
    public void setImplements(List _implements) {
    	this._implements = _implements;
    }

    public void addImplement(a_2 _add) {
    	_implements.add(_add);
    }

    public List getImplements() {
		return _implements;
	}

	/**
	 * Replaces any existing methods with a new list holding the interface's method objects, so
	 * adding methods here leaves the interface's own list unchanged.
	 */
	public void implementEmpty(a_2 implemented) {
		setPackage(implemented.getPackage());

		addImplement(implemented);

		setMethods(new ArrayList(implemented.getMethods()));
	}

    public boolean isFinal() {
		return isFinal;
	}

	public void setFinal(boolean _final) {
		isFinal = _final;
	}
}
