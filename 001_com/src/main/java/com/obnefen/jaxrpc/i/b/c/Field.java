/*
 * Models one generated field and renders it as a source declaration such as protected int count =
 * 0;. firstPart writes the modifier, flags and type, and toString adds the initializer and
 * semicolon; both read nilable to choose between a primitive and its wrapper.
 */
package com.obnefen.jaxrpc.i.b.c;

import com.obnefen.jaxrpc.i.b.cFactory;
import com.obnefen.jaxrpc.i.b.JavaType;

public class Field extends Entity implements com.obnefen.jaxrpc.i.b.JavaField {
	private boolean nilable;

	public JavaType getType() {
		return this.type;
	}

	public void setModifier(com.obnefen.jaxrpc.i.b.Modifier modifier) {
		this.modifier = modifier;
	}

	public void setType(JavaType type) {
		this.type = type;
	}

	public boolean isFinal() {
		return this._final;
	}

	public boolean isStatic() {
		return this._static;
	}

	public boolean isTransient() {
		return this._transient;
	}

	public void setFinal(boolean _final) {
		this._final = _final;
	}

	public void setStatic(boolean _static) {
		this._static = _static;
	}

	public void setTransient(boolean _transient) {
		this._transient = _transient;
	}

	public Field(String name) {
		super(name);
	}

	public Field(String name, JavaType type, String defaultValue) {
		this(name);

		setType(type);
		setDefaultValue(defaultValue);
	}

	/**
	 * Fields start protected unless setModifier changes it.
	 */
	protected com.obnefen.jaxrpc.i.b.Modifier modifier = cFactory.createModifier("protected");

	protected JavaType type;

	protected boolean _static = false;

	protected boolean _final = false;

	protected boolean _transient = false;

	protected String defaultValue;

	public void setDefaultValue(String _defaultValue) {
		this.defaultValue = _defaultValue;
	}

	public String getDefaultValue() {
		// A nilable simple type is written as its wrapper class, so the stored default is ignored
		// and toString writes no initializer.
		if ((this.type instanceof SimpleType) && this.nilable)
			return null;

		return this.defaultValue;
	}

	public com.obnefen.jaxrpc.i.b.Modifier getModifier() {
		return modifier;
	}

	protected StringBuffer firstPart() {
		StringBuffer sb = new StringBuffer();

		sb.append(getModifier().toString());

		// The keywords follow a fixed order: static, then final, then transient.
		if (isStatic())
			sb.append("static ");

		if (isFinal())
			sb.append("final ");

		if (isTransient()) {
			sb.append("transient ");
		}

		JavaType entity = getType();

		// Simple types choose primitive or wrapper by nilable: int gives int, or java.lang.Integer
		// when nilable.
		if (entity instanceof SimpleType) {
			SimpleType type = (SimpleType) entity;

			sb.append(type.asFullyQualifiedName(isNilable()));
		} else {
			sb.append(entity.asFullyQualifiedName());
		}

		sb.append(" ");

		sb.append(getName());

		return sb;
	}

	public String toString() {
		StringBuffer sb = firstPart();

		// Example: name count, type int, default 0 and not nilable gives protected int count = 0;
		// when nilable it gives protected java.lang.Integer count;.
		if (getDefaultValue() != null) {
			sb.append(" = ");
			sb.append(getDefaultValue());
		}

		sb.append(";");

		return sb.toString();
	}

	public boolean isNilable() {
		return this.nilable;
	}

	public void setNilable(boolean nilable) {
		this.nilable = nilable;
	}
}
