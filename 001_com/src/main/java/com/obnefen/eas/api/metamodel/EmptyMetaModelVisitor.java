package com.obnefen.eas.api.metamodel;

/**
 * A visitor doing nothing for any element. Subclasses override the visit
 * methods of the element types they are interested in; the elements'
 * <CODE>accept</CODE> methods take care of walking the tree.
 */
public class EmptyMetaModelVisitor extends MetaModelUniVisitor {

	public void uniVisit(ModelElement modelElement) {
		// nothing to do for elements the subclass does not handle
	}
}
