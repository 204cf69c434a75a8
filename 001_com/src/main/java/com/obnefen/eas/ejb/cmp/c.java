package com.obnefen.eas.ejb.cmp;

/**
 * get-accessor of a cmp-field: returns the field's value from the CMP state.
 */
public class c extends d {

	final int fieldIndex;

	public c(com.obnefen.util.b.a getter, int fieldIndex) {
		super(getter);
		this.fieldIndex = fieldIndex;
	}

	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {
		return state.getCMPField(fieldIndex);
	}
}
