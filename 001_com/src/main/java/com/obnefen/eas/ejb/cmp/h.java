package com.obnefen.eas.ejb.cmp;

/**
 * set-accessor of a cmp-field: stores argument 0 as the field's value in the CMP state.
 */
public class h extends d {

	final int fieldIndex;

	public h(com.obnefen.util.b.a setter, int fieldIndex) {
		super(setter);
		this.fieldIndex = fieldIndex;
	}

	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {
		state.setCMPField(fieldIndex, args[0]);
		return null;
	}
}
