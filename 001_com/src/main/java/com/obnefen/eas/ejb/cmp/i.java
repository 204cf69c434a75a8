package com.obnefen.eas.ejb.cmp;

/**
 * get-accessor of a multi-valued cmr-field: a live collection of the related entities' local
 * objects, a Set when the accessor is declared to return one.
 */
public class i extends d {

	final MultiCMRView view;

	public i(com.obnefen.util.b.a getter, MultiCMRView view) {
		super(getter);
		this.view = view;
	}

	public Object invoke(Object instance, CMPState state, Object[] args) throws Exception {
		if (java.util.Set.class.isAssignableFrom(method.getReturnType())) {
			return view.getSetView(state.getPrimaryKeyValue());
		}
		return view.getCollectionView(state.getPrimaryKeyValue());
	}
}
