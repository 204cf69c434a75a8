package com.obnefen.eas.api.metamodel;

/**
 * A <CODE>Namespace</CODE> is a model element that owns other model elements.
 */
public interface Namespace extends ModelElement {

	/**
	 * Adds the element and makes this namespace its owner.
	 */
	public void addModelElement(ModelElement element);

	public void removeModelElement(ModelElement element);

	/**
	 * All directly owned elements, in the order they were added.
	 */
	public ModelElement[] getModelElements();

	/**
	 * The first owned element selected by the predicate, or null.
	 */
	public ModelElement selectModelElement(Predicate predicate);

	/**
	 * All owned elements selected by the predicate.
	 */
	public ModelElement[] selectModelElements(Predicate predicate);

	/**
	 * All owned elements selected by the predicate, stored in an array of the
	 * runtime type of <CODE>array</CODE> as <CODE>Collection.toArray</CODE> does.
	 */
	public Object[] selectModelElements(Predicate predicate, Object[] array);

	/**
	 * Lets every owned element accept the visitor.
	 */
	public void visitChildren(MetaModelVisitor visitor);
}
