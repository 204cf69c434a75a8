package com.obnefen.eas.ejb.cmp;

/**
 * get-accessor of a single-valued cmr-field: the related entity's local object, or null.
 */
public class k extends d {

	final SingleCMRView view;

	public k(com.obnefen.util.b.a getter, SingleCMRView view) {
		super(getter);
		this.view = view;
	}

	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {
		return view.getDestination(state.getPrimaryKeyValue());
	}
}
